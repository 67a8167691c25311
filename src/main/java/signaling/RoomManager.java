package signaling;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Holds the peer listeners of the current call, one instance for the process. Nothing reports
 * peer changes on the socket call path yet; stop() drops the listeners and the instance.
 */
public class RoomManager {
    private static RoomManager instance;

    private final Set<PeersListener> listeners = new HashSet<>();

    public static RoomManager getInstance(Context context) {
        if (instance == null) {
            instance = new RoomManager();
        }
        return instance;
    }

    public void addListener(PeersListener listener) {
        listeners.add(listener);
    }

    public void stop() {
        listeners.clear();
        instance = null;
    }

    public static class Peer {
    }

    public interface PeersListener {
        void onPeersChanged(Peer newPeer, Set<Peer> peers);
    }
}
