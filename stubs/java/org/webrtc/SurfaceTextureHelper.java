// Stand-in for org.webrtc.SurfaceTextureHelper (WebRTC Android SDK): no camera texture here.
package org.webrtc;

public class SurfaceTextureHelper {
    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper();
    }

    public void dispose() {
    }
}
