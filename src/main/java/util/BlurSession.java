package util;

import com.cymelio.livetalkrandome.webrtc_call.VideoCallActivity;

/**
 * The blur of one room call. start (when the room is joined) turns the blur on, when face
 * detection is on, so that the first blurred bitmap shows the overlay. release turns it off.
 * Safe to call off the UI thread: it touches no views.
 */
public class BlurSession {
    private final VideoCallActivity activity;

    private BlurSession(VideoCallActivity activity) {
        this.activity = activity;
    }

    public static BlurSession create(VideoCallActivity activity) {
        return new BlurSession(activity);
    }

    public void start() {
        if (activity.faceDetectionEnabled && activity.blurProcessor != null) {
            activity.overlayPending.set(true);
            activity.blurActive.set(true);
            activity.blurProcessor.setEnabled(true);
        }
    }

    public void release() {
        if (activity.blurProcessor != null) {
            activity.blurProcessor.setEnabled(false);
        }
    }
}
