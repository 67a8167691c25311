// Stand-in for org.webrtc.YuvHelper (WebRTC Android SDK): libyuv's I420 copy and I420 to NV12, in
// plain Java.
package org.webrtc;

import java.nio.ByteBuffer;

public class YuvHelper {
    /** Copies the three planes into dst as packed I420: Y (stride width), then U and V (stride (width+1)/2). */
    public static void I420Copy(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV,
                                int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2;
        if (dst.capacity() < width * height + 2 * chromaWidth * chromaHeight) {
            throw new IllegalArgumentException("Expected destination buffer capacity to be at least "
                    + (width * height + 2 * chromaWidth * chromaHeight) + " was " + dst.capacity());
        }
        int pos = copyPlane(srcY, srcStrideY, dst, 0, width, height);
        pos = copyPlane(srcU, srcStrideU, dst, pos, chromaWidth, chromaHeight);
        copyPlane(srcV, srcStrideV, dst, pos, chromaWidth, chromaHeight);
    }

    /** Writes dst as NV12: the Y plane (stride width), then U and V interleaved (stride 2 * ((width+1)/2)). */
    public static void I420ToNV12(ByteBuffer srcY, int srcStrideY, ByteBuffer srcU, int srcStrideU, ByteBuffer srcV,
                                  int srcStrideV, ByteBuffer dst, int width, int height) {
        int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2;
        int pos = copyPlane(srcY, srcStrideY, dst, 0, width, height);
        for (int r = 0; r < chromaHeight; r++) {
            for (int c = 0; c < chromaWidth; c++) {
                dst.put(pos++, srcU.get(srcU.position() + r * srcStrideU + c));
                dst.put(pos++, srcV.get(srcV.position() + r * srcStrideV + c));
            }
        }
    }

    private static int copyPlane(ByteBuffer src, int srcStride, ByteBuffer dst, int dstPos, int width, int height) {
        byte[] row = new byte[width];
        ByteBuffer in = src.duplicate();
        int base = in.position();
        ByteBuffer out = dst.duplicate();
        for (int r = 0; r < height; r++) {
            in.position(base + r * srcStride);
            in.get(row);
            out.position(dstPos + r * width);
            out.put(row);
        }
        return dstPos + width * height;
    }
}
