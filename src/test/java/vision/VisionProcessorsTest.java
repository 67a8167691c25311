/*
 * Robolectric tests of the vision pipeline on hand-built 64×64 I420 frames. They cover
 * MlFrameDetector's once-a-second, one-at-a-time counting, BlurImageProcessor's single frame in
 * flight and its output pixels, and VisionRenderer's release of each frame it takes. Each blur
 * test first gives RenderScriptHolder a new instance and a RenderScript, then makes the processor.
 * Detector counts are collected by idling the main looper. Blur results are awaited by posting a
 * marker runnable to the processor's handler, which runs only after the work queued before it.
 * NATIVE graphics mode gives real bitmap pixels to read back.
 */
package vision;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.renderscript.RenderScript;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.JavaI420Buffer;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisionProcessorsTest {
    /**
     * Describes every frame the tests pass in as 64 by 64.
     */
    private final FrameInfo info = new FrameInfo(64, 64, 0, 0);

    /** Left half black, right half white: a sharp vertical edge at x = 32. */
    private static JavaI420Buffer edgeFrame() {
        JavaI420Buffer frame = JavaI420Buffer.allocate(64, 64);
        ByteBuffer y = frame.getDataY(), u = frame.getDataU(), v = frame.getDataV();
        // JavaI420Buffer.allocate makes the Y stride equal to the width, so i % 64 is the column:
        // columns 0 to 31 are black and 32 to 63 are white.
        for (int i = 0; i < 64 * 64; i++) y.put(i, (byte) (i % 64 < 32 ? 0 : 255));
        // The chroma planes are quarter size, 32 by 32; 128 in both is neutral, which leaves the
        // frame grey.
        for (int i = 0; i < 32 * 32; i++) {
            u.put(i, (byte) 128);
            v.put(i, (byte) 128);
        }
        return frame;
    }

    /** One colour all over: luma 128, U 64 and V 200 make an orange. */
    private static JavaI420Buffer orangeFrame() {
        JavaI420Buffer frame = JavaI420Buffer.allocate(64, 64);
        for (int i = 0; i < 64 * 64; i++) frame.getDataY().put(i, (byte) 128);
        for (int i = 0; i < 32 * 32; i++) {
            frame.getDataU().put(i, (byte) 64);
            frame.getDataV().put(i, (byte) 200);
        }
        return frame;
    }

    /** Counts its references, and notes a read of its planes after the last one was released. */
    private static class CountedFrame implements VideoFrame.I420Buffer {
        /**
         * Starts with one reference, the one the test hands over on submit; the renderer must drop
         * it once.
         */
        final JavaI420Buffer frame = edgeFrame();
        final AtomicInteger references = new AtomicInteger(1);
        volatile boolean readAfterRelease;

        private ByteBuffer read(ByteBuffer plane) {
            // The OR keeps the flag set once any plane has been read at zero or fewer references.
            readAfterRelease |= references.get() <= 0;
            return plane;
        }

        @Override public ByteBuffer getDataY() { return read(frame.getDataY()); }
        @Override public ByteBuffer getDataU() { return read(frame.getDataU()); }
        @Override public ByteBuffer getDataV() { return read(frame.getDataV()); }
        @Override public int getStrideY() { return frame.getStrideY(); }
        @Override public int getStrideU() { return frame.getStrideU(); }
        @Override public int getStrideV() { return frame.getStrideV(); }
        @Override public int getWidth() { return 64; }
        @Override public int getHeight() { return 64; }
        @Override public VideoFrame.I420Buffer toI420() { return this; }
        @Override public void retain() { references.incrementAndGet(); }
        @Override public void release() { references.decrementAndGet(); }
    }

    @Test
    public void detectorCountsAtMostOncePerSecondAndOneAtATime() {
        List<Integer> counts = new ArrayList<>();
        MlFrameDetector detector = new MlFrameDetector(new MlFrameDetector.DetectionListener() {
            @Override public void onDetected(int size) { counts.add(size); }
            @Override public void onErrorMessage(String message) { }
        }, 1L, RuntimeEnvironment.getApplication());

        // A true result means the frame was accepted; its count of 0 reaches the listener only
        // when the main looper runs.
        assertTrue(detector.process(edgeFrame(), info));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(0), counts);
        assertFalse(detector.process(edgeFrame(), info)); // same second

        // Rewinding the last frame time by 1000 ms has the effect of a second passing, without a
        // sleep.
        detector.lastFrameTimeMs -= 1000; // a second later
        assertTrue(detector.process(edgeFrame(), info));
        detector.lastFrameTimeMs -= 1000;
        assertFalse(detector.process(edgeFrame(), info)); // the last count is still pending
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(0, 0), counts);
    }

    @Test
    public void blurTakesOneFrameAtATimeAndSmoothsTheEdge() throws Exception {
        RenderScriptHolder.instance = new RenderScriptHolder();
        RenderScriptHolder.renderScript = RenderScript.create(RuntimeEnvironment.getApplication());
        List<Bitmap> blurred = new ArrayList<>();
        CountDownLatch release = new CountDownLatch(1);
        // The listener blocks on the latch, holding the first frame in progress so the second
        // submit finds the processor busy.
        BlurImageProcessor blur = new BlurImageProcessor(bitmap -> {
            blurred.add(bitmap);
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }, 0L);

        blur.submit(edgeFrame(), info);
        blur.submit(edgeFrame(), info); // dropped: the first is still being blurred
        release.countDown();
        CountDownLatch drained = new CountDownLatch(1);
        // Runs after the blur job on the same handler, so once the latch opens, all submitted work
        // is done.
        blur.handler.post(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        blur.stop();

        assertEquals(1, blurred.size());
        Bitmap bitmap = blurred.get(0);
        // Green samples on row 32 lie 5 columns and 1 column either side of the edge between
        // columns 31 and 32; in a grey frame each channel follows the luma.
        int farLeft = Color.green(bitmap.getPixel(27, 32));
        int left = Color.green(bitmap.getPixel(31, 32));
        int right = Color.green(bitmap.getPixel(32, 32));
        int farRight = Color.green(bitmap.getPixel(36, 32));
        // Blurring must pull both sides toward the middle, keep the values rising left to right,
        // and cut the step across the edge to under 40 where it was 255.
        assertTrue(farLeft > 40 && farRight < 215); // was 0 and 255
        assertTrue(farLeft < left && left <= right && right < farRight);
        assertTrue(right - left < 40);
    }

    @Test
    public void blurKeepsTheFrameColours() throws Exception {
        RenderScriptHolder.instance = new RenderScriptHolder();
        RenderScriptHolder.renderScript = RenderScript.create(RuntimeEnvironment.getApplication());
        List<Bitmap> blurred = new ArrayList<>();
        BlurImageProcessor blur = new BlurImageProcessor(blurred::add, 0L);
        blur.submit(orangeFrame(), info);
        CountDownLatch drained = new CountDownLatch(1);
        blur.handler.post(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        blur.stop();

        // Rows 8 and 56 lie in the upper and lower quarters, so the colour is checked far from the
        // middle in both directions. High red with low green and blue is the orange the frame was
        // made as.
        for (int y : new int[] {8, 56}) {
            int pixel = blurred.get(0).getPixel(32, y);
            assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 130 && Color.blue(pixel) < 50);
        }
    }

    /** The first frame goes to the blur and the detector; the next, in the same second, to neither. */
    @Test
    public void rendererReleasesEachFrameOnceWhenTheBlurAndDetectorAreDone() throws Exception {
        RenderScriptHolder.instance = new RenderScriptHolder();
        RenderScriptHolder.renderScript = RenderScript.create(RuntimeEnvironment.getApplication());
        CountDownLatch blurred = new CountDownLatch(1);
        VisionRenderer renderer = new VisionRenderer(null, new MlFrameDetector.DetectionListener() {
            @Override public void onDetected(int size) { }
            @Override public void onErrorMessage(String message) { }
        }, 1L, bitmap -> blurred.countDown(), 0L, RuntimeEnvironment.getApplication());
        CountedFrame first = new CountedFrame(), second = new CountedFrame();
        renderer.worker.submitFrame(first, 64, 64, 0);
        assertTrue(blurred.await(10, TimeUnit.SECONDS));
        renderer.worker.submitFrame(second, 64, 64, 0);
        // Polls for up to about 2 s until both frames are released.
        for (int i = 0; i < 100 && (first.references.get() > 0 || second.references.get() > 0); i++) {
            Thread.sleep(20);
        }
        // Extra time for any late read or release to show up before the counts are checked.
        Thread.sleep(200);
        renderer.release();

        // A count of zero rather than a negative one shows each frame was released only once.
        assertEquals(0, first.references.get());
        assertEquals(0, second.references.get());
        assertFalse(first.readAfterRelease);
    }
}
