// Stand-in for org.webrtc.DefaultVideoDecoderFactory (WebRTC Android SDK).
package org.webrtc;

public class DefaultVideoDecoderFactory implements VideoDecoderFactory {
    public DefaultVideoDecoderFactory(EglBase.Context eglContext) {
    }
}
