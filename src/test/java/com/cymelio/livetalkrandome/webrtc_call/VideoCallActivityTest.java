/*
 * Robolectric tests that run VideoCallActivity against the live server at Constant.SERVER_URL,
 * with a socket.io client playing the peer. connect() sets otherDevice and controller for the test
 * that called it, and closeOtherDevice closes that socket after every test, whatever its outcome.
 * Every wait goes through idleUntil. It alternates short real sleeps, which let network replies
 * arrive on their own threads, with idling the main looper, where the screen's queued UI work runs
 * only when the test drives it.
 */
package com.cymelio.livetalkrandome.webrtc_call;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.activity.AfterCallActivity;
import com.cymelio.livetalkrandome.activity.LocalVideoActivity;
import com.cymelio.livetalkrandome.retromodel.VideoCallUserModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.webrtc.EglBase;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import api.ApiClient;
import api.ApiService;
import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The room call screen through the stub server (127.0.0.1:8787): connecting and hanging up (once
 * destroyed, the screen leaves no keep-alive queued and releases its EGL context), the
 * blurred remote video, and the next demo video when no peer comes. The test plays the other
 * device: it asks for call info first (so it waits), joins the room as initiator and sends its
 * offer and candidate; the screen pairs into that room, answers and connects.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoCallActivityTest {
    /**
     * Each latch opens once. joined opens after the peer's join reply and its offer and candidate
     * have gone out, answered when an answer SDP comes back, and closed when the server tells the
     * peer the room is closed. JUnit builds a new instance for each test, so all three start shut.
     */
    private final CountDownLatch joined = new CountDownLatch(1), answered = new CountDownLatch(1),
            closed = new CountDownLatch(1);
    private Socket otherDevice;
    private ActivityController<VideoCallActivity> controller;

    /**
     * Checks the condition before each 50 ms sleep and looper idle, for at most 200 rounds (about
     * 10 s). It then asserts the condition, so a timeout fails the test instead of passing
     * silently.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Returns the screen only after its call duration text has appeared and the peer has received
     * the screen's answer.
     */
    private VideoCallActivity connect() throws Exception {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        VideoCallUserModel other;
        do { // pairs off devices other tests left waiting, until this one waits alone
            other = api.getCallInfo(UUID.randomUUID().toString(), "test", "0", "").execute().body();
        } while (!"waiting".equals(other.getRoom_status()));
        String room = other.getRoom_id();

        otherDevice = IO.socket(Constant.SERVER_URL + "room");
        otherDevice.on("joined", args -> {
            try {
                otherDevice.emit("sdp", new JSONObject().put("type", "offer").put("sdp", "v=0\r\n"));
                otherDevice.emit("candidate", new JSONObject().put("id", "0").put("label", 0).put("candidate", "candidate:1"));
            } catch (Exception e) {
                // This runs on the socket's thread, so the throw does not fail the test by itself;
                // the joined latch then stays shut and the await below fails.
                throw new IllegalStateException(e);
            }
            joined.countDown(); // with its offer and candidate sent
        });
        otherDevice.on("sdp", args -> {
            if ("answer".equals(((JSONObject) args[0]).optString("type"))) answered.countDown();
        });
        otherDevice.on("closed", args -> closed.countDown());
        otherDevice.on(Socket.EVENT_CONNECT, args -> otherDevice.emit("join", room));
        otherDevice.connect();
        assertTrue(joined.await(5, TimeUnit.SECONDS)); // the screen must come second, to answer

        // Granted before setup() so the screen holds these permissions from its first lifecycle
        // call.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET);
        controller = Robolectric.buildActivity(VideoCallActivity.class).setup();
        VideoCallActivity activity = controller.get();
        TextView duration = activity.findViewById(R.id.txtCallduration);
        // The test takes a non-empty duration as the sign that the call is up, then checks the
        // answer latch to confirm the screen answered the offer.
        idleUntil(() -> duration.getText().length() > 0);
        assertTrue(answered.await(5, TimeUnit.SECONDS));
        return activity;
    }

    @After
    public void closeOtherDevice() {
        if (otherDevice != null) otherDevice.close();
    }

    @Test
    public void connectsThroughTheStubServerAndHangsUpThenReleasesTheScreen() throws Exception {
        VideoCallActivity activity = connect();
        TextView duration = activity.findViewById(R.id.txtCallduration);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.linBlockUser).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.relWaitingMessage).getVisibility());
        // Lets the call timer run past its first displayed second before looking at the keep-alive
        // queue.
        idleUntil(() -> !"00:00:01".equals(duration.getText().toString()));
        assertTrue(activity.keepAliveHandler.hasMessages(0)); // a posted runnable is a message with what 0
        EglBase egl = activity.eglBase;
        boolean[] released = {false};
        // Swaps in a wrapper that forwards to the real context and flags release(). The flag is a
        // one-element array because the anonymous class cannot assign a local variable.
        activity.eglBase = new EglBase() {
            public Context getEglBaseContext() { return egl.getEglBaseContext(); }
            public void createDummyPbufferSurface() { egl.createDummyPbufferSurface(); }
            public void makeCurrent() { egl.makeCurrent(); }
            public void release() { egl.release(); released[0] = true; }
        };

        // Hanging up must start AfterCallActivity and make the server close the room for the peer.
        activity.findViewById(R.id.button_call_disconnect).performClick();
        assertEquals(AfterCallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(closed.await(5, TimeUnit.SECONDS));
        // Destroy is driven by hand after the hang-up. Only then must the keep-alive queue be
        // empty and the wrapped EGL released.
        controller.pause().stop().destroy();
        assertFalse(activity.keepAliveHandler.hasMessages(0));
        assertTrue(released[0]);
    }

    @Test
    public void remoteFramesShowBlurredUntilAFaceIsCountedOrBlurIsRemoved() throws Exception {
        VideoCallActivity activity = connect();
        View remote = activity.findViewById(R.id.fullscreen_video_view);
        // Before any face count, the blurred frame is shown and the remote view is hidden; the
        // drawable check proves a frame actually reached the overlay.
        idleUntil(() -> activity.blurImageView.getVisibility() == View.VISIBLE && remote.getVisibility() == View.GONE);
        assertNotNull(activity.blurImageView.getDrawable());

        // One counted face reveals the real video at once and hides the blur.
        activity.onDetected(1);
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertEquals(View.INVISIBLE, activity.blurView.getVisibility());
        activity.onDetected(0); // the next blurred frame brings the overlay back
        idleUntil(() -> activity.blurView.getVisibility() == View.VISIBLE && remote.getVisibility() == View.GONE);

        activity.blurEffectRemoveDialog(null);
        ((androidx.appcompat.app.AlertDialog) activity.dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        long end = System.currentTimeMillis() + 2000; // the detector keeps counting 0 meanwhile
        idleUntil(() -> System.currentTimeMillis() > end);
        assertEquals(View.VISIBLE, remote.getVisibility());
        assertEquals(View.INVISIBLE, activity.blurView.getVisibility());
        // Ends the call from code, since this test never drives the controller to destroy.
        activity.hangUp();
    }

    @Test
    public void noPeerBeforeTheCountdownEndsPlaysTheNextDemoVideo() throws Exception {
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        VideoCallUserModel other;
        do { // pairs off devices other tests left waiting, then takes its own ticket back
            other = api.getCallInfo(UUID.randomUUID().toString(), "test", "0", "").execute().body();
        } while (!"waiting".equals(other.getRoom_status()));
        // Taking the ticket back leaves no peer waiting, so the screen's own request cannot be
        // paired and its countdown runs out.
        api.endWaiting(other.getUser_id()).execute();
        // With this stored count of 1, the last assertion expects video_2.
        RuntimeEnvironment.getApplication().getSharedPreferences("video_c", 0).edit().putInt("count", 1).commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET);
        // Cleared so that the wait below ends only once the screen has picked its own demo video.
        Constant.demoVideo = null;

        VideoCallActivity activity = Robolectric.buildActivity(VideoCallActivity.class).setup().get();
        idleUntil(() -> Constant.demoVideo != null);
        // Zeroing the remaining seconds ends the countdown without waiting it out.
        activity.waitingSeconds = 0;
        idleUntil(activity::isFinishing);
        assertEquals(LocalVideoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(Constant.demoVideo.endsWith("/videos/video_2.mp4"));
    }
}
