package signaling;

import android.os.Handler;
import android.os.Looper;

import com.cymelio.livetalkrandome.Constant;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

import java.net.URISyntaxException;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * Socket.IO signaling of the socket call path, on the namespace "/digi" of Constant.SERVER_URL.
 * setListener joins the room in roomId: the first device in it creates it and is the initiator,
 * the second joins and the channel is ready on both. Messages go to the other device in the room.
 * Socket events arrive on the socket's thread; the listener is called on the main thread.
 */
public class SignalingClient {
    public boolean isInitiator;
    public boolean isChannelReady;
    /** Set by the caller once its peer connection exists. */
    public boolean isStarted;
    public String roomId;

    private Listener listener;
    private final Socket socket;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public SignalingClient() {
        try {
            socket = IO.socket(Constant.SERVER_URL + "digi");
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
        on("created", args -> isInitiator = true);
        // The other device joined this device's room: it waits for this side's media.
        on("join", args -> {
            isChannelReady = true;
            listener.onUserMediaRequested();
        });
        // This device joined the other's room: it tells its media is ready.
        on("joined", args -> {
            isChannelReady = true;
            listener.onUserMediaReady();
        });
        on("ready", args -> listener.onRoomReady());
        on("message", args -> onMessage(args[0]));
        on("emoji", args -> listener.onEmojiReceived((JSONObject) args[0]));
        on("camera_flag", args -> listener.onCameraFlagChanged((JSONObject) args[0]));
        on("bye", args -> listener.onDisconnected("bye"));
    }

    private void on(String event, Emitter.Listener handler) {
        socket.on(event, args -> mainHandler.post(() -> {
            if (listener != null) {
                handler.call(args);
            }
        }));
    }

    /** "got user media" from the other device means it is in the call with its media. */
    private void onMessage(Object message) {
        if ("got user media".equals(message)) {
            listener.onPeerJoined();
        } else if (message instanceof JSONObject) {
            JSONObject data = (JSONObject) message;
            switch (data.optString("type")) {
                case "offer":
                    listener.onOfferReceived(data);
                    break;
                case "answer":
                    listener.onAnswerReceived(data);
                    break;
                case "candidate":
                    listener.onIceCandidateReceived(data);
                    break;
                default:
                    listener.onMessageReceived(data);
            }
        }
    }

    /** Connects and creates or joins the room in roomId. */
    public void setListener(Listener listener) {
        this.listener = listener;
        socket.connect();
        socket.emit("create or join", roomId);
    }

    public void sendMessage(String message) {
        socket.emit("message", message);
    }

    public void sendSessionDescription(SessionDescription sessionDescription) {
        socket.emit("message", json("type", sessionDescription.type.canonicalForm(),
                "sdp", sessionDescription.description));
    }

    public void sendIceCandidate(IceCandidate iceCandidate) {
        socket.emit("message", json("type", "candidate", "label", iceCandidate.sdpMLineIndex,
                "id", iceCandidate.sdpMid, "candidate", iceCandidate.sdp));
    }

    public void sendEmoji(String emojiName, int count, String roomId) {
        socket.emit("emoji", json("emoji_name", emojiName, "count", count, "room_id", roomId));
    }

    public void sendCameraFlag(boolean cameraFlag) {
        socket.emit("camera_flag", json("cameraFlag", cameraFlag));
    }

    /** Leaves the room (the other device is told) and stops reporting. */
    public void close() {
        listener = null;
        socket.disconnect();
    }

    private static JSONObject json(Object... keysAndValues) {
        JSONObject object = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                object.put((String) keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return object;
    }

    public interface Listener {
        /** The other device is in the room with its media. */
        void onPeerJoined();

        /** Both devices are in the room. */
        void onRoomReady();

        /** The other device joined this device's room and waits for its media. */
        void onUserMediaRequested();

        /** This device joined the other's room. */
        void onUserMediaReady();

        void onOfferReceived(JSONObject data);

        void onAnswerReceived(JSONObject data);

        /** data holds "id" (sdpMid), "label" (m-line index) and "candidate". */
        void onIceCandidateReceived(JSONObject data);

        /** emojiDetails holds "emoji_name", "count" and "room_id". */
        void onEmojiReceived(JSONObject emojiDetails);

        /** data holds "cameraFlag": whether the other device uses its front camera. */
        void onCameraFlagChanged(JSONObject data);

        /** Any other message object from the other device. */
        void onMessageReceived(JSONObject data);

        /** The other device left the room. */
        void onDisconnected(String message);
    }
}
