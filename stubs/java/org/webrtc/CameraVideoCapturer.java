// Stand-in for org.webrtc.CameraVideoCapturer (WebRTC Android SDK): a camera that can switch.
package org.webrtc;

public interface CameraVideoCapturer extends VideoCapturer {
    /** Camera events; the app passes none, so no method is declared here. */
    interface CameraEventsHandler {
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchEventsHandler);
}
