/*
 * Tests the demo video call screen. Before each test, camera and microphone permissions are
 * granted, Constant.demoVideo is set to a clip under the server URL, and the activity is created.
 * One test lets the player run to the end of the clip, then checks the timer and the switch to the
 * after-call screen with a hh:mm:ss duration. The other toggles the mic, flips the camera and runs
 * block-then-report, which also ends the call.
 */
package com.cymelio.livetalkrandome.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.controls.Facing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The demo video call plays Constant.demoVideo from the stub server (127.0.0.1:8787). */
@RunWith(RobolectricTestRunner.class)
public class LocalVideoActivityTest {
    /**
     * Built again by open before every test.
     */
    private LocalVideoActivity activity;

    /**
     * Each of up to 200 rounds sleeps 50 ms of real time and moves the looper clock on 250 ms, so
     * 200 rounds cover 50 s of player time, more than the 30 s clip.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250)); // the player's clock
        }
        assertTrue(done.getAsBoolean());
    }

    @Before
    public void open() {
        // Granted before the activity is built, so creation already finds both permissions held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO);
        // The player must load exactly this URI, which the first test compares with its current
        // media item.
        Constant.demoVideo = Constant.SERVER_URL + "videos/video_1.mp4";
        activity = Robolectric.buildActivity(LocalVideoActivity.class).setup().get();
    }

    /** The 30 s clip plays to its end (an error would close the call the same way). */
    @Test
    public void playsDemoVideoWithTimerThenOpensAfterCall() throws Exception {
        assertEquals(Uri.parse(Constant.demoVideo), activity.player.getCurrentMediaItem().localConfiguration.uri);
        TextView duration = activity.findViewById(R.id.txtCallduration);
        // The timer text starts empty and gains a value once playback time is counted.
        idleUntil(() -> duration.length() > 0);
        idleUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AfterCallActivity.class.getName(), next.getComponent().getClassName());
        // Hours, minutes and seconds with two digits each, for example "00:00:30".
        assertTrue(next.getStringExtra("callDuration").matches("\\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void micSwitchCameraAndBlockThenReport() {
        ImageView mic = activity.findViewById(R.id.button_call_toggle_mic);
        mic.performClick();
        // Checked by the resource id the drawable was made from, since drawable objects cannot be
        // compared directly.
        assertEquals(R.drawable.ic_mic_off_icon, shadowOf(mic.getDrawable()).getCreatedFromResId());
        CameraView camera = activity.findViewById(R.id.camera);
        Facing before = camera.getFacing();
        activity.findViewById(R.id.button_call_switch_camera).performClick();
        // Only checks that the facing changed, not which side it now faces.
        assertNotEquals(before, camera.getFacing());

        activity.findViewById(R.id.linBlockUser).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle(); // the dialog posts its button clicks
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(activity.getString(R.string.report_user_sucess_message), ShadowToast.getTextOfLatestToast());
        // Unlike a flow that waits for a server reply, the call ends right away.
        assertTrue(activity.isFinishing());
        assertEquals(AfterCallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
