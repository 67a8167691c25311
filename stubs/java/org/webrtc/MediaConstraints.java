// Stand-in for org.webrtc.MediaConstraints (WebRTC Android SDK): key/value constraints (taken, not
// acted on).
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class MediaConstraints {
    public static class KeyValuePair {
        public KeyValuePair(String key, String value) {
        }
    }

    public final List<KeyValuePair> mandatory = new ArrayList<>();
}
