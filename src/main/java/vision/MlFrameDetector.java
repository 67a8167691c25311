package vision;

import android.content.Context;

import com.google.android.gms.tasks.Task;

import java.util.List;

/**
 * Runs the detector on frames and reports only the number of results to the listener.
 */
public class MlFrameDetector extends AsyncFrameProcessor<List<e8.a_2>> {
    public DetectionListener listener;
    public Context context;
    public final e8.d_2 detector;
    /**
     * Static, so the first result from any instance sets it for all instances.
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

        detector = e8.c_2.a(new e8.e_2.a_2().b(2).a());
        // Same rule as the blur rate: zero disables throttling. This replaces the 1000 ms default
        // of the base class.
        this.minIntervalMs = maxProcessFps != 0 ? 1000 / maxProcessFps : 0;
    }

    @Override
    public Task<List<e8.a_2>> runDetection(c8.a_2 image) {
        if (warmedUp && !hasProcessed) {
            hasProcessed = true;
        }
        return detector.e0(image);
    }

    @Override
    public void onError(Exception e) {
        if (listener != null) {
            listener.onErrorMessage(e.getMessage());
        }
    }

    @Override
    public void onResult(List<e8.a_2> barcodes, FrameInfo frameInfo) {
        if (!warmedUp) {
            warmedUp = true;
            hasProcessed = true;
        }
        if (listener != null) {
            listener.onDetected(barcodes.size());
        }
    }

    @Override
    public void stop() {
        detector.close();
    }

    public interface DetectionListener {
        void onDetected(int size);
        void onErrorMessage(String message);
    }
}
