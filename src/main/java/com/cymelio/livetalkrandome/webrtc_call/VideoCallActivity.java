/*
 * Runs one video call screen: it shows a countdown while asking the server for call details, then
 * builds a WebRTC session from the returned room and ICE servers. fetchCallInfo leads to
 * initWebrtc, which creates the signaling client and PeerClient and starts the session. Signaling
 * callbacks then drive handleSignalingEvent and the SDP and ICE exchange, each moved onto the UI
 * thread. If the countdown reaches zero before onCallConnected cancels it, the screen switches to
 * a local demo video instead. Frames also reach a VisionRenderer that reports face counts and
 * blurred bitmaps, and the class switches between the blurred overlay and the live fullscreen view
 * from those reports.
 */
package com.cymelio.livetalkrandome.webrtc_call;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.renderscript.RenderScript;

import com.applovin.mediation.ads.MaxAdView;
import com.google.android.material.snackbar.Snackbar;
import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.activity.AfterCallActivity;
import com.cymelio.livetalkrandome.activity.LocalVideoActivity;
import com.cymelio.livetalkrandome.retromodel.StunServerModel;
import com.cymelio.livetalkrandome.retromodel.VideoCallUserModel;

import app.ads.ExitAdActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

import org.webrtc.Camera1Enumerator;
import org.webrtc.Camera2Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.FileVideoCapturer;
import org.webrtc.IceCandidate;
import org.webrtc.Logging;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RendererCommon;
import org.webrtc.SessionDescription;
import org.webrtc.StatsReport;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFileRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;

import api.ApiClient;
import api.ApiService;

import util.BlurSession;
import util.CallControl;
import util.CrashHandler;

import vision.BlurImageProcessor;
import vision.MlFrameDetector;
import vision.RenderScriptHolder;
import vision.VisionRenderer;

