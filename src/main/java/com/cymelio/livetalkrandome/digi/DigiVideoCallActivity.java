/*
 * Runs one random video call. onCreate shows a waiting screen with a countdown and asks the server
 * for call details: the room id, ICE servers, the demo video and the video count. Once camera and
 * microphone permission is granted, startCall builds the EGL context, the renderers, the peer
 * connection factory and the local camera and audio tracks. SignalingClient callbacks then drive
 * the offer/answer and ICE exchange, and remote frames pass through frameSinks into the views and
 * the vision pipeline, whose detection and blur callbacks switch between a blurred snapshot and
 * the live remote video. If no call connects before the countdown ends, the activity opens
 * LocalVideoActivity instead. hangUp and releaseCall tear everything down in the same order.
 */
package com.cymelio.livetalkrandome.digi;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.renderscript.RenderScript;

import app.ads.ExitAdActivity;

import api.ApiClient;
import api.ApiService;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.activity.AfterCallActivity;
import com.cymelio.livetalkrandome.activity.LocalVideoActivity;
import com.cymelio.livetalkrandome.retromodel.StunServerModel;
import com.cymelio.livetalkrandome.retromodel.VideoCallUserModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import signaling.PeerAdapter;
import signaling.RoomManager;
import signaling.SdpAdapter;
import signaling.SignalingClient;

import vision.BlurImageProcessor;
import vision.MlFrameDetector;
import vision.RenderScriptHolder;
import vision.VisionRenderer;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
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
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Handles clicks on the call buttons and callbacks from the signaling client, and receives
 * detection counts from MlFrameDetector and blurred bitmaps from BlurImageProcessor. Callbacks
 * that touch views hop to the UI thread themselves.
 */
public class DigiVideoCallActivity extends ExitAdActivity implements View.OnClickListener, SignalingClient.Listener, MlFrameDetector.DetectionListener, BlurImageProcessor.BlurListener {

    //UI Views

    LinearLayout buttonsContainer, blockUserContainer;
    ImageView disconnectButton, micToggleButton, switchCameraButton;
    /**
     * remoteView is the fullscreen surface and localView the picture-in-picture one. Teardown
     * releases both and sets them to null, so later callbacks must null-check them.
     */
    SurfaceViewRenderer remoteView, localView;
    /**
     * Stays null before startCall and when no camera yields a capturer. The switch-camera button
     * and teardown test for that.
     */
    VideoCapturer videoCapturer;
    TextView contactNameText, callDurationText;
    PeerConnectionFactory peerConnectionFactory;
    MediaConstraints audioConstraints;
    MediaConstraints videoConstraints;
    MediaConstraints offerConstraints;
    VideoSource videoSource;
    VideoTrack videoTrack;
    AudioSource audioSource;
    AudioTrack audioTrack;
    PeerConnection peerConnection;
    EglBase eglBase;
    SurfaceTextureHelper surfaceTextureHelper;
    Timer callTimer;
    TimerTask callTimerTask;
    RelativeLayout waitingLayout;
    LinearLayout adContainer;
    TextView waitingCounterText;
    /**
     * Set from the server response in fetchCallDetails. playNextVideo uses it as the highest demo
     * video number, and it stays 0 if the request never succeeds.
     */
    int maxVideoCount;
    AlertDialog dialog;
    /**
     * Mirrors the enabled state of audioTrack so the mic button can pick its icon and the next
     * state.
     */
    boolean micEnabled = true;
    boolean callStarted = false;
    SignalingClient signalingClient;
    private RoomManager roomManager;
    Timer waitingTimer;
    TimerTask waitingTimerTask;
    /**
     * Seconds left on the waiting countdown. It is set in startWaitingTimer and counted down on
     * the UI thread by the waiting task.
     */
    long waitingSeconds;
    //Call Default Config
    final int stunMode = 1;
    /**
     * Created together with the activity on the main thread, so the Runnables the call timer posts
     * through it run on the UI thread and can update views.
     */
    final Handler uiHandler = new Handler();
    /**
     * Elapsed call seconds, reset to 0 in onCallConnected. onDestroy stores it formatted as
     * Constant.lastCallDuration for the next request.
     */
    long callSeconds = 0;
    /**
     * Set only by the disconnect button before hangUp. It tells AfterCallActivity how the call
     * ended and makes onDestroy skip its own releaseCall.
     */
    boolean hangUpByButton = false;
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Starts true to match the capturer's first choice of a front camera, and flips on each camera
     * switch.
     */
    boolean frontCamera = true;
    final Handler waitingHandler = new Handler();

    public VisionRenderer frameProcessor;

    /**
     * Counts call-timer ticks; every fifth tick the local view's drawing cache is rebuilt and the
     * counter resets to 0.
     */
    int frameCounter = 0;
    /**
     * Set when the next blurred bitmap should replace the live remote view. onBlurred clears it
     * once the snapshot is shown, so only one bitmap per pause switches the views.
     */
    public AtomicBoolean showBlur = new AtomicBoolean(true);
    /**
     * Starts true, so the remote video counts as paused (hidden behind the blur) until onDetected
     * first reports a positive count.
     */
    public AtomicBoolean remoteVideoPaused = new AtomicBoolean(true);
    /**
     * Set once, on the first detection with no peers, and never cleared here.
     */
    public boolean remoteGone = false;

    public ImageView blurImageView;
    public RelativeLayout blurView = null;

    /**
     * When true, initRenderers adds a VisionRenderer and the blur logic in setSwappedFeeds,
     * onDetected and onBlurred is active. When false, those callbacks return at once.
     */
    public boolean renderEnabled = true;

