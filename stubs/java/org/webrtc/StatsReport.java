// Stand-in for org.webrtc.StatsReport (WebRTC Android SDK): nothing here reads stats, so a
// report carries none.
package org.webrtc;

public class StatsReport {
}
