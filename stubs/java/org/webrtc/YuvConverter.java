// Stand-in for org.webrtc.YuvConverter (WebRTC Android SDK): converts GL textures to I420 there;
// the stand-in's frames are I420 already, so it holds nothing.
package org.webrtc;

public class YuvConverter {
    public YuvConverter() {
    }

    public void release() {
    }
}