    /**
     * Every sink the remote video track feeds. attachRemoteTrack adds them all, so anything added
     * later does not see the remote video.
     */
    private final List<VideoSink> frameSinks = new ArrayList<>();
    /**
     * Both proxies outlive the views they point at. Teardown clears their targets before releasing
     * the renderers, so late frames are dropped instead of reaching a released surface.
     */
    private final ProxyVideoSink remoteSink = new ProxyVideoSink();
    private final ProxyVideoSink localSink = new ProxyVideoSink();
    /**
     * Static, so it outlives this activity. fetchCallDetails appends to it, and startCall adds
     * fallback servers only when it is empty.
     */
    public static List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    // Forwards frames to a target that can be swapped or cleared at any time.
    private static class ProxyVideoSink implements VideoSink {
        /**
         * Read and written only inside the synchronized methods, so a frame never reaches a target
         * that was swapped out mid-call.
         */
        private VideoSink target;

        ProxyVideoSink() {
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }

        /**
         * Called on WebRTC's frame thread while setTarget is called from the UI thread, so both
         * hold the same lock. A null target drops the frame.
         */
        synchronized public void onFrame(VideoFrame frame) {
            if (this.target == null) {
                Logging.d("FD-LIB", "Dropping frame in proxy because target is null.");
                frame.getBuffer();
            } else {
                this.target.onFrame(frame);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onDestroy puts this handler back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // One RenderScript context per process, kept in static fields and shared by the vision
        // classes. Later activities reuse it instead of creating another.
        if (RenderScriptHolder.instance == null) {
            RenderScriptHolder.instance = new RenderScriptHolder();
            RenderScriptHolder.renderScript = RenderScript.create(getApplicationContext());
        }
        setContentView(R.layout.activity_call);
        blurImageView = findViewById(R.id.blur_image_view);
        blurView = findViewById(R.id.blur_view);
        blurImageView.setVisibility(View.INVISIBLE);
        // Removing the blur is offered by the room call screen only.
        findViewById(R.id.blur_actions).setVisibility(View.GONE);

        // Views must be bound before setClickListeners and showWaitingState use them.
        bindViews();
        setClickListeners();
        signalingClient = new SignalingClient();

        // The countdown starts before the network request, so a failed or empty response still
        // ends in onWaitingTimeout and the next demo video.
        showWaitingState();
        fetchCallDetails();

    }



    private void addLocalStream() {
        // Bundles the audio and video tracks created in startCall into one stream, so both must
        // exist before createPeerConnection runs.
        MediaStream stream = peerConnectionFactory.createLocalMediaStream("102");
        stream.addTrack(audioTrack);
        stream.addTrack(videoTrack);
        peerConnection.addStream(stream);
    }


    /**
     * Makes two passes over the device names: the first accepts only front-facing cameras and the
     * second any other camera. The first capturer created wins, and null is returned if none can
     * be created.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        VideoCapturer videoCapturer = null;
        Logging.d("FD-LIB", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("FD-LIB", "Creating front facing camera capturer.");
                videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * Runs once per call from tryStartCall, after startCall has built the factory and tracks. The
     * ICE server list is read at this moment, so servers added later are not used.
     */
    private void createPeerConnection() {
        PeerConnection.RTCConfiguration rtcConfig =
                new PeerConnection.RTCConfiguration(iceServers);
        // TCP candidates are only useful when connecting to a server that supports
        // ICE-TCP.
        rtcConfig.tcpCandidatePolicy = PeerConnection.TcpCandidatePolicy.DISABLED;
        rtcConfig.bundlePolicy = PeerConnection.BundlePolicy.MAXBUNDLE;
        rtcConfig.rtcpMuxPolicy = PeerConnection.RtcpMuxPolicy.REQUIRE;
        rtcConfig.continualGatheringPolicy = PeerConnection.ContinualGatheringPolicy.GATHER_CONTINUALLY;
        // Use ECDSA encryption.
        rtcConfig.keyType = PeerConnection.KeyType.ECDSA;

        // The observer routes remote streams to the renderers and local ICE candidates to the
        // signaling channel.
        peerConnection = peerConnectionFactory.createPeerConnection(rtcConfig,
                new PeerAdapter("localPeerCreation") {

                    @Override
                    public void onAddStream(MediaStream newStream) {
                        super.onAddStream(newStream);
                        handleRemoteStream(newStream);
                    }

                    @Override
                    public void onIceCandidate(IceCandidate iceCandidate) {
                        super.onIceCandidate(iceCandidate);
                        sendIceCandidate(iceCandidate);
                    }

                    @Override
                    public void onIceConnectionChange(PeerConnection.IceConnectionState newState) {
                        super.onIceConnectionChange(newState);
                        // Only the DISCONNECTED state, matched by name, ends the call; every other
                        // state change is ignored here.
                        if (newState != null) {
                            if (newState.toString().equals("DISCONNECTED"))
                                runOnUiThread(() -> hangUp());

                        }
                    }
                });

        // The local stream must be added before sendOffer or sendAnswer, so the session
        // description includes the local tracks.
        addLocalStream();
    }

    /**
     * Called only after the remote offer is set. On success it sets the answer as the local
     * description and sends it to the peer through the signaling client.
     */
    private void sendAnswer() {
        peerConnection.createAnswer(new SdpAdapter("localCreateAns") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                if (peerConnection != null) {
                    peerConnection.setLocalDescription(new SdpAdapter("localSetLocal"), sessionDescription);
                    signalingClient.sendSessionDescription(sessionDescription);
                }
            }
        }, new MediaConstraints());
    }

