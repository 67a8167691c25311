// Stand-in for org.webrtc.JniCommon (WebRTC Android SDK): the native buffer helpers, in plain Java.
package org.webrtc;

import java.nio.ByteBuffer;

public class JniCommon {
    /** A direct buffer of the given size (the engine's malloc). */
    public static ByteBuffer nativeAllocateByteBuffer(int size) {
        return ByteBuffer.allocateDirect(size);
    }

    /** Nothing to free: the garbage collector reclaims the direct buffer. */
    public static void nativeFreeByteBuffer(ByteBuffer buffer) {
    }
}
