// Stand-in for ML Kit's com.google.mlkit.common.MlKitException (ML Kit is not served here).
package com.google.mlkit.common;

public class MlKitException extends Exception {
}
