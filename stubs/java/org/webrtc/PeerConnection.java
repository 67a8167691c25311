// Stand-in for org.webrtc.PeerConnection (WebRTC Android SDK). No media travels: the offer and
// answer are plain SDP text; setting the local description gathers ONE host candidate; once both
// descriptions are set the connection is CONNECTED and the remote stream's video track delivers
// the stand-in's plain frames until close. Callbacks run on this connection's signaling thread.
package org.webrtc;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Runs the offer/answer exchange on one signaling thread with no network. Descriptions are stored
 * without parsing, and candidates and streams handed in are ignored. The connection counts as
 * connected once both descriptions are set, with no connectivity checks.
 */
public class PeerConnection {
    public enum TcpCandidatePolicy {ENABLED, DISABLED}

    public enum BundlePolicy {BALANCED, MAXBUNDLE, MAXCOMPAT}

    public enum RtcpMuxPolicy {NEGOTIATE, REQUIRE}

    public enum ContinualGatheringPolicy {GATHER_ONCE, GATHER_CONTINUALLY}

    public enum KeyType {RSA, ECDSA}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED}

    public enum PeerConnectionState {NEW, CONNECTING, CONNECTED, DISCONNECTED, FAILED, CLOSED}

    public static class IceServer {
        /**
         * The URI, username and password are dropped; the real builder keeps them in the
         * IceServer.
         */
        public static Builder builder(String uri) {
            return new Builder();
        }

        public static class Builder {
            public Builder setUsername(String username) {
                return this;
            }

            public Builder setPassword(String password) {
                return this;
            }

            public IceServer createIceServer() {
                return new IceServer();
            }
        }
    }

    public static class RTCConfiguration {
        public List<IceServer> iceServers;
        public TcpCandidatePolicy tcpCandidatePolicy = TcpCandidatePolicy.ENABLED;
        public BundlePolicy bundlePolicy = BundlePolicy.BALANCED;
        public RtcpMuxPolicy rtcpMuxPolicy = RtcpMuxPolicy.REQUIRE;
        public ContinualGatheringPolicy continualGatheringPolicy = ContinualGatheringPolicy.GATHER_ONCE;
        public KeyType keyType = KeyType.ECDSA;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);
    }

    private final Observer observer;
    private final ExecutorService signalingThread = Executors.newSingleThreadExecutor();
    private SessionDescription localDescription, remoteDescription;
    private MediaStream remoteStream;
    private FrameGenerator remoteVideo;
    private volatile boolean closed, connected;

    PeerConnection(RTCConfiguration configuration, Observer observer) {
        this.observer = observer;
    }

    private void post(Runnable task) {
        try {
            signalingThread.execute(() -> {
                if (!closed) task.run();
            });
        } catch (RejectedExecutionException e) {
            // Closed: nothing more happens on this connection.
        }
    }

    private static String sdp(boolean offer) {
        return "v=0\r\no=- " + System.nanoTime() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "a=group:BUNDLE 0 1\r\nm=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=mid:0\r\na=setup:"
                + (offer ? "actpass" : "active") + "\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=mid:1\r\n";
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp(true))));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        post(() -> {
            if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
                sdpObserver.onCreateFailure("CreateAnswer called without a remote offer");
            } else {
                sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, sdp(false)));
            }
        });
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            boolean first = localDescription == null;
            localDescription = sdp;
            sdpObserver.onSetSuccess();
            if (first) {
                observer.onIceCandidate(new IceCandidate("0", 0,
                        "candidate:1 1 udp 2122260223 127.0.0.1 9 typ host generation 0"));
            }
            checkConnected();
        });
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        post(() -> {
            remoteDescription = sdp;
            if (remoteStream == null) {
                remoteStream = new MediaStream();
                VideoTrack video = new VideoTrack();
                remoteStream.addTrack(new AudioTrack());
                remoteStream.addTrack(video);
                remoteVideo = new FrameGenerator(video::deliver, 0);
                observer.onAddStream(remoteStream);
            }
            sdpObserver.onSetSuccess();
            checkConnected();
        });
    }

    private void checkConnected() {
        if (!connected && localDescription != null && remoteDescription != null) {
            connected = true;
            observer.onIceConnectionChange(IceConnectionState.CHECKING);
            observer.onIceConnectionChange(IceConnectionState.CONNECTED);
            observer.onConnectionChange(PeerConnectionState.CONNECTED);
            remoteVideo.start(10);
        }
    }

    /**
     * Accepts and discards the candidate; the real connection adds it to ICE checking.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return true;
    }

    public boolean removeIceCandidates(IceCandidate[] candidates) {
        return true;
    }

    /**
     * The stream's tracks are not sent anywhere, unlike the real call.
     */
    public boolean addStream(MediaStream stream) {
        return true;
    }

    /** Kept, not acted on: nothing is encoded here. */
    public boolean setBitrate(Integer min, Integer current, Integer max) {
        return true;
    }

    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        // Gives one report with no values, where the real call reports this connection's
        // statistics.
        post(() -> statsObserver.onComplete(new StatsReport[]{new StatsReport()}));
        return true;
    }

    public void close() {
        closed = true;
        try {
            // Queued behind any running task, so a generator started by it is stopped too.
            signalingThread.execute(() -> {
                if (remoteVideo != null) remoteVideo.stop();
            });
        } catch (RejectedExecutionException e) {
            // Already closed.
        }
        signalingThread.shutdown();
    }

    public void dispose() {
        close();
    }
}
