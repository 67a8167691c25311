/*
 * Runs the after-call screen in Robolectric along four paths: the Continue countdown and which
 * call screen Continue opens, the full-screen ad counter across repeated screens, the ad reload on
 * resume with the countdown stopping after destroy, and the block-then-report flow. Each test sets
 * static Constant fields such as appCall, fullscreenAdCounter, blockStatus or lastRemoteUserId
 * before opening the screen. It then reads the screen's countdownSeconds and adsUtil fields
 * directly. Real time passes through Thread.sleep while the paused main looper is idled, so timer
 * ticks and network replies run on the test thread.
 */
package com.cymelio.livetalkrandome.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.digi.DigiVideoCallActivity;
import com.cymelio.livetalkrandome.webrtc_call.VideoCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.function.BooleanSupplier;

/**
 * The after-call screen: countdown, Continue, block then report; reports go to the stub server
 * (127.0.0.1:8787).
 */
@RunWith(RobolectricTestRunner.class)
public class AfterCallActivityTest {
    /**
     * Polls up to 200 times with a 50 ms real sleep each, about 10 s in all, idling the main
     * looper after each sleep so posted ticks and replies run; the test fails if the condition is
     * still false.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * The callDuration extra "00:00:07" is what the first test expects to see after the "Call
     * duration : " prefix.
     */
    private static AfterCallActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AfterCallActivity.class)
                .putExtra("callDuration", "00:00:07");
        return Robolectric.buildActivity(AfterCallActivity.class, intent).setup().get();
    }

    /**
     * Throws NullPointerException if the activity started nothing, so it is called only after an
     * action that must start a screen.
     */
    private static String next(AfterCallActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void countsDownFiveToEightSecondsThenContinueStartsRoomCall() throws Exception {
        // With appCall 1, Continue must open VideoCallActivity; the next test uses 2 and expects
        // DigiVideoCallActivity.
        Constant.appCall = 1;
        AfterCallActivity a = open();
        assertEquals("Call duration : 00:00:07", ((TextView) a.findViewById(R.id.tv_duration)).getText().toString());
        TextView button = a.findViewById(R.id.btn_continue);
        idleUntil(() -> button.getText().toString().startsWith("Continue in"));
        // Strips every non-digit, so "Continue in 6" becomes 6; accepting 4 to 7 covers whichever
        // starting value was picked and any ticks that passed before the label was read.
        int shown = Integer.parseInt(button.getText().toString().replaceAll("\\D", ""));
        assertTrue(shown >= 4 && shown <= 7);
        assertFalse(button.isEnabled());
        // The button stays disabled until the countdown ends, and then its label reads plain
        // "Continue".
        idleUntil(button::isEnabled);
        assertEquals("Continue", button.getText().toString());
        button.performClick();
        assertTrue(a.isFinishing());
        assertEquals(VideoCallActivity.class.getName(), next(a));
    }

    /** The ad turn (counter 0) comes every third Continue; the stand-in never fills, so the call goes on. */
    @Test
    public void fullscreenAdTurnEveryThirdContinueThenSocketCall() throws Exception {
        Constant.appCall = 2;
        // Starting the shared counter at 0 makes the recorded sequence the same on every run.
        Constant.fullscreenAdCounter = 0;
        int[] counters = new int[4];
        for (int i = 0; i < 4; i++) {
            AfterCallActivity a = open();
            // Read after each open and before the click; the expected 0, 1, 2, 0 shows one step
            // per cycle, wrapping to 0 after 2.
            counters[i] = Constant.fullscreenAdCounter;
            // Zeroing the countdown field enables the button without waiting out the real seconds.
            a.countdownSeconds = 0;
            TextView button = a.findViewById(R.id.btn_continue);
            idleUntil(button::isEnabled);
            button.performClick();
            // Even on the counter-0 turn, Continue still starts the call screen, because no ad is
            // ready.
            assertEquals(DigiVideoCallActivity.class.getName(), next(a));
        }
        assertArrayEquals(new int[] {0, 1, 2, 0}, counters);
    }

    /** A failed ad load (the stand-in never fills) is loaded again on resume; the countdown ends with the screen. */
    @Test
    public void failedAdLoadRetriesOnResumeAndCountdownStopsAtDestroy() throws Exception {
        // The controller is kept so the lifecycle can be stepped by hand; no callDuration extra is
        // passed here.
        ActivityController<AfterCallActivity> c = Robolectric.buildActivity(AfterCallActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AfterCallActivity.class)).setup();
        AfterCallActivity a = c.get();
        shadowOf(getMainLooper()).idle(); // the load fails
        // Reads the private interstitialAd field by reflection and keeps the object left by the
        // failed first load.
        Object failed = ReflectionHelpers.getField(a.adsUtil, "interstitialAd");
        // A pause and resume must start a new load, so the field then holds a different non-null
        // object.
        c.pause().resume();
        Object reloaded = ReflectionHelpers.getField(a.adsUtil, "interstitialAd");
        assertNotNull(reloaded);
        assertNotSame(failed, reloaded);

        // After destroy, the short sleep and idle let any tick that is still pending drain first.
        c.pause().stop().destroy();
        Thread.sleep(100);
        shadowOf(getMainLooper()).idle();
        // If the timer were still running, 1.5 s with the looper idled would lower the 5; an
        // unchanged 5 shows it stopped.
        a.countdownSeconds = 5;
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
        assertEquals(5, a.countdownSeconds);
    }

    /** Off: the message at once, no request. On: the message when the server answers reportUser. */
    @Test
    public void blockThenReportSendsReportOnlyWhenBlockStatusOn() throws Exception {
        Constant.lastRemoteUserId = "remote-user";
        // Runs the whole flow twice on fresh screens: first with blockStatus off, then on.
        for (boolean on : new boolean[] {false, true}) {
            Constant.blockStatus = on;
            ShadowToast.reset();
            AfterCallActivity a = open();
            // Block opens a confirm dialog; its positive button leads to a list dialog whose item
            // 0 is clicked.
            a.findViewById(R.id.linBlockUser).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(getMainLooper()).idle(); // the dialog posts its button clicks
            ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
            // Checked right after the click: one toast when off and none when on, since the on
            // case waits for the server's reply before its toast.
            assertEquals(on ? 0 : 1, ShadowToast.shownToastCount());
            idleUntil(() -> ShadowToast.shownToastCount() == 1);
            // Both branches must end on the same message text.
            assertEquals("This user will be reported", ShadowToast.getTextOfLatestToast());
        }
    }
}