public class VideoCallActivity extends ExitAdActivity
        implements PeerConnectionEvents.SignalingEvents, PeerClient.CallEvents, CallControl, MlFrameDetector.DetectionListener, BlurImageProcessor.BlurListener {
    /**
     * onCreate checks each of these after the views are set up. If any one is not granted, the
     * activity returns RESULT_CANCELED and finishes before the network request is sent.
     */
    private static final String[] REQUIRED_PERMISSIONS = new String[]{"android.permission.MODIFY_AUDIO_SETTINGS", "android.permission.RECORD_AUDIO", "android.permission.INTERNET"};
    /**
     * Stays true until the first blurred bitmap after a reset has switched the screen to the
     * overlay. onDetected sets it back to true when blur is turned on again.
     */
    public AtomicBoolean overlayPending = new AtomicBoolean(true);
    /**
     * True while the blur processor is enabled. onDetected flips it only on a change between "no
     * face" and "face", so enabling or disabling the processor runs once per change rather than
     * once per frame.
     */
    public AtomicBoolean blurActive = new AtomicBoolean(true);
    public boolean warningShown = false;
    public RelativeLayout blurView = null;
    /**
     * Read from the "faceDetection" preference in onCreate, defaulting to true. It decides whether
     * a VisionRenderer is built at all, and it is cleared for good by showRemoteVideo.
     */
    public boolean faceDetectionEnabled = false;
    Timer waitingTimer, durationTimer;
    TimerTask waitingTimerTask, durationTimerTask;
    String remoteUserId;
    String roomId;
    String user1Name, user2Name;
    ImageView disconnectButton, switchCameraButton, micButton;
    TextView contactNameView;
    TextView durationView;
    TextView waitingCounterView;
    public ImageView blurImageView;
    RelativeLayout waitingMessageLayout;
    LinearLayout adsContainer;
    LinearLayout blockUserLayout;
    LinearLayout buttonsContainer;
    AlertDialog dialog;
    FrameLayout fragmentContainer;
    Intent callIntent;
    public VisionRenderer blurProcessor;
    /**
     * Seconds left on the waiting countdown. It is decremented on the main thread by the task from
     * createWaitingTask.
     */
    long waitingSeconds;
    /**
     * Comes from the server in fetchCallInfo and bounds the demo-video index that openLocalVideo
     * cycles through.
     */
    int videoCount;
    boolean swapped;
    /**
     * Set only by the disconnect button before hanging up, so AfterCallActivity can tell a button
     * hang-up from other endings.
     */
    boolean hangUpByButton = false;
    MaxAdView adView;
    /**
     * These Handlers are created while the activity is constructed on the main thread, so they
     * post to the main looper. The timer threads use them to update views safely.
     */
    final Handler durationHandler = new Handler();
    long callSeconds = 0L;
    final Handler waitingHandler = new Handler();
    /**
     * Carries the self-reposting runnable from scheduleKeepAlive. onDestroy clears every callback
     * on it.
     */
    final Handler keepAliveHandler = new Handler();
    /**
     * Both proxies let renderers be retargeted or detached while WebRTC keeps delivering frames.
     * setSwappedFeeds points them at views, and teardown points them at null.
     */
    private final ProxyVideoSink localProxy = new ProxyVideoSink();
    private final ProxyVideoSink remoteProxy = new ProxyVideoSink();
    /**
     * Extra sinks handed to createPeerConnection: localProxy, plus the optional file renderer and
     * blur processor added in onCreate.
     */
    private final List<VideoSink> videoSinks = new ArrayList<>();
    EglBase eglBase;
    private PeerConnectionEvents signalingClient;
    private PeerClient peerClient;
    private CallControl callControl;
    private SurfaceViewRenderer pipVideoView;
    private SurfaceViewRenderer fullscreenVideoView;
    private boolean micEnabled = true;
    private PeerClient.PeerParams peerConfig;
    /**
     * Set by onCallAccepted and cleared by onRemoteRejected. Teardown reports RESULT_OK only when
     * this is true and no error was shown.
     */
    private boolean callAnswered;
    /**
     * Latches on the first error, so reportError acts once and the final result becomes
     * RESULT_CANCELED.
     */
    private boolean errorShown;
    private PeerConnectionEvents.ConnectionParameters connectionParameters;
    private BlurSession blurSession;
    private VideoFileRenderer fileRenderer;
    private long lastStartTime;
    /**
     * True between onStart and onStop. Teardown also clears it. finishIfNotStarted ends the call
     * only when it is false.
     */
    private boolean inForeground;
    private PeerConnectionEvents.SignalingMessage signalingParams;
    /**
     * Saved in onCreate so onDestroy can put the process-wide handler back after the CrashHandler
     * was installed.
     */
    private Thread.UncaughtExceptionHandler previousHandler;

    /**
     * Camera2 is used only when the device supports it and the intent extra does not turn it off.
     * The extra defaults to true.
     */
    private boolean isCamera2Enabled() {
        return Camera2Enumerator.isSupported(this) && getIntent().getBooleanExtra("com.cymelio.livetalkrandome.CAMERA2", true);
    }

    /**
     * Runs on the UI thread after the call is accepted. It starts stats every 1000 ms and moves
     * the feeds to their unswapped layout. It then posts a runnable that reposts itself every 5000
     * ms until onDestroy removes callbacks from keepAliveHandler. A closed client or a shown error
     * skips all of this.
     */
    private void scheduleKeepAlive() {
        if (peerClient != null && !errorShown) {
            peerClient.startStats(true, 1000);
            setSwappedFeeds(false);
            keepAliveHandler.postDelayed(new Runnable() {
                public void run() {
                    System.out.println("myHandler: here!");
                    keepAliveHandler.postDelayed(this, 5000);
                }
            }, 5000);
        }
    }

    private boolean isCaptureToTexture() {
        return getIntent().getBooleanExtra("com.cymelio.livetalkrandome.CAPTURETOTEXTURE", false);
    }

    /**
     * Tries every front-facing device first and returns the first one whose capturer is created.
     * Only then does it try the remaining devices. It returns null when the list is empty or no
     * capturer could be made.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();

        // First, try to find front facing camera
        Logging.d("VideoCallActivity", "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Logging.d("VideoCallActivity", "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        Logging.d("VideoCallActivity", "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Logging.d("VideoCallActivity", "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    /**
     * The order of choice is a video file named in the intent, then Camera2, then Camera1. Camera2
     * also requires the capture-to-texture extra. Each failure path calls reportError and returns
     * null, so a caller that gets null must handle having no video.
     */
    private VideoCapturer createVideoCapturer() {
        final VideoCapturer videoCapturer;
        String videoFileAsCamera = getIntent().getStringExtra("com.cymelio.livetalkrandome.VIDEO_FILE_AS_CAMERA");
        if (videoFileAsCamera != null) {
            try {
                videoCapturer = new FileVideoCapturer(videoFileAsCamera);
            } catch (IOException e) {
                reportError("Failed to open video file for emulated camera");
                return null;
            }
        } else if (isCamera2Enabled()) {
            if (!isCaptureToTexture()) {
                reportError("camera2_texture_only_error");
                return null;
            }

            Logging.d("VideoCallActivity", "Creating capturer using camera2 API.");
            videoCapturer = createCameraCapturer(new Camera2Enumerator(this));
        } else {
            Logging.d("VideoCallActivity", "Creating capturer using camera1 API.");
            videoCapturer = createCameraCapturer(new Camera1Enumerator(isCaptureToTexture()));
        }
        if (videoCapturer == null) {
            reportError("Failed to open camera");
            return null;
        }
        return videoCapturer;
    }

    /**
     * Clearing faceDetectionEnabled makes onBlurred and onDetected return early, so blur
     * stays off for the rest of this call.
     */
    private void showRemoteVideo() {
        faceDetectionEnabled = false;
        if (null != blurView) {
            blurView.setVisibility(View.INVISIBLE);
        }
        if (null != fullscreenVideoView)
            fullscreenVideoView.setVisibility(View.VISIBLE);
        // The overlay image is hidden 250 ms after the live view becomes visible, not at the same
        // moment.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                blurImageView.setVisibility(View.INVISIBLE);
            }
        }, 250);
        blurProcessor.setEnabled(false);
        // Marking blur mode as inactive stops onDetected from repeating the show step.
        blurActive.set(false);
    }

    /**
     * Tears down the call and always opens AfterCallActivity with the shown duration and the
     * hang-up flag. Every release is null-checked and each field is nulled, so a second teardown
     * (for example from onPause and then onDestroy) skips what is already gone.
     */
    private void finishCall() {
        try {
            stopDurationTimer();
            cancelWaitingTimers();
            inForeground = false;
            // The proxies are detached before any renderer is released, so frames still arriving
            // are dropped in ProxyVideoSink rather than drawn into released views.
            localProxy.setTarget(null);
            remoteProxy.setTarget(null);
            if (signalingClient != null) {
                signalingClient.onPeerClosed();
                signalingClient = null;
            }
            if (pipVideoView != null) {
                pipVideoView.release();
                pipVideoView = null;
            }
            if (fileRenderer != null) {
                fileRenderer.release();
                fileRenderer = null;
            }
            if (fullscreenVideoView != null) {
                fullscreenVideoView.release();
                fullscreenVideoView = null;
            }
            if (peerClient != null) {
                peerClient.close();
                peerClient = null;
            }
            if (blurSession != null) {
                blurSession.release();
                blurSession = null;
            }
            if (null != blurProcessor) {
                blurProcessor.release();
                blurProcessor = null;
            }
            if (null != dialog) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }

            // An answered call with no error counts as success. Rejection, early hang-up or any
            // reported error gives RESULT_CANCELED.
            if (callAnswered && !errorShown) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs in the finally block, so even if a release throws, the user still reaches the
            // after-call screen and this activity still finishes.
            startActivity(new Intent(this, AfterCallActivity.class)
                    .putExtra("callDuration", durationView.getText().toString())
                    .putExtra("isHangUpCallByButton", hangUpByButton)
            );
            finish();
        }
    }

    /**
     * Same teardown as finishCall, but it finishes without opening AfterCallActivity. It also
     * stores the duration and the remote id in Constant, which fetchCallInfo sends with the next
     * request.
     */
    private void cleanupAndFinish(String msg) {
        try {
            stopDurationTimer();
            stopWaitingTimer();
            inForeground = false;

            localProxy.setTarget(null);
            remoteProxy.setTarget(null);

            if (signalingClient != null) {
                signalingClient.onPeerClosed();
                signalingClient = null;
            }
            if (pipVideoView != null) {
                pipVideoView.release();
                pipVideoView = null;
            }
            if (fileRenderer != null) {
                fileRenderer.release();
                fileRenderer = null;
            }
            if (peerClient != null) {
                peerClient.close();
                peerClient = null;
            }
            if (blurSession != null) {
                blurSession.release();
                blurSession = null;
            }
            if (null != blurProcessor) {
                blurProcessor.release();
                blurProcessor = null;
            }

            if (fullscreenVideoView != null) {
                fullscreenVideoView.release();
                fullscreenVideoView = null;
            }
            if (null != dialog) {
                if (dialog.isShowing())
                    dialog.dismiss();
            }
            // Example: with callSeconds 75 this stores "00:01:15".
            Constant.lastCallDuration = formatDuration(callSeconds);
            Constant.lastRemoteUserId = remoteUserId;
            if (callAnswered && !errorShown) {
                setResult(RESULT_OK);
            } else {
                setResult(RESULT_CANCELED);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            finish();
        }
    }

    /**
     * Only ends the call when the activity is not in the foreground. When it is visible, an error
     * sets errorShown but leaves the call running.
     */
    private void finishIfNotStarted(String msg) {
        if (!inForeground)
            finishCall();
    }

    /**
     * Hides the navigation bar. The sticky immersive flag lets a swipe reveal it briefly without
     * leaving immersive mode.
     */
    private static int getSystemUiFlags() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private void onBlockClicked(View view) {
        showBlockUserDialog();
    }

    /**
     * Must run on the UI thread; onConnectedToRoom posts it there. A capturer is made only when
     * peerConfig asks for the camera, and createPeerConnection may receive null when capturer
     * creation fails. The initiator starts the call. The other side applies the offer, answers,
     * and then replays any candidates that arrived with the parameters.
     */
    private void handleSignalingEvent(PeerConnectionEvents.ConnectionParameters params) {
        VideoCapturer videoCapturer = null;
        if (peerConfig != null && peerConfig.useCamera) {
            videoCapturer = createVideoCapturer();
        }
        connectionParameters = params;
        // remoteProxy is passed as the first sink and videoSinks as the list, so frames reach the
        // proxies and any file or blur sinks.
        if (peerClient != null)
            peerClient.createPeerConnection(remoteProxy, videoSinks, videoCapturer, connectionParameters);

        if (connectionParameters != null) {
            // This dereferences peerClient without a null check, so handleSignalingEvent assumes
            // initWebrtc has already created it.
            if (connectionParameters.initiator) {
                peerClient.startCall();
            } else {
                if (params.offerSdp != null) {
                    peerClient.setRemoteDescription(params.offerSdp);
                    peerClient.createAnswer();

                }
                // Candidates are added after the remote description is set, so the connection
                // already has the offer they belong to.
                if (params.pendingCandidates != null) {
                    for (IceCandidate candidate : params.pendingCandidates) {
                        peerClient.addRemoteIceCandidate(candidate);
                    }
                }
            }

        }
    }

    /**
     * Callbacks may come from non-UI threads, so the check and the latch run on the UI thread.
     * Only the first error triggers finishIfNotStarted.
     */
    private void reportError(final String description) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!errorShown) {
                    errorShown = true;
                    finishIfNotStarted(description);
                }
            }
        });
    }

    /**
     * true sends remoteProxy to the fullscreen view and localProxy to the pip; false reverses
     * this. onCreate starts with true, and scheduleKeepAlive switches to false once the call is
     * accepted.
     */
    private void setSwappedFeeds(boolean isSwappedFeeds) {
        Logging.d("VideoCallActivity", "setSwappedFeeds: " + isSwappedFeeds);
        swapped = isSwappedFeeds;
        remoteProxy.setTarget(isSwappedFeeds ? fullscreenVideoView : pipVideoView);
        localProxy.setTarget(isSwappedFeeds ? pipVideoView : fullscreenVideoView);
        // In the unswapped layout with face detection on, the fullscreen view is hidden and the
        // blur overlay shown, so nothing unblurred appears until onDetected reports a face.
        if (!isSwappedFeeds) {
            if (faceDetectionEnabled) {
                if (null != fullscreenVideoView)
                    fullscreenVideoView.setVisibility(View.INVISIBLE);
                blurView.setVisibility(View.VISIBLE);
            }
        }
        // The two views always get opposite mirror settings: the fullscreen view is mirrored only
        // when swapped, and the pip only when not.
        if (fullscreenVideoView != null) {
            fullscreenVideoView.setMirror(isSwappedFeeds);
        }
        if (pipVideoView != null) {
            pipVideoView.setMirror(!isSwappedFeeds);
        }
    }

    /**
     * Returns at once if initWebrtc has not run or teardown has cleared the signaling client.
     * Otherwise it records the start time, sends the prepared room message and creates the
     * BlurSession that onConnectedToRoom later starts.
     */
    private void startSession() {
        if (signalingClient == null)
            return;
        lastStartTime = System.currentTimeMillis();
        signalingClient.onSignalingMessage(signalingParams);
        blurSession = BlurSession.create(this);
    }

    /**
     * Any earlier timer is cancelled first, so restarting never leaves two countdowns running at
     * once.
     */
    public void startWaitingTimer() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }
        if (waitingTimerTask != null) {
            waitingTimerTask.cancel();
            waitingTimerTask = null;
        }

        // The start value comes from Constant.randomInRange called with 30 and 45, so the
        // countdown length changes from call to call.
        this.waitingSeconds = Constant.randomInRange(30,45);
        waitingTimer = new Timer();
        createWaitingTask();
        // Delay 0 with a 1000 ms period, so the first tick runs immediately. A start of 30 shows
        // "29" at once.
        waitingTimer.schedule(waitingTimerTask, 0, 1000);

    }

    public void stopWaitingTimer() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }
        if (waitingTimerTask != null) {
            waitingTimerTask.cancel();
            waitingTimerTask = null;
        }
    }

    public void stopDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        if (durationTimerTask != null) {
            durationTimerTask.cancel();
            durationTimerTask = null;
        }
    }

    @Override
    public void onConnectedToRoom(final PeerConnectionEvents.ConnectionParameters params) {
        if (blurSession != null)
            blurSession.start();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleSignalingEvent(params);
            }
        });
    }

    /**
     * Does the same as stopWaitingTimer. hideWaitingMessage and finishCall use this name.
     */
    public void cancelWaitingTimers() {
        if (waitingTimer != null) {
            waitingTimer.cancel();
            waitingTimer = null;
        }
        if (waitingTimerTask != null) {
            waitingTimerTask.cancel();
            waitingTimerTask = null;
        }
    }

    @Override
    public void onRoomClosed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finishCall();
            }
        });
    }

    @Override
    public void onReady() {

    }

    @Override
    public void onMessage(String message) {

    }

    /**
     * Safe to call from any thread, because the snackbar is built on the UI thread and attached to
     * the call fragment container.
     */
    public void showSnackbar(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Snackbar.make(findViewById(R.id.call_fragment_container),
                                message, Snackbar.LENGTH_SHORT)
                        .show();
            }
        });

    }

    @Override
    public void onCallConnected() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startDurationTimer();

            }
        });

    }

    /**
     * Called when the countdown hits zero. It tells the server waiting has ended and opens the
     * local video whether the request succeeds or fails.
     */
    void requestWaitingEnd() {
        Call<VideoCallUserModel> call = ApiClient.getInstance().create(ApiService.class).endWaiting(remoteUserId);
        call.enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                openLocalVideo();
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                openLocalVideo();
            }
        });
    }

    @Override
    public void onRemoteRejected() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callAnswered = false;
                finishCall();
            }
        });

    }

    @Override
    public void onCallAccepted() {


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callAnswered = true;
                scheduleKeepAlive();
            }
        });

    }

    @Override
    public void onRemoteIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerClient == null) {
                    return;
                }
                peerClient.addRemoteIceCandidate(candidate);
            }
        });
    }

    @Override
    public void onRemoteIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerClient == null) {
                    return;
                }
                peerClient.removeRemoteIceCandidates(candidates);
            }
        });

    }

    @Override
    public void onStatsReport(StatsReport[] statsReports) {
    }

    /**
     * Example: 3725 gives seconds 5, minutes (3725-5)/60 = 62, hours (62-2)/60 = 1, and minutes 62
     * % 60 = 2, which returns "01:02:05".
     */
    public String formatDuration(long duration) {
        // The cast binds before %, so the long is narrowed to int and then reduced modulo 60.
        int seconds = (int) duration % 60;
        long minutes = (duration - seconds) / 60;
        long hours = (minutes - (minutes % 60)) / 60;
        minutes %= 60;
        return String.format(Locale.getDefault(), "%02d", hours) + ":" + String.format(Locale.getDefault(), "%02d", minutes) + ":" + String.format(Locale.getDefault(), "%02d", seconds);
    }

    @Override
    public boolean toggleMic() {
        if (peerClient != null) {
            micEnabled = !micEnabled;
            peerClient.setMicEnabled(micEnabled);
        }
        return micEnabled;
    }

    /**
     * Sends the device id, a fixed tag, and the duration and remote id saved from the previous
     * call. On success it copies the call details into fields and Constant, then calls initWebrtc.
     * A failed request or an empty body ends the call.
     */
    void fetchCallInfo() {
        Call<VideoCallUserModel> call = ApiClient.getInstance().create(ApiService.class).getCallInfo(Constant.getDeviceId(this), "AJ-VideoCall", Constant.lastCallDuration, Constant.lastRemoteUserId);
        call.enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                // Retrofit gives a null body for non-2xx responses, so server errors also take
                // this finishCall path.
                VideoCallUserModel userModel = response.body();
                if (null == userModel) {
                    finishCall();
                    return;
                }
                if (userModel.getApp_call() != 0) {
                    Constant.appCall = userModel.getApp_call();
                }
                remoteUserId = userModel.getUser_id();
                roomId = userModel.getRoom_id();
                user1Name = userModel.getUser1_name();
                videoCount = userModel.getVideo_count();
                Constant.blockStatus = userModel.isBlock_status();
                Constant.demoVideo = userModel.getDemo_video();
                ArrayList<StunServerModel> servers = userModel.getStun_server();
                // The list is replaced for every call rather than appended to. Each server entry
                // becomes one IceServer with its URL, username and password. An empty or null list
                // leaves it empty.
                Constant.iceServers = new LinkedList<>();
                Constant.iceServers.clear();
                if (null != servers && servers.size() > 0) {
                    for (int i = 0; i < servers.size(); i++) {
                        StunServerModel serverModel = servers.get(i);
                        PeerConnection.IceServer iceServer = PeerConnection.IceServer.builder(serverModel.getUrl()).setUsername(serverModel.getUnm()).setPassword(serverModel.getPsw()).createIceServer();
                        Constant.iceServers.add(iceServer);
                    }
                }

                // user2Name keeps its previous value when the server omits it.
                if (userModel.getUser2_name() != null) {
                    user2Name = userModel.getUser2_name();
                }

                initWebrtc();
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                finishCall();
            }
        });
    }

    /**
     * Order matters. startSession needs signalingClient set, and handleSignalingEvent later needs
     * peerClient and its factory, so all are created before the session starts.
     */
    void initWebrtc() {
        signalingClient = new SignalingClient(this);
        signalingParams =
                new PeerConnectionEvents.SignalingMessage(Constant.roomSignalingUrl(), roomId, false);

        peerClient = new PeerClient(getApplicationContext(), eglBase, peerConfig, this);

        PeerConnectionFactory.Options options = new PeerConnectionFactory.Options();
        peerClient.createPeerConnectionFactory(options);
        startSession();
    }

    @Override
    public void onRoomError(String error) {
        reportError(error);
    }

    void hideWaitingMessage() {
        waitingMessageLayout.setVisibility(View.GONE);
        cancelWaitingTimers();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                startSession();
                return;
        }
    }

    @Override
    public void onBackPressed() {
        cleanupAndFinish("onBackPressed");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // onDestroy puts the previous handler back.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        // The handler is installed for the whole process, so it affects every thread until
        // onDestroy restores the previous one.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

        // RenderScript is created once per process and kept in a static holder shared by later
        // calls.
        if (RenderScriptHolder.instance == null) {
            RenderScriptHolder.instance = new RenderScriptHolder();
            RenderScriptHolder.renderScript = RenderScript.create(getApplicationContext());
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().getDecorView().setSystemUiVisibility(getSystemUiFlags());
        // FLAG_SECURE blocks screenshots and display on non-secure screens for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(R.layout.activity_call);
        callAnswered = false;
        connectionParameters = null;
        blurImageView = findViewById(R.id.blur_image_view);
        blurView = findViewById(R.id.blur_view);
        // If the preference is missing, detection defaults to on.
        faceDetectionEnabled = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("faceDetection", true);
        bindViews();

        // localProxy is always in the sink list. File and blur sinks are added below only when
        // enabled.
        videoSinks.add(localProxy);

        callIntent = getIntent();
        eglBase = EglBase.create();

        if (pipVideoView != null) {
            pipVideoView.init(eglBase.getEglBaseContext(), null);
        }
        pipVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);

        String saveRemoteVideoToFile = callIntent.getStringExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE");

        // Create video renderers.

        if (saveRemoteVideoToFile != null) {
            // Width and height default to 0 when not given. A failure to open the output file
            // throws and crashes onCreate instead of continuing without recording.
            int videoOutWidth = callIntent.getIntExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
            int videoOutHeight = callIntent.getIntExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
            try {
                fileRenderer = new VideoFileRenderer(saveRemoteVideoToFile, videoOutWidth, videoOutHeight, eglBase.getEglBaseContext());
                videoSinks.add(fileRenderer);
            } catch (IOException e) {
                throw new RuntimeException("Failed to open video file for output: " + saveRemoteVideoToFile, e);
            }
        }
        blurImageView.setVisibility(View.INVISIBLE);
        // The blur processor exists only when detection is on. It receives frames as a sink, and
        // this activity is passed as both its detection listener and its blur listener.
        if (faceDetectionEnabled) {
            blurProcessor = new VisionRenderer(
                    eglBase.getEglBaseContext()
                    , this, 1L, this, 0L, getApplicationContext());
            videoSinks.add(blurProcessor);
        }

        if (fullscreenVideoView != null) {
            fullscreenVideoView.init(eglBase.getEglBaseContext(), null);
        }
        fullscreenVideoView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);

        // The pip surface is drawn over the fullscreen surface so it stays visible in the corner.
        pipVideoView.setZOrderMediaOverlay(true);
        pipVideoView.setEnableHardwareScaler(true /* enabled */);
        fullscreenVideoView.setEnableHardwareScaler(false /* enabled */);
        // Start with local feed in fullscreen and swap it to the pip when the call is connected.
        setSwappedFeeds(true /* isSwappedFeeds */);

        // Check for mandatory permissions.
        for (String permission : REQUIRED_PERMISSIONS) {
            // Any one missing permission stops setup here, before buttons are wired or the network
            // request is sent.
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                setResult(RESULT_CANCELED);
                finish();
                return;
            }
        }


        // Get Intent parameters.
        int videoWidth = callIntent.getIntExtra("com.cymelio.livetalkrandome.VIDEO_WIDTH", 0);
        int videoHeight = callIntent.getIntExtra("com.cymelio.livetalkrandome.VIDEO_HEIGHT", 0);

        // Missing numeric extras default to 0 and missing booleans to false, except the hardware
        // codec extra, which defaults to true.
        peerConfig = new PeerClient.PeerParams(
                true, videoWidth, videoHeight, callIntent.getIntExtra("com.cymelio.livetalkrandome.VIDEO_FPS", 0),
                callIntent.getIntExtra("com.cymelio.livetalkrandome.VIDEO_BITRATE", 0), callIntent.getStringExtra("com.cymelio.livetalkrandome.VIDEOCODEC"), callIntent.getBooleanExtra("com.cymelio.livetalkrandome.HWCODEC", true),
                callIntent.getBooleanExtra("com.cymelio.livetalkrandome.FLEXFEC", false), callIntent.getIntExtra("com.cymelio.livetalkrandome.AUDIO_BITRATE", 0),
                callIntent.getStringExtra("com.cymelio.livetalkrandome.AUDIOCODEC"), callIntent.getBooleanExtra("com.cymelio.livetalkrandome.NOAUDIOPROCESSING", false),
                false, false,
                callIntent.getBooleanExtra("com.cymelio.livetalkrandome.OPENSLES", false), callIntent.getBooleanExtra("com.cymelio.livetalkrandome.DISABLE_BUILT_IN_AEC", false)
                , callIntent.getBooleanExtra("com.cymelio.livetalkrandome.DISABLE_BUILT_IN_NS", false)
                , callIntent.getBooleanExtra("com.cymelio.livetalkrandome.DISABLE_WEBRTC_GAIN_CONTROL", false));

        int runTimeMs = callIntent.getIntExtra("com.cymelio.livetalkrandome.RUNTIME", 0);

        // The button handlers go through callControl, which bindViews sets to this activity. The
        // flag is set before hangUp so finishCall passes it on.
        disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUpByButton = true;
                callControl.hangUp();
            }
        });
        switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callControl.switchCamera();
            }
        });
        micButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callControl.toggleMic()) {
                    micButton.setImageResource(R.drawable.ic_mic_on_icon);
                } else {
                    micButton.setImageResource(R.drawable.ic_mic_off_icon);
                }
            }
        });

        // Block opens a confirm dialog that leads to the report dialog.
        blockUserLayout.setOnClickListener(this::onBlockClicked);
        loadNativeAd(adsContainer);
        // The countdown starts before the call-info request, so it runs during the network wait.
        showWaitingMessage();
        fetchCallInfo();
    }

    /**
     * The task runs on a Timer thread and only posts work to waitingHandler, so waitingSeconds and
     * the counter view are changed on the main thread only.
     */
    public void createWaitingTask() {

        waitingTimerTask = new TimerTask() {
            @Override
            public void run() {
                waitingHandler.post(new Runnable() {
                    public void run() {
                        // From 1 the tick shows "00". The next tick finds 0, cancels the timers
                        // and asks the server to end waiting, then shows "00" again.
                        if (waitingSeconds != 0) {
                            waitingSeconds = waitingSeconds - 1;
                        } else {
                            cancelWaitingTimers();
                            requestWaitingEnd();
                        }
                        waitingCounterView.setText(String.format(Locale.getDefault(), "%02d", waitingSeconds));
                    }
                });
            }
        };
    }

    /**
     * Each tick adds one second and redraws the duration on the main thread through
     * durationHandler.
     */
    public void createDurationTask() {

        durationTimerTask = new TimerTask() {
            @Override
            public void run() {
                durationHandler.post(new Runnable() {
                    public void run() {
                        ++callSeconds;
                        durationView.setText(formatDuration(callSeconds));
                    }
                });
            }
        };
    }

    /**
     * Resets the clock to zero on every connect, hides the waiting message, and shows the
     * block-user control that is only useful during a live call.
     */
    public void startDurationTimer() {
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer = null;
        }
        if (durationTimerTask != null) {
            durationTimerTask.cancel();
            durationTimerTask = null;
        }
        hideWaitingMessage();
        blockUserLayout.setVisibility(View.VISIBLE);
        callSeconds = 0;
        durationTimer = new Timer();
        createDurationTask();
        durationTimer.schedule(durationTimerTask, 0, 1000);
    }

    /**
     * The dialog appears only once the call is answered. The confirm button checks again, in case
     * the call ended while the dialog was open.
     */
    public void blurEffectRemoveDialog(View view) {
        if (callAnswered) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Blur effect");
            builder.setMessage("Are you sure to remove blur effect?");
            builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (callAnswered)
                        cancelButtonBlur(null);
                    else
                        if (dialog != null) dialog.dismiss();
                }
            });
            builder.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (dialog != null) dialog.dismiss();
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (dialog != null) dialog.dismiss();
                }
            });
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Turns blur off for the rest of this call only; the stored preference is not changed.
     */
    public void cancelButtonBlur(View view) {
        showRemoteVideo();
        showSnackbar("Blur effect removed for this call only.");
    }

    @Override
    public void onBlurred(Bitmap bitmap) {
        if (!faceDetectionEnabled) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                blurImageView.setImageBitmap(bitmap);
                if (overlayPending.get()) {
                    overlayPending.set(false);
                    blurImageView.setVisibility(View.VISIBLE);
                    if (null != fullscreenVideoView)
                        fullscreenVideoView.setVisibility(View.GONE);
                    blurView.setVisibility(View.VISIBLE);
                }
            }
        });


    }

    @Override
    public void onDetected(int count) {
        if (!faceDetectionEnabled) {
            return;
        }
        if (count <= 0) {
            if (!warningShown) {
                warningShown = true;
                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });
            }
            // Re-enabling blur does not touch the views here; onBlurred switches them once a
            // blurred bitmap is ready.
            if (!blurActive.get()) {
                blurProcessor.setEnabled(true);
                blurActive.set(true);
                overlayPending.set(true);
            }
        } else {
            // Disabling blur and marking it inactive happen on the detector thread, and the view
            // changes are posted to the UI thread.
            if (blurActive.get()) {
                blurProcessor.setEnabled(false);
                blurActive.set(false);
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (null != fullscreenVideoView)
                            fullscreenVideoView.setVisibility(View.VISIBLE);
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

    @Override
    public void onDestroy() {
        Constant.lastCallDuration = formatDuration(callSeconds);
        Constant.lastRemoteUserId = remoteUserId;
        // The previous handler is restored first, so errors during teardown go to it.
        Thread.setDefaultUncaughtExceptionHandler(previousHandler);
        cleanupAndFinish("onDestroy");
        // Stops the five-second keep-alive runnable, which would otherwise keep reposting after
        // the activity is gone.
        keepAliveHandler.removeCallbacksAndMessages(null);
        if (null != eglBase) {
            eglBase.release();
        }
        inForeground = false;
        if (null != adView) {
            adView.destroy();
        }
        super.onDestroy();

    }

    @Override
    public void onIceCandidate(final IceCandidate candidate) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signalingClient != null) {
                    signalingClient.onIceCandidate(candidate);
                }
            }
        });
    }

    @Override
    public void onIceCandidatesRemoved(final IceCandidate[] candidates) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signalingClient != null) {
                    signalingClient.onIceCandidatesRemoved(candidates);

                }
            }
        });
    }

    @Override
    public void onPause() {
        cleanupAndFinish("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != peerClient)
            peerClient.resumeVideo();


    }

    @Override
    public void onStart() {
        super.onStart();
        inForeground = true;
        if (null != peerClient)
            peerClient.resumeVideo();

    }

    @Override
    public void onStop() {
        super.onStop();
        inForeground = false;
        if (null != peerClient)
            peerClient.pauseVideo();
    }

    @Override
    public void onIdle() {

    }

    /**
     * Every listed reason takes the same path, since the chosen index is not used. With
     * Constant.blockStatus set, the user is reported to the server. Otherwise the call ends at
     * once with a success toast.
     */
    public void showReportDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(VideoCallActivity.this);
        builderSingle.setTitle("Report behaviors");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(VideoCallActivity.this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Nudity");
        arrayAdapter.add("Abusive");
        arrayAdapter.add("Inappropriate Behaviour");
        arrayAdapter.add("Harassment");
        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }

        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                if (Constant.blockStatus) {
                    reportUser();
                    return;
                }
                hangUp();
                Toast.makeText(VideoCallActivity.this, getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();

            }

        });
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                if (dialog != null) dialog.dismiss();
            }
        });
        // Stored in the shared dialog field so teardown can dismiss it if it is still showing.
        dialog = builderSingle.create();
        dialog.show();
    }

    /**
     * Hangs up and shows the same toast whether the report request succeeds or fails.
     */
    void reportUser() {
        Call<VideoCallUserModel> call = ApiClient.getInstance().create(ApiService.class).reportUser(remoteUserId, Constant.getDeviceId(this));
        call.enqueue(new Callback<VideoCallUserModel>() {
            @Override
            public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                hangUp();
                Toast.makeText(VideoCallActivity.this, "This user will be reported", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(Call<VideoCallUserModel> call, Throwable t) {
                hangUp();
                Toast.makeText(VideoCallActivity.this, "This user will be reported", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onLocalDescription(final SessionDescription sdp) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (signalingClient != null && connectionParameters != null) {
                    if (connectionParameters.initiator) {
                        signalingClient.onLocalDescription(sdp);
                    } else {
                        signalingClient.onLocalDescription(sdp);
                    }
                }
                if (peerConfig != null && peerConfig.videoMaxBitrate > 0 && peerClient != null) {
                    peerClient.setVideoMaxBitrate(peerConfig.videoMaxBitrate);
                }
            }
        });
    }

    @Override
    public void onRemoteDescriptionReady(final SessionDescription sdp) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (peerClient == null) {
                    return;
                }
                peerClient.setRemoteDescription(sdp);
                if (connectionParameters != null && !connectionParameters.initiator) {
                    peerClient.createAnswer();
                }
            }
        });
    }

    @Override
    public void onErrorMessage(String error) {
        reportError(error);
    }

    /**
     * "Yes" closes this dialog and opens the report dialog. "No" just closes it.
     */
    void showBlockUserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.block_user_title));
        builder.setMessage(getResources().getString(R.string.block_user_message));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showReportDialog();


            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Looks up views from activity_call and makes this activity its own CallControl. Both video
     * surfaces are marked secure.
     */
    void bindViews() {
        pipVideoView = findViewById(R.id.pip_video_view);
        fullscreenVideoView = findViewById(R.id.fullscreen_video_view);
        disconnectButton = findViewById(R.id.button_call_disconnect);
        switchCameraButton = findViewById(R.id.button_call_switch_camera);
        micButton = findViewById(R.id.button_call_toggle_mic);
        buttonsContainer = findViewById(R.id.buttons_call_container);
        fragmentContainer = findViewById(R.id.call_fragment_container);
        contactNameView = findViewById(R.id.contact_name_call);
        durationView = findViewById(R.id.txtCallduration);
        waitingMessageLayout = findViewById(R.id.relWaitingMessage);
        adsContainer = findViewById(R.id.linearAdsNative);
        waitingCounterView = findViewById(R.id.txtWaitingTimeCounter);
        blockUserLayout = findViewById(R.id.linBlockUser);
        callControl = this;
        if (null != fullscreenVideoView) {
            // Secure surfaces are left out of screenshots and screen capture, in line with
            // FLAG_SECURE on the window.
            fullscreenVideoView.setSecure(true);
        }
        if (null != pipVideoView) {
            pipVideoView.setSecure(true);
        }
    }

    void showWaitingMessage() {
        // Shows the waiting panel and restarts the countdown.
        waitingMessageLayout.setVisibility(View.VISIBLE);
        startWaitingTimer();
    }

    @Override
    public void hangUp() {
        finishCall();

    }

    /**
     * Picks the next demo clip index, stores it, rewrites the last path part of Constant.demoVideo
     * and opens LocalVideoActivity. Example: stored 3 with videoCount 3 gives 4 > 3, so it wraps
     * to 1, and ".../clip.mp4" becomes ".../video_1.mp4". With videoCount 0 the index is always 1.
     */
    void openLocalVideo() {
        SharedPreferences preferences = getSharedPreferences("video_c", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        int count = preferences.getInt("count", 0) + 1;
        if (count > videoCount) {
            count = 1;
        }
        String fileName = Constant.demoVideo;
        // Keeps only the part after the last slash. The extension is the text after its last dot;
        // a name with no dot, or one that starts with a dot, gets an empty extension.
        fileName = fileName.substring(fileName.lastIndexOf("/") + 1);
        int dotPos = fileName.lastIndexOf('.');
        String extension = (dotPos > 0) ? fileName.substring(dotPos + 1) : "";
        Constant.demoVideo = Constant.demoVideo.replace(fileName, "video_" + count + "." + extension);
        editor.putInt("count", count);
        editor.commit();
        Intent intent = new Intent(this, LocalVideoActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        // Ends this screen without opening AfterCallActivity, since LocalVideoActivity has just
        // been started.
        cleanupAndFinish("fake");
    }

    @Override
    public void switchCamera() {
        if (peerClient != null) {
            peerClient.switchCamera();
        }
    }

    /**
     * Lets a renderer be swapped or removed while WebRTC keeps sending frames. With no target set,
     * frames are dropped and logged.
     */
    private static class ProxyVideoSink implements VideoSink {
        private VideoSink target;

        @Override
        synchronized public void onFrame(VideoFrame frame) {
            if (target == null) {
                Logging.d("VideoCallActivity", "Dropping frame in proxy because target is null.");
                frame.getBuffer();
                return;
            }
            target.onFrame(frame);
        }

        synchronized public void setTarget(VideoSink target) {
            this.target = target;
        }
    }
}
