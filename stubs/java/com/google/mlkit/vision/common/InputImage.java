// Stand-in for ML Kit's com.google.mlkit.vision.common.InputImage (ML Kit is not served here).
package com.google.mlkit.vision.common;

import java.nio.ByteBuffer;

public class InputImage {
    private InputImage() {
    }

    public static InputImage fromByteBuffer(ByteBuffer byteBuffer, int width, int height, int rotationDegrees, int format) {
        return new InputImage();
    }
}
