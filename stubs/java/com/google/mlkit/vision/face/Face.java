// Stand-in for ML Kit's com.google.mlkit.vision.face.Face (ML Kit is not served here): one detected face.
package com.google.mlkit.vision.face;

public class Face {
}
