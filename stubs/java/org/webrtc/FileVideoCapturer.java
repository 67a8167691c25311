// Stand-in for org.webrtc.FileVideoCapturer (WebRTC Android SDK): checks that the file opens, then
// delivers the stand-in's plain frames (not the file's own frames) while started.
package org.webrtc;

import android.content.Context;

import java.io.IOException;
import java.io.RandomAccessFile;

public class FileVideoCapturer implements VideoCapturer {
    private FrameGenerator generator;

    public FileVideoCapturer(String inputFile) throws IOException {
        new RandomAccessFile(inputFile, "r").close();
    }

    @Override
    public void initialize(SurfaceTextureHelper helper, Context context, CapturerObserver observer) {
        generator = new FrameGenerator(observer::onFrameCaptured, 0);
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        generator.start(framerate);
    }

    @Override
    public void stopCapture() {
        generator.stop();
    }

    @Override
    public void dispose() {
        if (generator != null) generator.stop();
    }

    @Override
    public boolean isScreencast() {
        return false;
    }
}
