// Stand-in for org.webrtc.audio.JavaAudioDeviceModule (WebRTC Android SDK): no audio device is
// opened here, so the error callbacks are kept and never called, and the host offers no built-in
// echo canceler or noise suppressor.
package org.webrtc.audio;

import android.content.Context;

/**
 * Every builder setter ignores its argument and builder drops the context, so each built module is
 * an identical no-op.
 */
public class JavaAudioDeviceModule implements AudioDeviceModule {
    /**
     * Unlike the SDK's, both error-code enums here have no constants.
     */
    public enum AudioRecordStartErrorCode {}

    public enum AudioTrackStartErrorCode {}

    public interface AudioRecordErrorCallback {
        void onWebRtcAudioRecordInitError(String errorMessage);

        void onWebRtcAudioRecordStartError(AudioRecordStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioRecordError(String errorMessage);
    }

    public interface AudioTrackErrorCallback {
        void onWebRtcAudioTrackInitError(String errorMessage);

        void onWebRtcAudioTrackStartError(AudioTrackStartErrorCode errorCode, String errorMessage);

        void onWebRtcAudioTrackError(String errorMessage);
    }

    public static class Builder {
        public Builder setUseHardwareAcousticEchoCanceler(boolean useHardwareAcousticEchoCanceler) {
            return this;
        }

        public Builder setUseHardwareNoiseSuppressor(boolean useHardwareNoiseSuppressor) {
            return this;
        }

        public Builder setAudioRecordErrorCallback(AudioRecordErrorCallback audioRecordErrorCallback) {
            return this;
        }

        public Builder setAudioTrackErrorCallback(AudioTrackErrorCallback audioTrackErrorCallback) {
            return this;
        }

        public AudioDeviceModule createAudioDeviceModule() {
            return new JavaAudioDeviceModule();
        }
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static boolean isBuiltInAcousticEchoCancelerSupported() {
        return false;
    }

    public static boolean isBuiltInNoiseSuppressorSupported() {
        return false;
    }

    @Override
    public void release() {
    }
}
