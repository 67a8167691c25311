/*
 * Frame consumer contract: process reports whether it accepted the frame; stop ends processing.
 */
package vision;

import com.google.mlkit.common.MlKitException;

import org.webrtc.VideoFrame;

public interface FrameProcessor {
    boolean process(final VideoFrame.I420Buffer buffer, final FrameInfo frameInfo) throws MlKitException;
    void stop();
}
