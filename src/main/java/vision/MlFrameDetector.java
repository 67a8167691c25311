/*
 * Counts faces on top of AsyncFrameProcessor. An ML Kit face detector in accurate mode runs on
 * each accepted frame, and the listener receives the number of faces found or the failure's
 * message. maxProcessFps becomes the base class's throttling interval. warmedUp is static, so the
 * first successful result in any instance sets it for all, while hasProcessed belongs to each
 * instance.
 */
package vision;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.mlkit.vision.common.InputImage;
import com.google.mlkit.vision.face.Face;
import com.google.mlkit.vision.face.FaceDetection;
import com.google.mlkit.vision.face.FaceDetector;
import com.google.mlkit.vision.face.FaceDetectorOptions;

import java.util.List;

public class MlFrameDetector extends AsyncFrameProcessor<List<Face>> {
    public DetectionListener listener;
    public Context context;
    public final FaceDetector detector;
    /**
     * Shared by all instances and set on the first successful result.
     */
    public static boolean warmedUp;
    public boolean hasProcessed = false;

    public MlFrameDetector(
            DetectionListener listener,
            long maxProcessFps,
            Context context
    ) {
        this.listener = listener;
        this.context = context;

        detector = FaceDetection.getClient(new FaceDetectorOptions.Builder().setPerformanceMode(FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE).build());
        // Integer division: 10 fps gives 100 ms, and 0 turns throttling off.
        this.minIntervalMs = maxProcessFps != 0 ? 1000 / maxProcessFps : 0;
    }

    @Override
    public Task<List<Face>> runDetection(InputImage image) {
        // Here hasProcessed becomes true only when warmedUp was already set; otherwise onResult
        // sets both.
        if (warmedUp && !hasProcessed) {
            hasProcessed = true;
        }
        return detector.process(image);
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onErrorMessage(e.getMessage());
        }
    }

    @Override
    public void onResult(List<Face> faces, FrameInfo frameInfo) {
        if (!warmedUp) {
            warmedUp = true;
            hasProcessed = true;
        }
        if (listener != null) {
            // Only the count is passed on; the Face objects are not.
            listener.onDetected(faces.size());
        }
    }

    @Override
    public void stop() {
        // VisionRenderer's worker calls this on its own thread when it is told to stop.
        detector.close();
    }

    public interface DetectionListener {
        void onDetected(int size);
        void onErrorMessage(String message);
    }
}
