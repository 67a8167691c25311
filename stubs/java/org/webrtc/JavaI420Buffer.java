// Stand-in for org.webrtc.JavaI420Buffer (WebRTC Android SDK): an I420 buffer in Java memory.
package org.webrtc;

import java.nio.ByteBuffer;

/**
 * Not reference counted: retain and release do nothing, so the garbage collector reclaims the
 * direct memory, whereas WebRTC frees it when the count drops to zero.
 */
public class JavaI420Buffer implements VideoFrame.I420Buffer {
    private final int width, height;
    private final ByteBuffer y, u, v;

    private JavaI420Buffer(int width, int height, ByteBuffer y, ByteBuffer u, ByteBuffer v) {
        this.width = width;
        this.height = height;
        this.y = y;
        this.u = u;
        this.v = v;
    }

    /** One allocation holding the Y plane (stride width) and the U and V planes (stride (width+1)/2). */
    public static JavaI420Buffer allocate(int width, int height) {
        int chromaWidth = (width + 1) / 2, chromaHeight = (height + 1) / 2;
        int sizeY = width * height, sizeUV = chromaWidth * chromaHeight;
        ByteBuffer all = JniCommon.nativeAllocateByteBuffer(sizeY + 2 * sizeUV);
        return new JavaI420Buffer(width, height, slice(all, 0, sizeY), slice(all, sizeY, sizeUV),
                slice(all, sizeY + sizeUV, sizeUV));
    }

    private static ByteBuffer slice(ByteBuffer all, int offset, int size) {
        ByteBuffer d = all.duplicate();
        d.position(offset);
        d.limit(offset + size);
        return d.slice();
    }

    @Override public int getWidth() { return width; }
    @Override public int getHeight() { return height; }
    @Override public ByteBuffer getDataY() { return y.slice(); }
    @Override public ByteBuffer getDataU() { return u.slice(); }
    @Override public ByteBuffer getDataV() { return v.slice(); }
    @Override public int getStrideY() { return width; }
    @Override public int getStrideU() { return (width + 1) / 2; }
    @Override public int getStrideV() { return (width + 1) / 2; }

    @Override
    public VideoFrame.I420Buffer toI420() {
        return this;
    }

    @Override
    public void retain() {
    }

    @Override
    public void release() {
    }
}
