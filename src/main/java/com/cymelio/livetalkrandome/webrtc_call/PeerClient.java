/*
 * Owns one WebRTC peer connection and its local media for a call. The caller runs
 * createPeerConnectionFactory, then createPeerConnection, then either startCall, or
 * setRemoteDescription followed by createAnswer, adds remote ICE candidates as they arrive, and
 * ends with close. Each public method only queues a task on a single-thread executor, so the
 * mutable fields are touched on that thread and the tasks run in call order. Library observer
 * callbacks are re-queued there too before CallEvents hears of them. After close shuts the
 * executor down, further calls are dropped with a log line.
 */
package com.cymelio.livetalkrandome.webrtc_call;

import android.content.Context;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * The WebRTC peer of one room call. Every operation runs in order on its own executor thread, and
 * the results come back through CallEvents from that thread.
 */
public class PeerClient {
    private static final String TAG = "PeerClient";

    /**
     * The call's media settings, as read from the intent. A zero size or frame rate means
     * 1280x720 at 30 fps. The codec, FEC and audio settings nothing here uses are taken, not kept.
     */
    public static class PeerParams {
        public final boolean useCamera;
        public final int videoWidth;
        public final int videoHeight;
        public final int videoFps;
        public final int videoMaxBitrate;
        /**
         * Passed to the default encoder factory as both of its boolean options.
         */
        public final boolean videoCodecHwAcceleration;
        /**
         * Inverted for the audio module: true turns the hardware echo canceller off;
         * disableBuiltInNS does the same for the hardware noise suppressor.
         */
        public final boolean disableBuiltInAEC;
        public final boolean disableBuiltInNS;

        public PeerParams(boolean useCamera, int videoWidth, int videoHeight, int videoFps, int videoMaxBitrate,
                          String videoCodec, boolean videoCodecHwAcceleration, boolean videoFlexfecEnabled,
                          int audioStartBitrate, String audioCodec, boolean noAudioProcessing, boolean aecDump,
                          boolean saveInputAudioToFile, boolean useOpenSLES, boolean disableBuiltInAEC,
                          boolean disableBuiltInNS, boolean disableWebRtcAGCAndHPF) {
            this.useCamera = useCamera;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
            this.videoFps = videoFps;
            this.videoMaxBitrate = videoMaxBitrate;
            this.videoCodecHwAcceleration = videoCodecHwAcceleration;
            this.disableBuiltInAEC = disableBuiltInAEC;
            this.disableBuiltInNS = disableBuiltInNS;
        }
    }

    /**
     * What the peer reports. onCallConnected: ICE connected; onCallAccepted: the peer connection
     * is connected; onRemoteRejected: it dropped. onReady follows the peer connection's creation
     * and onIdle its close. onMessage carries notices (none are sent here).
     */
    public interface CallEvents {
        /**
         * Carries the offer or answer created here, after it has been set as the local
         * description, and at most once per client.
         */
        void onLocalDescription(final SessionDescription sdp);

        /**
         * Gathering is continual, so candidates can keep coming for the whole call.
         */
        void onIceCandidate(final IceCandidate candidate);

        void onIceCandidatesRemoved(final IceCandidate[] candidates);

        void onCallConnected();

        void onCallAccepted();

        void onRemoteRejected();

        /**
         * Passed straight to getStats as its observer, so unlike the other events it is not
         * re-queued onto the executor.
         */
        void onStatsReport(final StatsReport[] reports);

        /**
         * Receives ICE failure and failures to create or set a description, each already logged.
         */
        void onErrorMessage(final String description);

        void onReady();

        /**
         * The last event of a closed client, sent after every resource has been disposed.
         */
        void onIdle();

        void onMessage(String message);
    }

