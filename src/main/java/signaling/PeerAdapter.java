/*
 * Gives every PeerConnection.Observer callback a debug log line under one tag, so a subclass can
 * override only the events it acts on and keep logging for the rest.
 */
package signaling;

import android.util.Log;

import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;

/**
 * A PeerConnection.Observer that only logs each event under its tag; callers override the events
 * they handle.
 */
public class PeerAdapter implements PeerConnection.Observer {
    /**
     * Log tag for every line this adapter writes.
     */
    private final String tag;

    public PeerAdapter(String tag) {
        this.tag = tag;
    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
        Log.d(tag, "onIceConnectionChange: " + newState);
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.d(tag, "onIceCandidate: " + iceCandidate);
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
        // Logs only how many candidates were removed, not the candidates themselves.
        Log.d(tag, "onIceCandidatesRemoved: " + iceCandidates.length);
    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        Log.d(tag, "onAddStream: " + mediaStream);
    }
}
