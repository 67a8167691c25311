// Stand-in for org.webrtc.VideoFileRenderer (WebRTC Android SDK): writes the frames it gets to a
// Y4M file, at the frames' own size (the SDK scales them to the given size with GL).
package org.webrtc;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Writes each frame synchronously on the caller's thread and ignores its rotation, unlike the SDK,
 * which renders on a handler thread.
 */
public class VideoFileRenderer implements VideoSink {
    private final FileOutputStream out;
    private boolean headerWritten, released;

    public VideoFileRenderer(String outputFile, int outputFileWidth, int outputFileHeight, EglBase.Context sharedContext) throws IOException {
        out = new FileOutputStream(outputFile);
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (released) return;
        VideoFrame.I420Buffer i420 = frame.getBuffer().toI420();
        int w = i420.getWidth(), h = i420.getHeight();
        ByteBuffer packed = JniCommon.nativeAllocateByteBuffer(w * h + 2 * ((w + 1) / 2) * ((h + 1) / 2));
        YuvHelper.I420Copy(i420.getDataY(), i420.getStrideY(), i420.getDataU(), i420.getStrideU(),
                i420.getDataV(), i420.getStrideV(), packed, w, h);
        i420.release();
        byte[] data = new byte[packed.capacity()];
        packed.get(data);
        try {
            // The SDK writes this header in its constructor.
            if (!headerWritten) {
                out.write(("YUV4MPEG2 C420 W" + w + " H" + h + " Ip F30:1 A1:1\n").getBytes(StandardCharsets.US_ASCII));
                headerWritten = true;
            }
            out.write("FRAME\n".getBytes(StandardCharsets.US_ASCII));
            out.write(data);
        } catch (IOException e) {
            Logging.e("VideoFileRenderer", "Error writing video to disk: " + e);
        }
    }

    public synchronized void release() {
        released = true;
        try {
            out.close();
        } catch (IOException e) {
            Logging.e("VideoFileRenderer", "Error closing output file: " + e);
        }
    }
}