    /**
     * One thread, so tasks run one after another in submission order, which the call sequence
     * relies on; close shuts it down.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context appContext;
    private final EglBase rootEglBase;
    private final PeerParams params;
    private final CallEvents events;
    private final PCObserver pcObserver = new PCObserver();
    /**
     * One SDPObserver serves both creating and setting descriptions, so its set callbacks fire for
     * remote sets as well as local ones.
     */
    private final SDPObserver sdpObserver = new SDPObserver();
    private PeerConnectionFactory factory;
    private PeerConnection peerConnection;
    /**
     * Read by onAddStream, which attaches the remote video track to each of these sinks.
     */
    private List<VideoSink> remoteSinks;
    private VideoCapturer videoCapturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private VideoSource videoSource;
    private AudioSource audioSource;
    private AudioTrack localAudioTrack;
    /**
     * True between pauseVideo and resumeVideo, so repeated pauses or resumes do nothing.
     */
    private boolean videoSourceStopped;
    private SessionDescription localSdp;
    /**
     * Keeps onLocalDescription to one call: onSetSuccess also follows setRemoteDescription, and
     * for the answerer that comes before any answer exists, so a null localSdp skips it.
     */
    private boolean localSdpReported;
    /**
     * Drives stats polling; startStats replaces it and close cancels it.
     */
    private Timer statsTimer;

    public PeerClient(Context appContext, EglBase eglBase, PeerParams params, CallEvents events) {
        this.appContext = appContext;
        this.rootEglBase = eglBase;
        this.params = params;
        this.events = events;
    }

    /** Runs the task on the executor; after close nothing more runs. */
    private void execute(Runnable task) {
        // A single-thread executor's queue has no bound, so a task is refused only after close's
        // shutdown; late tasks and callbacks are then logged and dropped.
        try {
            executor.execute(task);
        } catch (RejectedExecutionException e) {
            Logging.d(TAG, "Closed, dropping a task.");
        }
    }

    /**
     * A zero in the params falls back to 1280x720 at 30 fps: a 0x0 request at 0 fps captures
     * 1280x720 at 30.
     */
    private int width() {
        return params.videoWidth == 0 ? 1280 : params.videoWidth;
    }

    private int height() {
        return params.videoHeight == 0 ? 720 : params.videoHeight;
    }

    private int fps() {
        return params.videoFps == 0 ? 30 : params.videoFps;
    }

