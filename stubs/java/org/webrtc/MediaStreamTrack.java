// Stand-in for org.webrtc.MediaStreamTrack (WebRTC Android SDK): an enabled flag.
package org.webrtc;

public class MediaStreamTrack {
    private volatile boolean enabled = true;

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }
}
