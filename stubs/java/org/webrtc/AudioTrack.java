// Stand-in for org.webrtc.AudioTrack (WebRTC Android SDK): no audio is played or captured here;
// the track only keeps its enabled flag (the mic switch).
package org.webrtc;

public class AudioTrack extends MediaStreamTrack {
}
