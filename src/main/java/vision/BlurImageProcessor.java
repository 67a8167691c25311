/*
 * Produces a blurred Bitmap from video frames on a dedicated handler thread, with at most one
 * frame in flight and at most one per minIntervalMs. submit releases frames it drops; otherwise it
 * marks inProgress and posts blurFrame. blurFrame converts the I420 planes into a native NV21
 * buffer and turns that into a rotated Bitmap through a JPEG round trip. When the shared
 * RenderScriptHolder is set, it blurs the bitmap with the RenderScript intrinsic blur and gives it
 * to the listener, then frees the buffer and clears inProgress.
 */
package vision;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.ScriptIntrinsicBlur;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.JniCommon;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

public class BlurImageProcessor {
    public BlurListener listener;
    public final HandlerThread thread;
    public final Handler handler;
    public final long minIntervalMs;
    public long lastFrameTimeMs = 0L;
    /**
     * Set on the caller's thread in submit and cleared on the handler thread at the end of
     * blurFrame.
     */
    public final AtomicBoolean inProgress = new AtomicBoolean(false);

    public BlurImageProcessor(BlurListener listener, long maxBlurFps) {
        this.listener = listener;

        this.thread = new HandlerThread("BlurImageProcessor");
        this.thread.start();
        this.handler = new Handler(thread.getLooper());
        // Integer division: 15 fps gives 66 ms, and 0 fps, or any rate above 1000, gives 0, which
        // turns throttling off.
        this.minIntervalMs = maxBlurFps != 0 ? 1000 / maxBlurFps : 0;
    }

    /**
     * Copies the whole buffer into an array, compresses it as NV21 to a quality-100 JPEG, decodes
     * that, then rotates it by the frame's rotation; any exception is printed and null is
     * returned.
     */
    public  static Bitmap toBitmap(final ByteBuffer nv21Buffer, FrameInfo frameInfo) {
        nv21Buffer.rewind();
        // The limit is read after rewind, so the full buffer is copied whatever its position was.
        int remaining = nv21Buffer.limit();
        byte[] yuvBytes = new byte[remaining];
        nv21Buffer.get(yuvBytes, 0, remaining);
        try {
            YuvImage yuvImage = new YuvImage(yuvBytes, android.graphics.ImageFormat.NV21, frameInfo.getWidth(), frameInfo.getHeight(), null);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            yuvImage.compressToJpeg(new Rect(0, 0, frameInfo.getWidth(), frameInfo.getHeight()), 100, bos);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bos.toByteArray(), 0, bos.size());
            bos.close();
            return rotateAndFlip(bitmap, frameInfo.getRotation(), false, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Rotates first, then mirrors by scaling an axis by -1. createBitmap may hand back the source
     * itself, so the source is recycled only when a new bitmap came out.
     */
    private static Bitmap rotateAndFlip(Bitmap source, int rotationDegree, boolean flipHorizontally, boolean flipVertically) {
        Matrix matrix = new Matrix();

        matrix.postRotate(rotationDegree);
        matrix.postScale(flipHorizontally ? -1 : 1, flipVertically ? -1 : 1);

        Bitmap bmResult = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (bmResult != source) {
            source.recycle();
        }
        return bmResult;
    }

    public void blurFrame(VideoFrame.I420Buffer buffer, FrameInfo frameInfo) {
        // Same 3/2 sizing as an I420 frame: a full Y plane plus interleaved chroma at a quarter
        // size each.
        ByteBuffer nv21ByteBuffer = JniCommon.nativeAllocateByteBuffer(buffer.getHeight() * buffer.getWidth() * 3 / 2);
        // NV21 is NV12 with V before U, so the V plane goes in U's place.
        YuvHelper.I420ToNV12(buffer.getDataY(), buffer.getStrideY(), buffer.getDataV(), buffer.getStrideV(), buffer.getDataU(), buffer.getStrideU(),
                nv21ByteBuffer, buffer.getWidth(), buffer.getHeight());
        // The bitmap is made from the copy, so the source frame is no longer needed.
        buffer.release();

        nv21ByteBuffer.rewind();
        Bitmap bitmap =  toBitmap(nv21ByteBuffer, frameInfo);
        // When toBitmap failed or no holder instance is set, the listener is not called, but the
        // buffer is still freed below.
        if (bitmap != null && RenderScriptHolder.instance != null) {
            Allocation originalAllocation = Allocation.createFromBitmap(RenderScriptHolder.renderScript, bitmap);
            Allocation blurredAllocation = Allocation.createTyped(RenderScriptHolder.renderScript, originalAllocation.getType());

            ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(RenderScriptHolder.renderScript, Element.U8_4(RenderScriptHolder.renderScript));
            // The intrinsic blur accepts radii above 0 up to 25, so 20 is near its strongest.
            scriptIntrinsicBlur.setRadius(20.f);
            scriptIntrinsicBlur.setInput(originalAllocation);
            scriptIntrinsicBlur.forEach(blurredAllocation);
            // The result overwrites the decoded bitmap in place, so the listener receives that
            // same object.
            blurredAllocation.copyTo(bitmap);
            originalAllocation.destroy();
            blurredAllocation.destroy();
            scriptIntrinsicBlur.destroy();
            if (listener != null) {
                listener.onBlurred(bitmap);
            }
        }

        // Runs on every path so that submit can accept a new frame once this one ends.
        JniCommon.nativeFreeByteBuffer(nv21ByteBuffer);
        inProgress.set(false);
    }

    /**
     * Takes over the caller's reference: it is released here when the frame is dropped, and in
     * blurFrame otherwise.
     */
    public void submit(VideoFrame.I420Buffer buffer, FrameInfo frameInfo) {
        if (inProgress.get()) {
            buffer.release();
            return;
        } else if (minIntervalMs != 0) {
            long now = System.currentTimeMillis();
            if (now < lastFrameTimeMs + minIntervalMs) {
                buffer.release();
                return;
            }
            lastFrameTimeMs = now;
        }
        // Set before posting, so a second submit made before the handler runs is dropped.
        inProgress.set(true);

        handler.post(new Runnable() {
            @Override
            public void run() {
                blurFrame(buffer, frameInfo);
            }
        });
    }

    public void stop() {
        thread.quit();
    }

    /**
     * Called on the blur handler thread.
     */
    public interface BlurListener {
        void onBlurred(Bitmap bitmap);
    }
}
