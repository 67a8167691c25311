// Stand-in for ML Kit's com.google.mlkit.vision.face.FaceDetection (ML Kit is not served here):
// the detector finds no face, each process() completes with an empty list.
package com.google.mlkit.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.vision.common.InputImage;

import java.util.ArrayList;
import java.util.List;

public class FaceDetection {
    private FaceDetection() {
    }

    public static FaceDetector getClient(FaceDetectorOptions options) {
        return new FaceDetector() {
            @Override
            public Task<List<Face>> process(InputImage image) {
                return Tasks.forResult(new ArrayList<>());
            }

            @Override
            public void close() {
            }
        };
    }
}
