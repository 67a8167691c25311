/*
 * Throttles incoming I420 frames and runs at most one asynchronous detection at a time on a native
 * copy of the frame. process turns a frame away while a detection is running or before
 * minIntervalMs has passed since the last accepted frame. Otherwise it copies the planes into a
 * new native buffer, releases the source, and starts runDetection on the copy. The success and
 * failure listeners free the copy, clear inProgress, then pass the outcome to the subclass's
 * onResult or onError.
 */
package vision;

import android.graphics.ImageFormat;

import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.JniCommon;
import org.webrtc.VideoFrame;
import org.webrtc.YuvHelper;

public abstract class AsyncFrameProcessor<T> implements FrameProcessor {
    public long minIntervalMs = 1000L;
    public long lastFrameTimeMs = 0L;
    /**
     * Holds the copy of the frame under detection; it is reassigned only while no detection is in
     * progress.
     */
    public ByteBuffer buffer;

    public final AtomicBoolean inProgress = new AtomicBoolean(false);

    public abstract com.google.android.gms.tasks.Task<T> runDetection(InputImage input);
    public abstract void onResult(T detections, FrameInfo frameInfo);
    public abstract void onError(Exception e);

    private void detectAsync(InputImage input, FrameInfo frameInfo) {
        inProgress.set(true);
        runDetection(input)
                .addOnSuccessListener(new com.google.android.gms.tasks.OnSuccessListener<T>() {
                    @Override
                    public void onSuccess(T results) {
                        // The copy is freed before inProgress is cleared; in the other order a new
                        // process call could replace this field first, and the listener would free
                        // the new copy.
                        JniCommon.nativeFreeByteBuffer(buffer);
                        inProgress.set(false);
                        onResult(results, frameInfo);
                    }
                })
                .addOnFailureListener(new com.google.android.gms.tasks.OnFailureListener() {
                    @Override
                    public void onFailure(Exception ex) {
                        ex.printStackTrace();
                        JniCommon.nativeFreeByteBuffer(buffer);
                        inProgress.set(false);
                        onError(ex);
                    }
                });
    }

    @Override
    public boolean process(final VideoFrame.I420Buffer buffer, final FrameInfo frameInfo) {
        if (inProgress.get()) {
            return false;
        } else if (minIntervalMs != 0L) {
            long now = System.currentTimeMillis();
            // With minIntervalMs 1000 and lastFrameTimeMs 5000, a frame at 5600 is refused and one
            // at 6000 is accepted; a zero interval skips this check.
            if (now < lastFrameTimeMs + minIntervalMs) {
                return false;
            }
            lastFrameTimeMs = now;
        }

        // The Y plane plus two quarter-size chroma planes, so 640x480 needs 460800 bytes.
        this.buffer = JniCommon.nativeAllocateByteBuffer(buffer.getHeight() * buffer.getWidth() * 3 / 2);
        YuvHelper.I420Copy(buffer.getDataY(), buffer.getStrideY(), buffer.getDataU(), buffer.getStrideU(), buffer.getDataV(), buffer.getStrideV(),
                this.buffer, buffer.getWidth(), buffer.getHeight());
        // The source reference is consumed only on this accepting path; a false return leaves it
        // with the caller.
        buffer.release();

        this.buffer.rewind();
        InputImage image = InputImage.fromByteBuffer(
                this.buffer,
                frameInfo.getWidth(),
                frameInfo.getHeight(),
                frameInfo.getRotation(),
                ImageFormat.YV12);
        detectAsync(image, frameInfo);
        return true;
    }
}
