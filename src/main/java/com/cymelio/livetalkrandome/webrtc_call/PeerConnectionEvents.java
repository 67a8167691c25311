package com.cymelio.livetalkrandome.webrtc_call;

import java.util.List;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;

/**
 * Peer connection events.
 */
public interface PeerConnectionEvents {
    void onLocalDescription(final SessionDescription sdp);
    void onIceCandidate(final IceCandidate candidate);
    void onIceCandidatesRemoved(final IceCandidate[] candidates);
    void onPeerClosed();
    void onSignalingMessage(final SignalingMessage signalingMessage);
    void onRemoteDescription(final SessionDescription sdp);


    /**
     * Struct holding the WebRTC message.
     */
     class SignalingMessage {

        /**
         * Final fields make the references fixed once built. The type and payload strings are
         * taken as given.
         */
        public final String type;
        public final String payload;
        public final boolean isVideo;
        public final String sender;

        /**
         * A message built with this constructor has a null sender.
         */
        public SignalingMessage(String type, String payload, boolean isVideo) {
            this(type, payload, isVideo, null);
        }

        public SignalingMessage(String type, String payload, boolean isVideo, String sender) {
            this.type = type;
            this.payload = payload;
            this.isVideo = isVideo;
            this.sender = sender;
        }
    }



    /**
     * Struct holding the connection parameters of a room.
     */
     class ConnectionParameters {
        /**
         * The order of the fields differs from the constructor's parameter order, which starts
         * with iceServers and initiator before roomId.
         */
        public final String roomId;
        public final List<PeerConnection.IceServer> iceServers;
        public final boolean initiator;
        public final String url;
        public final String authToken;
        public final SessionDescription offerSdp;
        public final List<IceCandidate> pendingCandidates;

        /**
         * The iceCandidates argument is stored as pendingCandidates. The list is kept by
         * reference, not copied, so final only fixes the reference and its contents can still
         * change.
         */
        public ConnectionParameters(List<PeerConnection.IceServer> iceServers, boolean initiator, String roomId, String url, String authToken, SessionDescription offerSdp, List<IceCandidate> iceCandidates) {
            this.iceServers = iceServers;
            this.initiator = initiator;
            this.roomId=roomId;
            this.url = url;
            this.authToken = authToken;
            this.offerSdp=offerSdp;
            this.pendingCandidates=iceCandidates;


        }
    }


    /**
     * Nested in an interface, so it is implicitly public and static even though no modifiers are
     * written, like the two classes above.
     */
    interface SignalingEvents {
        /**
         * Callback fired once the room's connection parameters
         * are extracted.
         */
        void onConnectedToRoom(final ConnectionParameters params);

        /**
         * Callback fired once remote SDP is received.
         */
        void onRemoteDescriptionReady(final SessionDescription sdp);

        /**
         * Callback fired once remote Ice candidate is received.
         */
        void onRemoteIceCandidate(final IceCandidate candidate);

        /**
         * Callback fired once remote Ice candidate removals are received.
         */
        void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates);

        /**
         * Callback fired once channel is closed.
         */
        void onRoomClosed();

        /**
         * Callback fired once channel error happened.
         */
        void onRoomError(final String description);
    }


}
