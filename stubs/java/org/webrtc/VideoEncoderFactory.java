// Stand-in for org.webrtc.VideoEncoderFactory (WebRTC Android SDK): nothing is encoded here.
package org.webrtc;

public interface VideoEncoderFactory {
}
