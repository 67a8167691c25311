// Stand-in for org.webrtc.StatsObserver (WebRTC Android SDK).
package org.webrtc;

public interface StatsObserver {
    void onComplete(StatsReport[] reports);
}
