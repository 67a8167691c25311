// Stand-in for org.webrtc.CameraCapturer (WebRTC Android SDK, package-private there too): there is
// no camera here, so it delivers the stand-in's plain frames while started; the front and back
// devices are told apart by the frames' tint.
package org.webrtc;

import android.content.Context;

/**
 * Ignores the requested width and height, so frames stay 64x48, and startCapture reports success
 * at once, whereas the real capturer opens the camera at that size and reports only once it has
 * opened.
 */
class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private String deviceName;
    private CapturerObserver observer;
    private FrameGenerator generator;

    CameraCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    private int shade() {
        return enumerator.isFrontFacing(deviceName) ? 20 : -20;
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver capturerObserver) {
        observer = capturerObserver;
        generator = new FrameGenerator(frame -> observer.onFrameCaptured(frame), shade());
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        generator.start(framerate);
        observer.onCapturerStarted(true);
    }

    @Override
    public void stopCapture() {
        generator.stop();
        observer.onCapturerStopped();
    }

    @Override
    public void dispose() {
        if (generator != null) generator.stop();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    @Override
    public void switchCamera(CameraSwitchHandler handler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (handler != null) handler.onCameraSwitchError("No camera to switch to.");
            return;
        }
        int index = java.util.Arrays.asList(names).indexOf(deviceName);
        deviceName = names[(index + 1) % names.length];
        if (generator != null) generator.shade = shade();
        if (handler != null) handler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
    }
}
