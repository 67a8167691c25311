package signaling;

import android.util.Log;

import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

/**
 * An SdpObserver that only logs each result under its tag; callers override the results they
 * handle.
 */
public class SdpAdapter implements SdpObserver {
    private final String tag;

    public SdpAdapter(String tag) {
        this.tag = tag;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        Log.d(tag, "onCreateSuccess: " + sessionDescription.type);
    }

    @Override
    public void onSetSuccess() {
        Log.d(tag, "onSetSuccess");
    }

    @Override
    public void onCreateFailure(String error) {
        Log.d(tag, "onCreateFailure: " + error);
    }

    @Override
    public void onSetFailure(String error) {
        Log.d(tag, "onSetFailure: " + error);
    }
}
