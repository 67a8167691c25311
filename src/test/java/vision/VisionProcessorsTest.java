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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.webrtc.JavaI420Buffer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisionProcessorsTest {
    private final FrameInfo info = new FrameInfo(64, 64, 0, 0);

    /** Left half black, right half white: a sharp vertical edge at x = 32. */
    private static JavaI420Buffer edgeFrame() {
        JavaI420Buffer frame = JavaI420Buffer.allocate(64, 64);
        ByteBuffer y = frame.getDataY(), u = frame.getDataU(), v = frame.getDataV();
        for (int i = 0; i < 64 * 64; i++) y.put(i, (byte) (i % 64 < 32 ? 0 : 255));
        for (int i = 0; i < 32 * 32; i++) {
            u.put(i, (byte) 128);
            v.put(i, (byte) 128);
        }
        return frame;
    }

    @Test
    public void detectorCountsAtMostOncePerSecondAndOneAtATime() {
        List<Integer> counts = new ArrayList<>();
        MlFrameDetector detector = new MlFrameDetector(new MlFrameDetector.DetectionListener() {
            @Override public void onDetected(int size) { counts.add(size); }
            @Override public void onErrorMessage(String message) { }
        }, 1L, RuntimeEnvironment.getApplication());

        assertTrue(detector.process(edgeFrame(), info));
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(0), counts);
        assertFalse(detector.process(edgeFrame(), info)); // same second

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
        blur.handler.post(drained::countDown);
        assertTrue(drained.await(10, TimeUnit.SECONDS));
        blur.stop();

        assertEquals(1, blurred.size());
        Bitmap bitmap = blurred.get(0);
        int farLeft = Color.green(bitmap.getPixel(27, 32));
        int left = Color.green(bitmap.getPixel(31, 32));
        int right = Color.green(bitmap.getPixel(32, 32));
        int farRight = Color.green(bitmap.getPixel(36, 32));
        assertTrue(farLeft > 40 && farRight < 215); // was 0 and 255
        assertTrue(farLeft < left && left <= right && right < farRight);
        assertTrue(right - left < 40);
    }
}