    /**
     * Sent only by the initiator, from tryStartCall. The constraints ask the peer to send both
     * audio and video.
     */
    private void sendOffer() {
        offerConstraints = new MediaConstraints();
        offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        offerConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        peerConnection.createOffer(new SdpAdapter("localCreateOffer") {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                super.onCreateSuccess(sessionDescription);
                // As in sendAnswer, the call may have been torn down before this callback runs.
                if (peerConnection != null) {
                    peerConnection.setLocalDescription(new SdpAdapter("localSetLocalDesc"), sessionDescription);
                    signalingClient.sendSessionDescription(sessionDescription);
                }
            }
        }, offerConstraints);
    }

    private void handleRemoteStream(MediaStream newStream) {
        // Uses the first video track of the incoming stream, so the stream must carry at least
        // one. Attaching sinks is posted to the UI thread.
        VideoTrack videoTrack = newStream.videoTracks.get(0);
        runOnUiThread(() -> attachRemoteTrack(videoTrack));

    }

    /**
     * Hardware echo cancellation and noise suppression are switched off. The error callbacks are
     * empty, so record and playback errors are not acted on.
     */
    AudioDeviceModule createAudioDeviceModule() {
        // Set audio record error callbacks.
        JavaAudioDeviceModule.AudioRecordErrorCallback audioRecordErrorCallback = new JavaAudioDeviceModule.AudioRecordErrorCallback() {
            public void onWebRtcAudioRecordInitError(String errorMessage) {
            }

            public void onWebRtcAudioRecordStartError(JavaAudioDeviceModule.AudioRecordStartErrorCode errorCode, String errorMessage) {
            }

            public void onWebRtcAudioRecordError(String errorMessage) {
            }
        };
        JavaAudioDeviceModule.AudioTrackErrorCallback audioTrackErrorCallback = new JavaAudioDeviceModule.AudioTrackErrorCallback() {
            public void onWebRtcAudioTrackInitError(String errorMessage) {
            }

            public void onWebRtcAudioTrackStartError(JavaAudioDeviceModule.AudioTrackStartErrorCode errorCode, String errorMessage) {
            }

            public void onWebRtcAudioTrackError(String errorMessage) {
            }
        };
        return JavaAudioDeviceModule.builder(this).setUseHardwareAcousticEchoCanceler(false).setUseHardwareNoiseSuppressor(false).setAudioRecordErrorCallback(audioRecordErrorCallback).setAudioTrackErrorCallback(audioTrackErrorCallback).createAudioDeviceModule();
    }

    /**
     * Ends the call and opens AfterCallActivity. Timers stop first so no tick touches released
     * views, sink targets are cleared before the renderers are released, and disposeMedia runs
     * last because it frees the EGL context the renderers used. Members set to null are skipped
     * when releaseCall runs the same steps again from onStop or onDestroy.
     */
    private void hangUp() {
        try {
            cancelCallTimer();
            cancelWaitingTimer();
            // Clearing the proxy targets here stops frames from reaching localView and remoteView
            // before they are released a few steps below.
            localSink.setTarget(null);
            remoteSink.setTarget(null);
            if (this.peerConnection != null) {
                peerConnection.close();
                peerConnection = null;
            }
            signalingClient.close();
            if (localView != null) {
                localView.release();
                localView = null;
            }
            if (remoteView != null) {
                remoteView.release();
                remoteView = null;
            }
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }

            if (roomManager != null) {
                roomManager.stop();
                roomManager = null;
            }

            if (frameProcessor != null) {
                frameProcessor.release();
                frameProcessor = null;
            }
            disposeMedia();

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
            PeerConnectionFactory.stopInternalTracingCapture();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block opens the after-call screen and finishes even when a teardown step
            // throws. It passes the duration text and whether the disconnect button was used.
            Intent intent = new Intent(DigiVideoCallActivity.this, AfterCallActivity.class);
            intent.putExtra("callDuration", callDurationText.getText().toString());
            intent.putExtra("isHangUpCallByButton", hangUpByButton);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Same teardown as hangUp, but it only finishes without opening the after-call screen. It can
     * run after hangUp, from onStop or onDestroy.
     */
    private void releaseCall(String whichMethod) {
        try {
            cancelCallTimer();
            cancelWaitingTimer();
            localSink.setTarget(null);
            remoteSink.setTarget(null);
            if (this.peerConnection != null) {
                peerConnection.close();
                peerConnection = null;
            }
            signalingClient.close();
            if (localView != null) {
                localView.release();
                localView = null;
            }
            if (remoteView != null) {
                remoteView.release();
                remoteView = null;
            }
            if (videoCapturer != null) {
                videoCapturer.stopCapture();
            }

            if (roomManager != null) {
                roomManager.stop();
                roomManager = null;
            }

            if (frameProcessor != null) {
                frameProcessor.release();
                frameProcessor = null;
            }
            disposeMedia();

            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            PeerConnectionFactory.stopInternalTracingCapture();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }

    }

    /**
     * Part of both teardowns, after the renderers and the frame processor: disposes what startCall
     * created, the EGL context last because they share it. Disposed members are set to null.
     */
    private void disposeMedia() {
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        // The factory is disposed after the sources and helper it created, and the EGL context is
        // released after everything that rendered or encoded with it.
        if (peerConnectionFactory != null) {
            peerConnectionFactory.dispose();
            peerConnectionFactory = null;
        }
        if (eglBase != null) {
            eglBase.release();
            eglBase = null;
        }
    }

    /**
     * Must run before the factory is built in startCall, because the encoder, decoder and capture
     * helper all take the EGL context created here.
     */
    private void initRenderers() {
        // localSink is the sink that carries remote frames to the fullscreen view, once
        // setSwappedFeeds points it at remoteView.
        frameSinks.add(localSink);

        // One EGL context is shared by both renderers, the optional file renderer, the
        // VisionRenderer and, in startCall, the codecs and the capture helper.
        eglBase = EglBase.create();
        localView.init(eglBase.getEglBaseContext(), null);
        localView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        remoteView.init(eglBase.getEglBaseContext(), null);
        remoteView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        // Draws the picture-in-picture surface above the fullscreen one; without it the fullscreen
        // surface could cover the local preview.
        localView.setZOrderMediaOverlay(true);
        localView.setEnableHardwareScaler(true /* enabled */);
        remoteView.setEnableHardwareScaler(false /* enabled */);

        // An optional intent extra. When present, the remote video is also written to that path,
        // and a failure to open the file throws from here and stops startCall.
        final String saveRemoteVideoToFile =
                getIntent().getStringExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE");

        // When saveRemoteVideoToFile is set we save the video from the remote to a file.
        if (saveRemoteVideoToFile != null) {
            try {
                VideoFileRenderer videoFileRenderer = new VideoFileRenderer(
                        saveRemoteVideoToFile, 0, 0, eglBase.getEglBaseContext());
                frameSinks.add(videoFileRenderer);
            } catch (IOException e) {
                throw new RuntimeException(
                        "Failed to open video file for output: " + saveRemoteVideoToFile, e);
            }
        }

        // The VisionRenderer takes this activity both as its detection listener and as its blur
        // listener, which leads to the onDetected and onBlurred callbacks below.
        if (renderEnabled) {
            frameProcessor = new VisionRenderer(eglBase.getEglBaseContext(), this, 1L, this, 0L, getApplicationContext());
            frameSinks.add(frameProcessor);
        }


    }

    private void bindViews() {
        remoteView = findViewById(R.id.fullscreen_video_view);
        localView = findViewById(R.id.pip_video_view);
        contactNameText = findViewById(R.id.contact_name_call);
        contactNameText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        callDurationText = findViewById(R.id.txtCallduration);
        buttonsContainer = findViewById(R.id.buttons_call_container);
        blockUserContainer = findViewById(R.id.linBlockUser);
        disconnectButton = findViewById(R.id.button_call_disconnect);
        micToggleButton = findViewById(R.id.button_call_toggle_mic);
        switchCameraButton = findViewById(R.id.button_call_switch_camera);
        waitingLayout = findViewById(R.id.relWaitingMessage);
        adContainer = findViewById(R.id.linearAdsNative);
        waitingCounterText = findViewById(R.id.txtWaitingTimeCounter);
    }

    /**
     * Adds every sink collected in frameSinks to the remote track, on the UI thread. Any error is
     * printed and the remaining sinks are skipped.
     */
    private void attachRemoteTrack(VideoTrack remoteTrack) {
        try {

            for (VideoSink sink : frameSinks) {
                remoteTrack.addSink(sink);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the UI thread. For a non-initiator that has not started, onPeerJoined runs
     * tryStartCall immediately, because runOnUiThread runs at once when already on the UI thread.
     * That way the peer connection can exist before the remote description is set.
     */
    private void handleRemoteOffer(JSONObject data) {
        if (!signalingClient.isInitiator && !signalingClient.isStarted) {
            this.onPeerJoined();
        }

        try {
            // When tryStartCall could not build a connection yet (no video track, or the channel
            // not ready), the offer is dropped and no answer is sent.
            if (peerConnection != null) {
                peerConnection.setRemoteDescription(new SdpAdapter("localSetRemote"),
                        new SessionDescription(SessionDescription.Type.OFFER,
                                data.getString("sdp")));
                sendAnswer();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Three conditions must hold: not already started, the local video track exists (startCall has
     * run), and the signaling channel is ready. It is called both from startCall on the initiator
     * and from the peer-joined callback, and whichever call finds all three true does the work.
     */
    private void tryStartCall() {
        if (!this.signalingClient.isStarted && this.videoTrack != null && this.signalingClient.isChannelReady) {

            this.createPeerConnection();
            // Marking the call started right after the connection is built makes later
            // onPeerJoined calls no-ops, so a second peer connection is never created for this
            // signaling client.
            this.signalingClient.isStarted = true;
            if (this.signalingClient.isInitiator) {
                this.sendOffer();
            }
        }
    }


    /**
     * Receives the RoomManager peer updates registered in onCallConnected and does nothing with
     * them.
     */
    private void onPeersChanged(RoomManager.Peer peer, Set<RoomManager.Peer> peers) {
    }

    private void setClickListeners() {
        disconnectButton.setOnClickListener(this);
        blockUserContainer.setOnClickListener(this);
        micToggleButton.setOnClickListener(this);
        switchCameraButton.setOnClickListener(this);
    }

    /**
     * Called from the peer connection observer for each local candidate as it is gathered.
     * Continual gathering means this can keep running during the call.
     */
    public void sendIceCandidate(IceCandidate iceCandidate) {
        signalingClient.sendIceCandidate(iceCandidate);

    }

    private void setSwappedFeeds(boolean isSwappedFeeds) {
        Logging.d("FD-LIB", "setSwappedFeeds: " + isSwappedFeeds);
        // The proxy names run opposite to their targets: in the unswapped layout localSink, which
        // the remote track feeds, draws into the fullscreen remoteView.
        remoteSink.setTarget(isSwappedFeeds ? remoteView : localView);
        localSink.setTarget(isSwappedFeeds ? localView : remoteView);
        // In the initial, unswapped layout with rendering enabled, the live remote surface stays
        // hidden behind the blur layer until onDetected reports a peer.
        if(!isSwappedFeeds && renderEnabled){
            if(remoteView !=null)
                remoteView.setVisibility(View.INVISIBLE);

            blurView.setVisibility(View.VISIBLE);
        }

        // In the unswapped layout the local preview is mirrored and the remote view is not;
        // onCameraFlagChanged later sets the remote mirror from the peer's camera direction.
        if (remoteView != null)
            remoteView.setMirror(isSwappedFeeds);

        if (localView != null)
            localView.setMirror(!isSwappedFeeds);
    }

    /**
     * This callback and onUserMediaRequested both answer with the same "got user media" message on
     * the signaling channel.
     */
    @Override
    public void onUserMediaReady() {
        signalingClient.sendMessage("got user media");
    }

    @Override
    public void onUserMediaRequested() {
        signalingClient.sendMessage("got user media");
    }

    /**
     * Posted to the UI thread so handleRemoteOffer's peer connection setup and the SDP handling
     * run in order on one thread.
     */
    @Override
    public void onOfferReceived(JSONObject data) {
        runOnUiThread(() -> handleRemoteOffer(data));
    }

    /**
     * Runs on the calling thread without a null check on peerConnection, so it relies on the offer
     * having been sent from a live connection.
     */
    @Override
    public void onAnswerReceived(JSONObject data) {
        try {
            peerConnection.setRemoteDescription(new SdpAdapter("localSetRemote"),
                    new SessionDescription(SessionDescription.Type.fromCanonicalForm(
                            data.getString("type").toLowerCase()), data.getString("sdp")));
            // Tells the room the call connected, so the answering side starts its own timer in
            // onEmojiReceived, while this side connects right away.
            signalingClient.sendEmoji("call_connect", 1, signalingClient.roomId);
            onCallConnected();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onMessageReceived(JSONObject data) {
    }

    /**
     * Sends the device id, a fixed tag, and the last call's duration and remote user id, which
     * onDestroy saved. The response fills the signaling room id, shared Constant values and the
     * ICE servers, and then leads to startCall or the permission request.
     */
    void fetchCallDetails() {
        ApiService apiService = ApiClient.getInstance().create(ApiService.class);
        Call<VideoCallUserModel> call = apiService.getCallInfo(Constant.getDeviceId(DigiVideoCallActivity.this), "AJ-VideoCall", Constant.lastCallDuration, Constant.lastRemoteUserId);
        call.enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                // Failure is only logged; the waiting countdown started in onCreate still runs out
                // and moves on to playNextVideo.
                Log.e("ROOM", "EEEE" + t.getMessage());
            }

            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                VideoCallUserModel videoCallUserModel = response.body();
                if (videoCallUserModel != null) {
                    // A zero app_call value leaves the existing Constant.appCall unchanged.
                    if (videoCallUserModel.getApp_call() != 0) {
                        Constant.appCall = videoCallUserModel.getApp_call();
                    }
                    // The room id must be set before startCall attaches this activity as the
                    // signaling listener, which is why the call starts only from this response.
                    signalingClient.roomId = videoCallUserModel.getRoom_id();
                    Constant.userId = videoCallUserModel.getUser_id();
                    maxVideoCount = videoCallUserModel.getVideo_count();
                    Constant.demoVideo = videoCallUserModel.getDemo_video();

                    Constant.blockStatus = videoCallUserModel.isBlock_status();

                    // Each server entry is appended to the static list with its URL, user name and
                    // password. Because the list is static, entries from earlier calls stay in it.
                    ArrayList<StunServerModel> stunServerModels = videoCallUserModel.getStun_server();
                    if (stunServerModels != null && stunServerModels.size() > 0) {
                        for (int i = 0; i < stunServerModels.size(); i++) {
                            StunServerModel stunServerModel = stunServerModels.get(i);
                            PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(stunServerModel.getUrl()).setUsername(stunServerModel.getUnm()).setPassword(stunServerModel.getPsw()).createIceServer();
                            iceServers.add(iceServer);
                        }

                    }
                    // Both permissions are needed. If either is missing, both are requested with
                    // code 1 and onRequestPermissionsResult continues.
                    if (ContextCompat.checkSelfPermission(DigiVideoCallActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(DigiVideoCallActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        startCall();
                    } else {
                        ActivityCompat.requestPermissions(
                                DigiVideoCallActivity.this,
                                new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},
                                1);
                    }
                }
            }
        });
    }

    /**
     * The JSON fields map to sdpMid, sdpMLineIndex and the candidate line. Candidates that arrive
     * before the peer connection exists are dropped.
     */
    @Override
    public void onIceCandidateReceived(JSONObject data) {
        try {
            if (peerConnection != null) {
                peerConnection.addIceCandidate(new IceCandidate(data.getString("id"), data.getInt("label"), data.getString("candidate")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onErrorMessage(String message) {

    }

    /**
     * Only the "call_connect" emoji is acted on; other names and a null payload are ignored.
     */
    @Override
    public void onEmojiReceived(JSONObject emojiDetails) {
        try {
            if (emojiDetails != null) {
                String emojiName = emojiDetails.getString("emoji_name");
                if (emojiName.equals("call_connect")) {
                    onCallConnected();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posted to the UI thread because hangUp touches views and starts an activity.
     */
    @Override
    public void onDisconnected(String message) {
        runOnUiThread(() -> hangUp());
    }

    @Override
    public void onRoomReady() {
    }

    /**
     * Runs once the call connects. It raises the local preview, shows the block button, hides the
     * waiting overlay and stops the countdown, so onWaitingTimeout cannot fire during the call.
     */
    void showRemoteVideo() {
        localView.setZOrderOnTop(true);
        blockUserContainer.setVisibility(View.VISIBLE);
        waitingLayout.setVisibility(View.GONE);
        cancelWaitingTimer();

    }

    /**
     * The peer sends its camera direction when it switches cameras, and the remote view mirrors to
     * match.
     */
    @Override
    public void onCameraFlagChanged(final JSONObject data) {
        if (data != null) {
            boolean cameraFlag;
            try {
                cameraFlag = data.getBoolean("cameraFlag");
                remoteView.setMirror(cameraFlag);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Switches between blurred and live remote video. A count of 0 or less while live re-enables
     * the frame processor and arms showBlur, so the next onBlurred bitmap covers the video. A
     * positive count while paused disables the processor and shows the live view again.
     */
    @Override
    public void onDetected(int peerCount) {
        if (!renderEnabled)
            return;

        if (peerCount <= 0) {
            if (!remoteGone) {
                remoteGone = true;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            // Only the switch from live to paused acts, so repeated zero counts do not keep
            // resetting the blur state.
            if (!remoteVideoPaused.get()) {
                frameProcessor.setEnabled(true);
                remoteVideoPaused.set(true);
                showBlur.set(true);
            }

        } else {
            // Starting from the initial paused state, the first positive count lifts the blur;
            // later positive counts do nothing until a zero count pauses the video again.
            if (remoteVideoPaused.get()) {

                frameProcessor.setEnabled(false);
                remoteVideoPaused.set(false);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteView != null)
                            remoteView.setVisibility(View.VISIBLE);
                        // Hide the blurred snapshot shortly after the live video is shown again
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                blurImageView.setVisibility(View.INVISIBLE);


                            }
                        }, 250);
                        blurView.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }
    }

    /**
     * Posted to the UI thread; tryStartCall itself decides whether the call can start yet.
     */
    @Override
    public void onPeerJoined() {
        runOnUiThread(() -> tryStartCall());
    }

    /**
     * Reports the current remote user with this device's id. Either outcome of the request ends
     * the call and shows the same toast.
     */
    void reportUser() {
        ApiClient.getInstance().create(ApiService.class).reportUser(Constant.userId, Constant.getDeviceId(this)).enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                hangUp();
                Toast.makeText(DigiVideoCallActivity.this, "This user will be reported", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                hangUp();
                Toast.makeText(DigiVideoCallActivity.this, "This user will be reported", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Only finishes the activity; the call is torn down by releaseCall in onStop, and no
     * after-call screen is shown.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * A Yes answer leads to the report dialog; No only closes this one.
     */
    void showBlockDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(getResources().getString(R.string.block_user_title));
        alertDialogBuilder.setMessage(getResources().getString(R.string.block_user_message));
        alertDialogBuilder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showReportDialog();
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Kept in the dialog field so teardown can dismiss it if it is still showing.
        dialog = alertDialogBuilder.create();
        dialog.show();
    }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {
            case R.id.button_call_disconnect:
                // Must be set before hangUp, which reads it in its finally block.
                hangUpByButton = true;
                hangUp();
                break;
            case R.id.button_call_toggle_mic:
                // Does nothing before startCall has created the audio track. Disabling the track
                // mutes what is sent without closing the microphone.
                if (audioTrack != null) {
                    if (micEnabled) {
                        micEnabled = false;
                        micToggleButton.setImageResource(R.drawable.ic_mic_off_icon);
                        audioTrack.setEnabled(false);
                    } else {
                        micEnabled = true;
                        micToggleButton.setImageResource(R.drawable.ic_mic_on_icon);
                        audioTrack.setEnabled(true);
                    }
                }

                break;
            case R.id.linBlockUser:
                showBlockDialog();
                break;
            case R.id.button_call_switch_camera:
                // The local preview mirror follows the camera direction, and the peer is told so
                // it can mirror its remote view the same way.
                // Like the mic toggle, it does nothing until startCall has created the capturer.
                if (videoCapturer != null) {
                    frontCamera = !frontCamera;
                    localView.setMirror(frontCamera);
                    signalingClient.sendCameraFlag(frontCamera);
                    ((CameraVideoCapturer) videoCapturer).switchCamera(null);
                }
                break;

        }

    }

    /**
     * Splits a count of seconds into zero-padded hours, minutes and seconds. For example, 3725
     * gives seconds 5, minutes 62, minute 2 and hour 1, which is "01:02:05". Hours are not capped,
     * so 360000 gives "100:00:00".
     */
    public String formatDuration(long second) {
        int seconds = (int) second % 60;
        long minutes = ((second - seconds) / 60);
        long minute = minutes % 60;
        long hour = ((minutes - minute) / 60);
        return String.format(Locale.getDefault(), "%02d", hour) + ":" + String.format(Locale.getDefault(), "%02d", minute) + ":" + String.format(Locale.getDefault(), "%02d", seconds);

    }

    /**
     * Lists four report reasons. The chosen reason is not passed on, so every choice takes the
     * same path.
     */
    public void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Report behaviors");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Nudity");
        arrayAdapter.add("Abusive");
        arrayAdapter.add("Inappropriate Behaviour");
        arrayAdapter.add("Harassment");
        builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // With blockStatus set from the server, the report goes to the server before
                // hanging up; otherwise the call ends at once with the success toast.
                if (Constant.blockStatus) {
                    reportUser();
                } else {
                    hangUp();
                    Toast.makeText(DigiVideoCallActivity.this, getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null)
                    dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }


    /**
     * Saves the duration and remote user id that the next fetchCallDetails request sends, and
     * restores the uncaught exception handler saved in onCreate.
     */
    @Override
    public void onDestroy() {
        Constant.lastCallDuration = formatDuration(callSeconds);
        Constant.lastRemoteUserId = Constant.userId;
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        // After a button hang-up the teardown has already run. For other endings, releaseCall
        // skips any member already set to null.
        if (!hangUpByButton) {
            releaseCall("Destroy");
        }
        super.onDestroy();
    }

    // On stop, not pause: the permission dialog only pauses the activity, and startCall follows it.
    @Override
    public void onStop() {
        releaseCall("Stop");
        super.onStop();
    }

    /**
     * Continues the request made in fetchCallDetails. The call starts only when request code 1
     * returns exactly two grants, camera then audio, and any other result closes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1 && grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            startCall();
        } else {
            finish();
        }
    }

    /**
     * The task runs on the Timer's thread and posts each tick to uiHandler, so callSeconds,
     * frameCounter and the duration text change only on the UI thread.
     */
    public void createCallTimer() {
        callTimerTask = new TimerTask() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callSeconds++;
                        frameCounter++;
                        callDurationText.setText(formatDuration(callSeconds));

                        // Acts on ticks 5, 10, 15 and so on, since the counter goes back to 0 each
                        // time it reaches 5.
                        if (localView != null && frameCounter == 5) {
                            frameCounter = 0;
                            localView.setDrawingCacheEnabled(true);
                            localView.buildDrawingCache();
                        }
                    }
                });
            }
        };
    }

    /**
     * Like the call timer, each tick is posted to a main-thread handler before touching
     * waitingSeconds or the counter text.
     */
    public void createWaitingTimer() {
        waitingTimerTask = new TimerTask() {
            @Override
            public void run() {
                waitingHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Counts down one step per second until it reaches zero, then stops and
                        // calls onWaitingTimeout once.
                        if (waitingSeconds != 0) {
                            waitingSeconds--;
                        } else {
                            cancelWaitingTimer();
                            onWaitingTimeout();
                        }
                        // The counter text shows the value after this tick, e.g. starting from 20
                        // the first tick shows "19", and it shows "00" from the tick that reaches
                        // zero on.
                        waitingCounterText.setText(String.format(Locale.getDefault(), "%02d", waitingSeconds));

                    }
                });
            }
        };
    }

    /**
     * Can be reached from onAnswerReceived on the signaling thread and from onEmojiReceived, so
     * the view changes are posted to the UI thread. A repeated call restarts the count at zero and
     * adds another room listener.
     */
    public void onCallConnected() {
        // Points the proxies the same way as the unswapped layout, so the remote track keeps
        // drawing into the fullscreen view.
        remoteSink.setTarget(localView);
        localSink.setTarget(remoteView);
        runOnUiThread(this::showRemoteVideo);

        // Kept in a field so both teardowns can stop it.
        roomManager = RoomManager.getInstance(getApplicationContext());
        roomManager.addListener(new RoomManager.PeersListener() {
            @Override
            public void onPeersChanged(RoomManager.Peer newPeer, Set<RoomManager.Peer> currentPeers) {
                DigiVideoCallActivity.this.onPeersChanged(newPeer, currentPeers);
            }
        });


        // Any running call timer is cancelled before the new one starts, so two timers never count
        // the same call twice as fast.
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        if (callTimerTask != null) {
            callTimerTask.cancel();
            callTimerTask = null;
        }

        callSeconds = 0;
        callTimer = new Timer();
        createCallTimer();
        callTimer.schedule(callTimerTask, 0, 1000);
    }

    //UI Screen State Functions
    void showWaitingState() {
        // Called from onCreate before the server request, so the overlay and countdown are visible
        // while the call is being set up.
        waitingLayout.setVisibility(View.VISIBLE);
        startWaitingTimer();
    }

    public void startWaitingTimer() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }

        if (waitingTimerTask != null) {
            waitingTimerTask.cancel();
            waitingTimerTask = null;
        }
        // Each wait lasts a value from Constant.randomInRange(20, 30) seconds; the task fires with
        // no delay and then every 1000 ms.
        waitingSeconds = Constant.randomInRange(20, 30);
        waitingTimer = new Timer();
        createWaitingTimer();
        waitingTimer.schedule(waitingTimerTask, 0, 1000);
    }

    /**
     * Cancels and nulls both the Timer and its task, so repeated calls from both teardowns do
     * nothing.
     */
    public void cancelCallTimer() {
        if (callTimer != null) {
            callTimer.cancel();
            callTimer = null;
        }
        if (callTimerTask != null) {
            callTimerTask.cancel();
            callTimerTask = null;
        }
    }

    public void cancelWaitingTimer() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }
        if (waitingTimerTask != null) {
            waitingTimerTask.cancel();
            waitingTimerTask = null;
        }
    }

    /**
     * Tells the server the wait ended for this user, then plays the next demo video whether or not
     * the request succeeds.
     */
    void onWaitingTimeout() {
        ApiClient.getInstance().create(ApiService.class).endWaiting(Constant.userId).enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                playNextVideo();
            }

            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                playNextVideo();
            }
        });
    }

    /**
     * Each blurred bitmap replaces the image, but only the first one after showBlur was set hides
     * the remote view and shows the blur layer. Later bitmaps keep the snapshot current without
     * toggling views.
     */
    @Override
    public void onBlurred(Bitmap bitmap) {
        if (renderEnabled) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    blurImageView.setImageBitmap(bitmap);
                    if (showBlur.get()) {
                        showBlur.set(false);

                        blurImageView.setVisibility(View.VISIBLE);
                        if (remoteView != null)
                            remoteView.setVisibility(View.GONE);

                        blurView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Runs once the server details and permissions are both in place. initRenderers comes first
     * because the codecs and capture helper need its EGL context. For the initiator it ends by
     * trying to start the call; the other side waits for a peer or an offer.
     */
    public void startCall() {
        //EgLBase Config
        initRenderers();

        //ICE Servers Configuration
        if (iceServers == null || iceServers.size() == 0) {
            // Used only when no servers were loaded, so the peer connection still has ICE servers
            // to try.
            iceServers = new ArrayList<>();
            //Fallback Data
            PeerConnection.IceServer peerIceServer = PeerConnection.IceServer.builder("stun:stun.l.google.com:19302").createIceServer();
            iceServers.add(peerIceServer);
            PeerConnection.IceServer peerIceServerTurn = PeerConnection.IceServer.builder("turn:numb.viagenie.ca").setUsername("turn-user@example.com").setPassword("YOUR_TURN_PASSWORD").createIceServer();
            iceServers.add(peerIceServerTurn);
        }
        //Signal Client Event Listener
        signalingClient.setListener(this);

        // The internal tracer enabled here is the one both teardowns stop with
        // stopInternalTracingCapture.
        PeerConnectionFactory.InitializationOptions initializationOptions = PeerConnectionFactory.InitializationOptions.builder(this).setFieldTrials("WebRTC-IntelVP8/Enabled/").setEnableInternalTracer(true).createInitializationOptions();
        PeerConnectionFactory.initialize(initializationOptions);

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        // The two flags enable the Intel VP8 encoder and the H.264 high profile; both codec
        // factories share the EGL context.
        DefaultVideoEncoderFactory defaultVideoEncoderFactory =
                new DefaultVideoEncoderFactory(eglBase.getEglBaseContext(),
                        true, true);
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(eglBase.getEglBaseContext());
        AudioDeviceModule audioDeviceModule = createAudioDeviceModule();
        peerConnectionFactory = PeerConnectionFactory.builder().setOptions(options).setAudioDeviceModule(audioDeviceModule).setVideoEncoderFactory(defaultVideoEncoderFactory).setVideoDecoderFactory(defaultVideoDecoderFactory).createPeerConnectionFactory();
        // The factory holds its own reference to the audio module, so this one is released now.
        audioDeviceModule.release();
        // Uses the Camera1 API; a null result leaves the call without local video capture.
        videoCapturer = createCameraCapturer(new Camera1Enumerator(false));
        audioConstraints = new MediaConstraints();
        videoConstraints = new MediaConstraints();
        // The capture helper and video source are created only for a real capturer; the capturer
        // feeds its frames into the source's observer.
        if (videoCapturer != null) {
            surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", eglBase.getEglBaseContext());
            videoSource = peerConnectionFactory.createVideoSource(videoCapturer.isScreencast());
            videoCapturer.initialize(surfaceTextureHelper, this, videoSource.getCapturerObserver());
        }
        videoTrack = peerConnectionFactory.createVideoTrack("100", videoSource);
        audioSource = peerConnectionFactory.createAudioSource(audioConstraints);
        audioTrack = peerConnectionFactory.createAudioTrack("101", audioSource);
        if (videoCapturer != null) {
            // Requests 1024x720 frames at 30 fps; capture starts only after the tracks exist.
            videoCapturer.startCapture(1024, 720, 30);
        }

        // The local camera track feeds the picture-in-picture view directly, without a proxy, from
        // the start of capture.
        videoTrack.addSink(localView);

        setSwappedFeeds(false);

        this.callStarted = true;

        // Only the initiator tries to start here; tryStartCall still waits for the signaling
        // channel to be ready.
        if (signalingClient.isInitiator)
            this.onPeerJoined();


    }


    /**
     * Picks the next demo video number, stores it, rewrites Constant.demoVideo to that file and
     * opens LocalVideoActivity. Constant.demoVideo must already hold a path, as set by
     * fetchCallDetails.
     */
    void playNextVideo() {
        SharedPreferences sharedPreferences = getSharedPreferences("video_c", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int videoCount = sharedPreferences.getInt("count", 0);
        videoCount++;
        // The number wraps back to 1 once past maxVideoCount, e.g. with a maximum of 3 a stored 3
        // becomes 4 and then 1. With maxVideoCount still 0 it is always 1.
        if (videoCount > maxVideoCount) {
            videoCount = 1;
        }
        String extension;
        // The file name is the part after the last "/", and the extension is the text after its
        // last dot. A name with no dot, or only a leading dot, gets an empty extension.
        String fileName = Constant.demoVideo.substring(Constant.demoVideo.lastIndexOf("/") + 1);
        int dotPos = fileName.lastIndexOf('.');
        if (dotPos > 0) {
            extension = fileName.substring(dotPos + 1);
        } else {
            extension = "";
        }

        // Keeps the directory and extension and swaps the name, e.g. ".../video_2.mp4" becomes
        // ".../video_3.mp4".
        Constant.demoVideo = Constant.demoVideo.replace(fileName, "video_" + videoCount + "." + extension);
        editor.putInt("count", videoCount);
        editor.commit();
        Intent intent = new Intent(this, LocalVideoActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Tears down without the after-call screen, since the demo video replaces it.
        releaseCall("fake");

    }
}
