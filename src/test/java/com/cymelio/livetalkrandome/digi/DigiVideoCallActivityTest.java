/*
 * Tests the socket-based call screen against the running server. In the first test a separate
 * Socket.IO client plays the other device. It gets a room from getCallInfo and joins it, then
 * sends an offer when told "got user media" and a call_connect emoji after the answer. The
 * activity then joins as non-initiator, counts the call and switches the remote video between
 * blurred and live as face counts change. It hangs up with "bye". The second test has no peer: the
 * waiting countdown ends and a stored count of 3 wraps to the first demo clip. The third denies
 * camera and microphone, then grants them and expects the call to start.
 */
package com.cymelio.livetalkrandome.digi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.activity.AfterCallActivity;
import com.cymelio.livetalkrandome.activity.LocalVideoActivity;
import com.cymelio.livetalkrandome.retromodel.VideoCallUserModel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.ApiService;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The socket call against the stub server (stubs/server, running): the other device is played by a
 * Socket.IO client that asked for call info first, so it waits in the room and offers.
 */
@RunWith(RobolectricTestRunner.class)
public class DigiVideoCallActivityTest {

    @Test
    public void connectsToTheOtherDeviceAndHangsUp() throws Exception {
        // Asked again while it gets paired with a device some earlier run left waiting.
        VideoCallUserModel info;
        // Loops until the status is no longer "paired", so room names a room this client holds on
        // its own.
        do {
            info = ApiClient.getInstance().create(ApiService.class)
                    .getCallInfo("other-device", "test", "0", "").execute().body();
        } while ("paired".equals(info.getRoom_status()));
        String room = info.getRoom_id();
        BlockingQueue<String> otherGot = new LinkedBlockingQueue<>();
        IO.Options options = new IO.Options();
        // forceNew gives this client its own connection instead of sharing a manager with other
        // sockets to the same URL.
        options.forceNew = true;
        // Connects to the "digi" namespace under the server URL.
        Socket other = IO.socket(Constant.SERVER_URL + "digi", options);
        other.on("created", args -> otherGot.add("created"));
        other.on("bye", args -> otherGot.add("bye"));
        other.on("message", args -> {
            try {
                // A plain "got user media" string calls for the offer; a JSON message typed
                // "answer" calls for the call_connect emoji.
                if ("got user media".equals(args[0])) {
                    other.emit("message", new JSONObject().put("type", "offer").put("sdp", "v=0 other"));
                } else if ("answer".equals(((JSONObject) args[0]).optString("type"))) {
                    other.emit("emoji", new JSONObject().put("emoji_name", "call_connect"));
                }
            } catch (Exception e) {
                // Queues the exception text, so the next poll returns it in place of the expected
                // event and the assertion shows it.
                otherGot.add(e.toString());
            }
        });
        other.connect();
        other.emit("create or join", room);
        // Waits up to 5 s for the server to confirm the room was created for the other device.
        assertEquals("created", otherGot.poll(5, TimeUnit.SECONDS));

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        DigiVideoCallActivity activity = Robolectric.buildActivity(DigiVideoCallActivity.class).setup().get();
        try {
            // The block control becomes visible once the call has connected.
            idleUntil(() -> activity.blockUserContainer.getVisibility() == View.VISIBLE);
            assertEquals(room, activity.signalingClient.roomId);
            // The activity joined a room that already existed, so it is not the initiator.
            assertFalse(activity.signalingClient.isInitiator);
            assertEquals(View.GONE, activity.waitingLayout.getVisibility());
            // Waits for the timer to reach two seconds, which shows it is counting.
            idleUntil(() -> "00:00:02".equals(activity.callDurationText.getText().toString()));

            // Remote frames go through the vision pipeline: the blurred frame covers the remote view,
            // a counted face shows the live view, and the detector's next zero count blurs again.
            idleUntil(() -> activity.blurImageView.getVisibility() == View.VISIBLE
                    && activity.blurImageView.getDrawable() != null && activity.remoteView.getVisibility() == View.GONE);
            // A count of one face shows the live remote view and hides the blur view.
            activity.onDetected(1);
            assertEquals(View.VISIBLE, activity.remoteView.getVisibility());
            assertEquals(View.INVISIBLE, activity.blurView.getVisibility());
            // Waits for a later frame's zero count to hide the remote view and show the blur
            // again.
            idleUntil(() -> activity.remoteView.getVisibility() == View.GONE && activity.blurView.getVisibility() == View.VISIBLE);

            // Hanging up must open the after-call screen and send "bye" to the room.
            activity.findViewById(R.id.button_call_disconnect).performClick();
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals(AfterCallActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("bye", otherGot.poll(5, TimeUnit.SECONDS));
        } finally {
            // Disconnects in finally so a failed assertion does not leave the client in the room
            // for later runs.
            other.disconnect();
        }
    }

    @Test
    public void noPeerBeforeTheCountdownEndsWrapsToTheFirstDemoVideo() throws Exception {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        VideoCallUserModel info;
        do { // pairs off devices other tests left waiting, then takes its own ticket back
            // The lone-device request must also get past devices left paired by earlier runs.
            info = api.getCallInfo("lone-device", "test", "0", "").execute().body();
        } while ("paired".equals(info.getRoom_status()));
        // Gives the waiting ticket back, so no later request is paired with this device while the
        // screen waits.
        api.endWaiting(info.getUser_id()).execute();
        Application app = RuntimeEnvironment.getApplication();
        // Stores 3 in the video_c preferences; because the expected clip is video_1, the demo
        // index wraps from 3 back to the first clip.
        app.getSharedPreferences("video_c", 0).edit().putInt("count", 3).commit();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // Cleared so idleUntil can see when the screen sets its next demo video.
        Constant.demoVideo = null;

        DigiVideoCallActivity activity = Robolectric.buildActivity(DigiVideoCallActivity.class).setup().get();
        idleUntil(() -> Constant.demoVideo != null);
        // Zeroing the waiting seconds makes the countdown reach zero on its coming ticks.
        activity.waitingSeconds = 0;
        // Runs the main looper's tasks one by one up to the tick at zero, so the end-waiting reply
        // is handled after two more ticks: still one next video.
        while (!"00".equals(activity.waitingCounterText.getText().toString())) {
            // Runs looper tasks one at a time and sleeps 10 ms when the queue is empty, so
            // background replies can post until the counter reads "00".
            if (shadowOf(Looper.getMainLooper()).isIdle()) Thread.sleep(10);
            else shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Gives the end-waiting reply and the remaining ticks time to arrive before the looper is
        // drained.
        Thread.sleep(2500);
        idleUntil(activity::isFinishing);
        // A further wait and idle give any second start time to appear, which the null check after
        // the first intent then rules out.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LocalVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The chosen demo clip is the first one, which confirms the wrap.
        assertTrue(Constant.demoVideo.endsWith("/videos/video_1.mp4"));
    }

    @Test
    public void waitsForTheCameraPermissionsThenStartsTheCall() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Denied before the screen is built, so it must ask for the permissions instead of
        // starting the call.
        shadowOf(app).denyPermissions(permissions);
        ActivityController<DigiVideoCallActivity> controller = Robolectric.buildActivity(DigiVideoCallActivity.class).setup();
        DigiVideoCallActivity activity = controller.get();
        try {
            // Switching camera before any camera exists must not crash the screen.
            activity.findViewById(R.id.button_call_switch_camera).performClick(); // no camera yet
            idleUntil(() -> shadowOf(activity).getLastRequestedPermission() != null);
            // The pause and resume mirror the permission dialog covering the screen and then going
            // away.
            controller.pause().resume(); // the permission dialog comes and goes
            shadowOf(app).grantPermissions(permissions);
            // Request code 1 with both permissions granted is delivered directly, as the result
            // would arrive after the dialog.
            activity.onRequestPermissionsResult(1, permissions,
                    new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertFalse(activity.isFinishing());
            // callStarted shows the call began once the permissions were granted.
            assertTrue(activity.callStarted);
        } finally {
            // Torn down in finally so the screen is destroyed even when an assertion fails.
            controller.pause().stop().destroy();
        }
    }

    /**
     * Polls up to 100 times with a 100 ms real sleep, about 10 s, idling the main looper each
     * time, then asserts the condition.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
