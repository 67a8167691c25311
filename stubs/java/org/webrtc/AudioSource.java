// Stand-in for org.webrtc.AudioSource (WebRTC Android SDK): no microphone here.
package org.webrtc;

public class AudioSource {
    public void dispose() {
    }
}