    /**
     * Must be called before createPeerConnection, whose queued task reads factory; it builds the
     * factory with a Java audio module and default codec factories sharing the root EGL context.
     */
    public void createPeerConnectionFactory(PeerConnectionFactory.Options options) {
        execute(() -> {
            PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(appContext)
                    .createInitializationOptions());
            AudioDeviceModule adm = JavaAudioDeviceModule.builder(appContext)
                    .setUseHardwareAcousticEchoCanceler(!params.disableBuiltInAEC)
                    .setUseHardwareNoiseSuppressor(!params.disableBuiltInNS)
                    .createAudioDeviceModule();
            factory = PeerConnectionFactory.builder()
                    .setOptions(options)
                    .setAudioDeviceModule(adm)
                    .setVideoEncoderFactory(new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(),
                            params.videoCodecHwAcceleration, params.videoCodecHwAcceleration))
                    .setVideoDecoderFactory(new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext()))
                    .createPeerConnectionFactory();
            adm.release();
        });
    }

    /**
     * localRender gets the camera frames, remoteSinks the remote video once its stream arrives.
     * Without a capturer only audio is sent.
     */
    public void createPeerConnection(VideoSink localRender, List<VideoSink> remoteSinks, VideoCapturer videoCapturer,
                                     PeerConnectionEvents.ConnectionParameters signalingParameters) {
        execute(() -> {
            // Stored on the executor thread, where onAddStream, the video pause, resume and
            // switch, and close read them later.
            this.remoteSinks = remoteSinks;
            this.videoCapturer = videoCapturer;
            PeerConnection.RTCConfiguration rtcConfig = new PeerConnection.RTCConfiguration(signalingParameters.iceServers);
            // UDP candidates only, all media bundled on one transport with RTCP muxed, gathering
            // kept running through network changes, and an ECDSA certificate.
            rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
            rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
            rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
            rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
            rtcConfig.keyType = PeerConnection.KeyType.ECDSA;
            peerConnection = factory.createPeerConnection(rtcConfig, pcObserver);

            // One local stream holds the video track, when there is a capturer, and the audio
            // track; the stream and track ids are fixed labels.
            MediaStream stream = factory.createLocalMediaStream("ARDAMS");
            if (videoCapturer != null) {
                // The capturer delivers frames through a texture helper on its own thread in the
                // shared EGL context, and from there into videoSource through its observer.
                surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", rootEglBase.getEglBaseContext());
                videoSource = factory.createVideoSource(videoCapturer.isScreencast());
                videoCapturer.initialize(surfaceTextureHelper, appContext, videoSource.getCapturerObserver());
                videoCapturer.startCapture(width(), height(), fps());
                VideoTrack localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
                // The local preview sink gets the same frames that are sent.
                localVideoTrack.addSink(localRender);
                stream.addTrack(localVideoTrack);
            }
            audioSource = factory.createAudioSource(new MediaConstraints());
            localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
            stream.addTrack(localAudioTrack);
            peerConnection.addStream(stream);
            // Sent only after both tracks are in the stream and the stream is on the connection.
            events.onReady();
        });
    }

    /**
     * Offers and answers both ask to receive audio and video, so a side with no capturer still
     * receives the remote video.
     */
    private MediaConstraints sdpConstraints() {
        MediaConstraints constraints = new MediaConstraints();
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        constraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        return constraints;
    }

    /** The initiator's side: makes the offer. */
    public void startCall() {
        // Queued after createPeerConnection's task, so the connection exists by the time it runs.
        execute(() -> peerConnection.createOffer(sdpObserver, sdpConstraints()));
    }

    /**
     * Called after setRemoteDescription with the offer; the two tasks run in queue order.
     */
    public void createAnswer() {
        execute(() -> peerConnection.createAnswer(sdpObserver, sdpConstraints()));
    }

    public void setRemoteDescription(SessionDescription sdp) {
        execute(() -> peerConnection.setRemoteDescription(sdpObserver, sdp));
    }

    public void addRemoteIceCandidate(IceCandidate candidate) {
        execute(() -> peerConnection.addIceCandidate(candidate));
    }

    public void removeRemoteIceCandidates(IceCandidate[] candidates) {
        execute(() -> peerConnection.removeIceCandidates(candidates));
    }

    public void setMicEnabled(boolean enable) {
        execute(() -> {
            // Before createPeerConnection has run, localAudioTrack is null and the call does
            // nothing.
            if (localAudioTrack != null) localAudioTrack.setEnabled(enable);
        });
    }

    public void switchCamera() {
        execute(() -> {
            // Only camera capturers can switch; the null handler means the outcome is not
            // reported.
            if (videoCapturer instanceof CameraVideoCapturer) {
                ((CameraVideoCapturer) videoCapturer).switchCamera(null);
            }
        });
    }

    public void pauseVideo() {
        execute(() -> {
            if (videoCapturer != null && !videoSourceStopped) {
                try {
                    // If stopCapture is interrupted, the interrupt flag is set again on the
                    // executor thread and the video is still marked stopped.
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoSourceStopped = true;
            }
        });
    }

    public void resumeVideo() {
        execute(() -> {
            if (videoCapturer != null && videoSourceStopped) {
                // Restarts at the same size and rate as the first capture.
                videoCapturer.startCapture(width(), height(), fps());
                videoSourceStopped = false;
            }
        });
    }

    public void setVideoMaxBitrate(Integer maxBitrateKbps) {
        execute(() -> {
            // Converts kbps to bps: 1000 becomes 1,000,000; the two nulls leave the minimum and
            // current bitrates unset.
            if (peerConnection != null) peerConnection.setBitrate(null, null, maxBitrateKbps * 1000);
        });
    }

    /** While enabled, reports the connection's stats every periodMs. */
    public void startStats(boolean enable, int periodMs) {
        execute(() -> {
            // Any running timer is cancelled first, so a new call changes the period and
            // startStats(false, ...) just stops polling.
            if (statsTimer != null) {
                statsTimer.cancel();
                statsTimer = null;
            }
            if (enable) {
                // A daemon timer, so it does not keep the process alive.
                statsTimer = new Timer("PeerClientStats", true);
                statsTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Each tick queues the getStats call instead of touching peerConnection
                        // from the timer thread; the first tick runs at once.
                        execute(() -> {
                            if (peerConnection != null) peerConnection.getStats(events::onStatsReport, null);
                        });
                    }
                }, 0, periodMs);
            }
        });
    }

    /** Releases everything in order, then stops the executor. */
    public void close() {
        // Stops stats, disposes the connection before the sources and capturer that feed it, then
        // the texture helper, and the factory last since the other objects came from it; onIdle is
        // the final event.
        execute(() -> {
            if (statsTimer != null) statsTimer.cancel();
            if (peerConnection != null) {
                peerConnection.dispose();
                peerConnection = null;
            }
            if (audioSource != null) audioSource.dispose();
            if (videoCapturer != null) {
                try {
                    videoCapturer.stopCapture();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                videoCapturer.dispose();
            }
            if (videoSource != null) videoSource.dispose();
            if (surfaceTextureHelper != null) surfaceTextureHelper.dispose();
            if (factory != null) factory.dispose();
            events.onIdle();
        });
        // shutdown lets the queued close task finish but refuses later tasks, so callbacks
        // arriving after this are dropped in execute.
        executor.shutdown();
    }

    /**
     * Every caller reaches this from a queued task, so errors are reported on the executor thread.
     */
    private void reportError(String description) {
        Logging.e(TAG, "Peer connection error: " + description);
        events.onErrorMessage(description);
    }

    /**
     * The library calls these on its own threads; each re-queues onto the executor so its events
     * reach CallEvents in order with the other tasks.
     */
    private class PCObserver implements PeerConnection.Observer {
        @Override
        public void onIceCandidate(IceCandidate candidate) {
            execute(() -> events.onIceCandidate(candidate));
        }

        @Override
        public void onIceCandidatesRemoved(IceCandidate[] candidates) {
            execute(() -> events.onIceCandidatesRemoved(candidates));
        }

        @Override
        public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
            execute(() -> {
                Logging.d(TAG, "IceConnectionState: " + newState);
                // Only CONNECTED and FAILED lead to events; other ICE states are just logged.
                if (newState == PeerConnection.IceConnectionState.CONNECTED) {
                    events.onCallConnected();
                } else if (newState == PeerConnection.IceConnectionState.FAILED) {
                    reportError("ICE connection failed.");
                }
            });
        }

        @Override
        public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
            execute(() -> {
                // Overall connection state: CONNECTED counts as accepted and DISCONNECTED as the
                // remote leaving; other states are ignored here.
                if (newState == PeerConnection.PeerConnectionState.CONNECTED) {
                    events.onCallAccepted();
                } else if (newState == PeerConnection.PeerConnectionState.DISCONNECTED) {
                    events.onRemoteRejected();
                }
            });
        }

        @Override
        public void onAddStream(MediaStream stream) {
            execute(() -> {
                // Only a stream with exactly one video track is shown; an audio-only stream
                // attaches nothing.
                if (stream.videoTracks.size() == 1) {
                    for (VideoSink sink : remoteSinks) {
                        stream.videoTracks.get(0).addSink(sink);
                    }
                }
            });
        }
    }

    /** Sets each created description as local; reports it once it is set. */
    private class SDPObserver implements SdpObserver {
        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            execute(() -> {
                localSdp = sdp;
                // Skipped once close has disposed the connection.
                if (peerConnection != null) peerConnection.setLocalDescription(sdpObserver, sdp);
            });
        }

        @Override
        public void onSetSuccess() {
            execute(() -> {
                if (localSdp != null && !localSdpReported) {
                    localSdpReported = true;
                    events.onLocalDescription(localSdp);
                }
            });
        }

        @Override
        public void onCreateFailure(String error) {
            // Failures to create or set a description are reported as errors and not retried.
            execute(() -> reportError("createSDP error: " + error));
        }

        @Override
        public void onSetFailure(String error) {
            execute(() -> reportError("setSDP error: " + error));
        }
    }
}
