// Stand-in for org.webrtc.VideoSource (WebRTC Android SDK): hands captured frames to its tracks.
package org.webrtc;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes frames straight to each track, without the SDK's native format adaptation.
 */
public class VideoSource {
    final CopyOnWriteArrayList<VideoTrack> tracks = new CopyOnWriteArrayList<>();

    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
        }

        @Override
        public void onCapturerStopped() {
        }

        @Override
        public void onFrameCaptured(VideoFrame frame) {
            for (VideoTrack track : tracks) {
                track.deliver(frame);
            }
        }
    };

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }

    public void dispose() {
        tracks.clear();
    }
}
