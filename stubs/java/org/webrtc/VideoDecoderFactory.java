// Stand-in for org.webrtc.VideoDecoderFactory (WebRTC Android SDK): nothing is decoded here.
package org.webrtc;

public interface VideoDecoderFactory {
}
