// Stand-in for org.webrtc.RefCounted (WebRTC Android SDK).
package org.webrtc;

public interface RefCounted {
    void retain();

    void release();
}
