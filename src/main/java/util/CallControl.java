package util;

/**
 * The call screen's buttons: hang up, switch camera, and mic on/off (returns whether the mic is
 * now on).
 */
public interface CallControl {
    void hangUp();

    void switchCamera();

    boolean toggleMic();
}
