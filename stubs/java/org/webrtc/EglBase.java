// Stand-in for org.webrtc.EglBase (WebRTC Android SDK): no GL here; the context only links the
// app's renderers and converters as the real one would.
package org.webrtc;

public interface EglBase {
    interface Context {
    }

    int[] CONFIG_PLAIN = {};
    int[] CONFIG_PIXEL_BUFFER = {};

    static EglBase create() {
        return create(null, CONFIG_PLAIN);
    }

    static EglBase create(Context sharedContext, int[] configAttributes) {
        Context context = new Context() {
        };
        return new EglBase() {
            @Override
            public Context getEglBaseContext() {
                return context;
            }

            @Override
            public void createDummyPbufferSurface() {
            }

            @Override
            public void makeCurrent() {
            }

            @Override
            public void release() {
            }
        };
    }

    Context getEglBaseContext();

    void createDummyPbufferSurface();

    void makeCurrent();

    void release();
}
