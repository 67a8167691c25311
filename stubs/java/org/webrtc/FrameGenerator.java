// Part of the org.webrtc stand-in, with no counterpart in the WebRTC SDK: makes the plain I420
// frames (64x48, a light square moving over a gradient, tinted by shade) that the stand-in's
// capturers and remote video tracks deliver, on a background thread, at most 10 per second.
package org.webrtc;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

class FrameGenerator {
    static final int WIDTH = 64, HEIGHT = 48;
    private final VideoSink out;
    volatile int shade;
    private Timer timer;
    private int count;

    FrameGenerator(VideoSink out, int shade) {
        this.out = out;
        this.shade = shade;
    }

    synchronized void start(int fps) {
        if (timer != null) return;
        timer = new Timer("FrameGenerator", true);
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                VideoFrame frame = nextFrame();
                out.onFrame(frame);
                frame.release();
            }
        }, 0, 1000 / Math.max(1, Math.min(fps <= 0 ? 10 : fps, 10)));
    }

    synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private VideoFrame nextFrame() {
        JavaI420Buffer buffer = JavaI420Buffer.allocate(WIDTH, HEIGHT);
        ByteBuffer y = buffer.getDataY(), u = buffer.getDataU(), v = buffer.getDataV();
        int x0 = (count++ * 2) % (WIDTH - 16);
        for (int r = 0; r < HEIGHT; r++) {
            for (int c = 0; c < WIDTH; c++) {
                boolean square = c >= x0 && c < x0 + 16 && r >= 16 && r < 32;
                y.put(r * WIDTH + c, (byte) (square ? 235 : 40 + c * 2 + r));
            }
        }
        for (int i = 0; i < u.capacity(); i++) {
            u.put(i, (byte) (128 - shade));
            v.put(i, (byte) (128 + shade));
        }
        return new VideoFrame(buffer, 0, System.nanoTime());
    }
}
