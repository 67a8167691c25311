/*
 * Drives the main screen in Robolectric. On a first run it shows the terms, then a consent dialog
 * whose answer decides whether it asks again. The drawer slides open over a scaled, raised and
 * rounded content view, and each menu item starts a screen or shows a dialog. Back closes the
 * drawer before it shows the exit dialog. Tap to call opens the call screen picked by
 * Constant.appCall, or shows a toast when offline. reset clears the shared statics before each
 * test, and open marks the terms and consent as handled unless a first run is wanted.
 */
package com.cymelio.livetalkrandome.activity;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Outline;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.digi.DigiVideoCallActivity;
import com.cymelio.livetalkrandome.webrtc_call.VideoCallActivity;
import com.google.android.material.navigation.NavigationView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen (terms, consent, drawer, exit dialog) and tap to call. */
@RunWith(RobolectricTestRunner.class)
public class VideoCallMainActivityTest {
    /**
     * Used for stored preferences, granted permissions and string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds the most recently opened screen; open replaces it, and next and nav read from it.
     */
    private VideoCallMainActivity a;

    @Before
    public void reset() {
        Constant.adsModel = null;
        Constant.appCall = 1;
        VideoCallMainActivity.adCounter = 0;
    }

    /**
     * With firstRun true the stored flags are left alone, so answers saved by earlier opens in the
     * same test still count.
     */
    private void open(boolean firstRun) {
        if (!firstRun) {
            Constant.setTermsPending(app, false);
            Constant.setConsentRequested(app, true);
        }
        a = Robolectric.buildActivity(VideoCallMainActivity.class).setup().get();
        // Idles once so dialogs posted during creation are showing before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the drawer's slide as frames would (Robolectric draws none). */
    private static void frames(DrawerLayout drawer) {
        // 40 steps of 16 ms, about 640 ms of looper time, each followed by computeScroll to move
        // the drawer's scroller on.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    /**
     * Clicks a button on the newest AlertDialog, then idles because the dialog posts its click
     * handling.
     */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static String where(Intent i) {
        // Explicit intents give their class name; implicit ones, such as the market link, give
        // their data string.
        return i.getComponent() != null ? i.getComponent().getClassName() : i.getDataString();
    }

    private String next() {
        return where(shadowOf(a).getNextStartedActivity());
    }

    private Intent nav(int id) {
        ((NavigationView) a.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void termsOnceAndConsentRememberedOnlyWhenAnswered() {
        open(true); // the terms, then the consent
        // On a first run, both the terms and the consent dialog are shown.
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(app.getString(R.string.consent_message), text(ShadowDialog.getLatestDialog(), android.R.id.message));
        // Cancelled consent is not remembered, so the second open asks again; the declined answer
        // is remembered, so the third open adds nothing and the total stays 3.
        ShadowDialog.getLatestDialog().cancel(); // no answer (1): asked again
        open(true);
        press(BUTTON_NEGATIVE); // declined (2)
        open(true);
        assertEquals(3, ShadowDialog.getShownDialogs().size());
        // Clearing the flag brings consent back once more, so the agree path can be checked to set
        // it.
        Constant.setConsentRequested(app, false);
        open(true);
        press(BUTTON_POSITIVE); // agreed (0)
        assertTrue(Constant.isConsentRequested(app));
    }

    @Test
    public void profileDrawerItemsAndBack() {
        Constant.saveUserInfo(app, 2, "Ann");
        open(false);
        assertEquals("Ann", ((TextView) a.findViewById(R.id.txtDisplayName)).getText().toString());
        assertEquals(R.drawable.ic_female_icon,
                shadowOf(((ImageView) a.findViewById(R.id.imgGenderType)).getDrawable()).getCreatedFromResId());
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.imgHome).performClick();
        frames(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        View content = drawer.getChildAt(0);
        // Expected content values while the drawer is open: scale 0.9, elevation 20 and an outline
        // corner radius of 35.
        assertEquals(0.9f, content.getScaleX(), 0.01f);
        assertEquals(20f, content.getElevation(), 0.01f);
        Outline corners = new Outline();
        content.getOutlineProvider().getOutline(content, corners);
        assertEquals(35f, corners.getRadius(), 0.01f);

        assertEquals(PrivacyPolicyActivity.class.getName(), where(nav(R.id.nav_privacy)));
        assertEquals(CallSettingsActivity.class.getName(), where(nav(R.id.nav_settings)));
        assertEquals("market://details?id=" + a.getPackageName(), where(nav(R.id.nav_rate)));
        Intent profile = nav(R.id.nav_profile_setting);
        assertEquals(GetInfoActivity.class.getName(), where(profile));
        assertTrue(profile.getBooleanExtra("isEdit", false));
        // No app in the test environment takes a share, so nothing starts and a dialog shows "No
        // apps found".
        assertNull(nav(R.id.nav_share)); // nothing here takes a share: the message instead
        assertEquals("No apps found", text(ShadowDialog.getLatestDialog(), R.id.txtTileDialog));
        // Terms of use shows the terms text in a dialog instead of starting a screen.
        assertNull(nav(R.id.nav_term_use));
        assertEquals(app.getString(R.string.terms_content), text(ShadowDialog.getLatestDialog(), android.R.id.message));

        // The count taken here lets the check confirm that the first back adds no dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Opened without animation, so the drawer is fully open at once.
        drawer.openDrawer(GravityCompat.START, false);
        a.onBackPressed(); // closes the drawer only
        frames(drawer);
        assertFalse(drawer.isDrawerVisible(GravityCompat.START));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        a.onBackPressed(); // the exit dialog
        // In the exit dialog, btnNegative starts the market link and btnPositive finishes the
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick(); // rate now
        assertEquals("market://details?id=" + a.getPackageName(), next());
        a.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick(); // no exit
        assertTrue(a.isFinishing());
    }

    @Test
    public void tapToCallOpensCallScreenByAppCall() {
        // Granted up front so tap to call does not stop to ask for permissions.
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO);
        open(false);
        a.findViewById(R.id.txtTapToCall).performClick();
        press(BUTTON_POSITIVE); // the notice
        assertEquals(VideoCallActivity.class.getName(), next());
        Constant.appCall = 2;
        // The notice was accepted once, so this tap goes straight on; appCall 2 now picks
        // DigiVideoCallActivity.
        a.findViewById(R.id.txtTapToCall).performClick(); // notice accepted once: straight on
        assertEquals(DigiVideoCallActivity.class.getName(), next());

        // With a null active network, tap to call starts nothing and shows the connection toast.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        a.findViewById(R.id.txtTapToCall).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Could not reach server, Check your internet connection.", ShadowToast.getTextOfLatestToast());
    }
}
