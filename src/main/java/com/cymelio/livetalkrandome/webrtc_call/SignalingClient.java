/*
 * Bridges the peer connection and a Socket.IO signaling server. onSignalingMessage opens the
 * socket and registers handlers that turn the server's JSON into SessionDescription and
 * IceCandidate objects for the SignalingEvents listener. The PeerConnectionEvents callbacks turn
 * local descriptions and candidates back into the same JSON shapes and emit them. The socket field
 * is shared by all of these: onSignalingMessage sets it and onPeerClosed clears it, so the
 * emitting callbacks rely on onSignalingMessage having run first.
 */
package com.cymelio.livetalkrandome.webrtc_call;

import com.cymelio.livetalkrandome.Constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import io.socket.client.IO;
import io.socket.client.Socket;

/**
 * The room call's signaling over Socket.IO. onSignalingMessage connects to the URL in the message
 * (its path is the namespace, /room) and joins the room named by its payload. The server answers
 * "joined" with whether this side is the initiator, plus any offer and candidates already waiting;
 * it relays "sdp", "candidate" and "remove-candidates" between the two sides and sends "closed"
 * when the other side leaves, or "full". Events arrive on the socket's thread.
 */
public class SignalingClient implements PeerConnectionEvents {
    /**
     * Receives every room result and relayed message; the handlers call it on the socket's thread.
     */
    private final SignalingEvents events;
    /**
     * Null before onSignalingMessage and after onPeerClosed; each onSignalingMessage replaces it
     * with a new socket.
     */
    private Socket socket;

    public SignalingClient(SignalingEvents events) {
        this.events = events;
    }

    @Override
    public void onSignalingMessage(final SignalingMessage signalingMessage) {
        // The message carries the server URL in its type field and the room name in its payload;
        // the handlers below capture both.
        final String roomId = signalingMessage.payload;
        IO.Options options = new IO.Options();
        // With reconnection off, a dropped connection is not retried, so EVENT_CONNECT fires at
        // most once and "join" is not sent again.
        options.reconnection = false;
        try {
            // IO.socket only parses the URL and builds the socket; nothing connects until
            // socket.connect() below.
            socket = IO.socket(signalingMessage.type, options);
        } catch (URISyntaxException e) {
            events.onRoomError("Bad signaling URL: " + signalingMessage.type);
            return;
        }
        // "join" waits for the connect event, so the room name is only sent once the transport is
        // up.
        socket.on(Socket.EVENT_CONNECT, args -> socket.emit("join", roomId));
        socket.on(Socket.EVENT_CONNECT_ERROR, args -> events.onRoomError("Signaling connection failed: " + args[0]));
        socket.on("joined", args -> {
            JSONObject data = (JSONObject) args[0];
            JSONObject offer = data.optJSONObject("offer");
            JSONArray waiting = data.optJSONArray("candidates");
            List<IceCandidate> candidates = new ArrayList<>();
            // The null check sits in the loop condition, so a reply without "candidates" yields an
            // empty list rather than an error.
            for (int i = 0; waiting != null && i < waiting.length(); i++) {
                candidates.add(toCandidate(waiting.optJSONObject(i)));
            }
            // A missing "initiator" reads as false, and a missing offer passes null, so the
            // receiver can tell whether there is an offer to answer.
            events.onConnectedToRoom(new ConnectionParameters(Constant.iceServers, data.optBoolean("initiator"),
                    roomId, signalingMessage.type, null, offer == null ? null : toSdp(offer), candidates));
        });
        socket.on("sdp", args -> onRemoteDescription(toSdp((JSONObject) args[0])));
        socket.on("candidate", args -> events.onRemoteIceCandidate(toCandidate((JSONObject) args[0])));
        socket.on("remove-candidates", args -> {
            JSONArray list = (JSONArray) args[0];
            IceCandidate[] candidates = new IceCandidate[list.length()];
            for (int i = 0; i < candidates.length; i++) {
                candidates[i] = toCandidate(list.optJSONObject(i));
            }
            events.onRemoteIceCandidatesRemoved(candidates);
        });
        socket.on("closed", args -> events.onRoomClosed());
        socket.on("full", args -> events.onRoomError("The room is full."));
        // Connecting last ensures every handler above is registered before the first event can
        // arrive.
        socket.connect();
    }

    @Override
    public void onRemoteDescription(final SessionDescription sdp) {
        events.onRemoteDescriptionReady(sdp);
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {
        try {
            // Sends {"type": ..., "sdp": ...}, using the same keys that toSdp reads on the other
            // side, with the type in canonical form such as "offer".
            socket.emit("sdp", new JSONObject().put("type", sdp.type.canonicalForm()).put("sdp", sdp.description));
        } catch (JSONException e) {
            events.onRoomError(e.getMessage());
        }
    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        socket.emit("candidate", toJson(candidate));
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        // All removed candidates go out as one JSON array, in the same order, which the
        // "remove-candidates" handler reads back index by index.
        JSONArray list = new JSONArray();
        for (IceCandidate candidate : candidates) {
            list.put(toJson(candidate));
        }
        socket.emit("remove-candidates", list);
    }

    /** Leaves the room; the server tells the other side it is closed. */
    @Override
    public void onPeerClosed() {
        // The null check makes repeated calls no-ops; off() removes every handler before
        // disconnecting, so late events no longer reach the listener.
        if (socket != null) {
            socket.off();
            socket.disconnect();
            socket = null;
        }
    }

    private static SessionDescription toSdp(JSONObject json) {
        return new SessionDescription(SessionDescription.Type.fromCanonicalForm(json.optString("type")), json.optString("sdp"));
    }

    private static IceCandidate toCandidate(JSONObject json) {
        // Uses the same "id", "label" and "candidate" keys as toJson; a missing label reads as 0
        // and missing strings read as empty.
        return new IceCandidate(json.optString("id"), json.optInt("label"), json.optString("candidate"));
    }

    private static JSONObject toJson(IceCandidate candidate) {
        JSONObject json = new JSONObject();
        try {
            json.put("id", candidate.sdpMid).put("label", candidate.sdpMLineIndex).put("candidate", candidate.sdp);
        } catch (JSONException e) {
            // put only throws for a null key or a non-finite number, and neither can occur with
            // these fixed keys and an int, so the exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        return json;
    }
}
