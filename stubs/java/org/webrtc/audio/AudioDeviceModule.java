// Stand-in for org.webrtc.audio.AudioDeviceModule (WebRTC Android SDK).
package org.webrtc.audio;

public interface AudioDeviceModule {
    void release();
}
