/*
 * Runs a call-style screen that plays one video from Constant.demoVideo, with a camera preview, a
 * seconds counter, and mic, hang-up, camera-switch and block/report controls. onCreate builds
 * everything in a fixed order: window flags, views and click handlers, an ExoPlayer with a custom
 * decoder order, and then the timer. Playback end, playback error, hang-up and any report choice
 * all lead into openAfterCallActivity, which passes the displayed duration text to
 * AfterCallActivity and finishes this activity. The timer, the last dialog, the camera and the
 * player are the shared state that onDestroy tears down. On API 23 and below, onPause releases the
 * player earlier.
 */
package com.cymelio.livetalkrandome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.mediacodec.MediaCodecInfo;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraView;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSource;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.video.VideoSize;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.ads.ExitAdActivity;

import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;

/**
 * Plays the video at Constant.demoVideo inside a call-style screen, with a running duration counter
 * and a report/block flow. Every exit path goes through openAfterCallActivity.
 */
public class LocalVideoActivity extends ExitAdActivity {

    ImageView micToggleButton;
    ImageView disconnectButton;
    ImageView switchCameraButton;
    StyledPlayerView playerView;
    DataSource.Factory dataSourceFactory;
    ExoPlayer player;
    TextView callDurationText;
    /**
     * Created fresh by startCallTimer and nulled by stopCallTimer, because a cancelled Timer
     * cannot schedule again.
     */
    Timer callTimer;
    LinearLayout blockUserLayout;

    /**
     * Rebuilt on every start, because a TimerTask can be scheduled only once.
     */
    TimerTask callTimerTask;
    boolean micMuted = false;
    /**
     * Created while the activity is constructed on the main thread, so it binds to the main looper
     * and runs posted work where views may be touched.
     */
    final Handler uiHandler = new Handler();
    /**
     * Elapsed whole seconds, counted only by timer ticks and not from the player position.
     */
    long callSeconds = 0;
    /**
     * Holds whichever dialog was shown last. showBlockUserDialog and showReportDialog each
     * overwrite it, so onDestroy can cancel only the current one.
     */
    AlertDialog dialog;
    private CameraView cameraView;

    /**
     * Wraps dataSourceFactory, so onCreate must set that field before calling this. The player
     * view is registered as the provider of views for ad overlays.
     */
    private MediaSource.Factory createMediaSourceFactory() {
        return new DefaultMediaSourceFactory(dataSourceFactory).setAdViewProvider(playerView);
    }
    private void switchCamera() {
        // Ignored while a picture or video capture is running. toggleFacing returns the new
        // facing, and neither branch does anything with it.
        if (cameraView.isTakingPicture() || cameraView.isTakingVideo()) return;
        switch (cameraView.toggleFacing()) {
            case BACK:
                break;
            case FRONT:
                break;
        }
    }

    /**
     * The single exit route. It passes the duration exactly as shown on screen, e.g. "00:01:05",
     * and always sets isHangUpCallByButton to false, even from the hang-up button. finish() keeps
     * this screen out of the back stack, so Back from AfterCallActivity does not return here.
     */
    void openAfterCallActivity() {
        Intent intent = new Intent(this, AfterCallActivity.class);
        intent.putExtra("callDuration", callDurationText.getText().toString());
        intent.putExtra("isHangUpCallByButton", false);
        startActivity(intent);
        finish();
    }


    /**
     * Splits a second count into hours, minutes and seconds and pads each to at least two digits.
     * For 3725: s = 5, tmp = 62, m = 2, h = 1, giving "01:02:05". Hours are not wrapped, so 360000
     * seconds prints as "100:00:00". Digits follow the default locale.
     */
    public String formatDuration(long seconds) {
        int s = (int) seconds % 60;
        long tmp = (seconds - s) / 60;
        long m = tmp % 60;
        long h = (tmp - m) / 60;
        return new StringBuilder()
                .append(String.format(Locale.getDefault(), "%02d", h))
                .append(":")
                .append(String.format(Locale.getDefault(), "%02d", m))
                .append(":")
                .append(String.format(Locale.getDefault(), "%02d", s))
                .toString();
    }

    public void createCallTimerTask() {
        this.callTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer calls run on its own background thread, so the increment and the text
                // update are posted to uiHandler to run on the main thread. callSeconds changes
                // only inside this posted runnable.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callSeconds = callSeconds + 1;
                        callDurationText.setText(formatDuration(callSeconds));
                    }
                });
            }
        };
    }

    /**
     * Choosing any of the four reasons shows the same toast and ends the screen, and the chosen
     * index is never read. Cancel just closes the dialog, and the call goes on.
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
                Toast.makeText(LocalVideoActivity.this, LocalVideoActivity.this.getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
                LocalVideoActivity.this.openAfterCallActivity();
            }
        });

        // Back or an outside tap cancels the dialog, and this listener dismisses it, guarding
        // against a null dialog argument.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Confirming leads into the report dialog instead of blocking anything here, and declining
     * just closes.
     */
    void showBlockUserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.block_user_title));
        builder.setMessage(getResources().getString(R.string.block_user_message));

        builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showReportDialog();
            }
        });

        builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();

    }


    /**
     * Resets the count, then schedules the new task with no delay and a 1000 ms period. The first
     * tick therefore runs at once, and the label shows 00:00:01 right away.
     */
    public void startCallTimer() {
        this.callSeconds = 0;
        this.callTimer = new Timer();
        createCallTimerTask();
        this.callTimer.schedule(this.callTimerTask, 0, 1000);
    }

    /**
     * Cancel stops further scheduling, but a tick already posted to uiHandler may still run once.
     * Nulling the field makes later calls no-ops, so onDestroy can call this even when onCreate
     * returned early.
     */
    public void stopCallTimer() {
        if (this.callTimer != null) {
            this.callTimer.cancel();
            this.callTimer = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_SECURE keeps the window out of screenshots and non-secure displays.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // Must be set before the player is built, because createMediaSourceFactory wraps it.
        dataSourceFactory = new DefaultDataSource.Factory(this);
        setContentView(R.layout.local_video_activity);

        // With no video URL, the activity finishes before any view, camera, player or timer
        // exists. The null checks in onDestroy cover this path.
        if (Constant.demoVideo == null || Constant.demoVideo.equals("")) {
            finish();
            return;
        }


        // Turns on verbose camera logging. Binding CameraView to this lifecycle lets it open and
        // close the camera along with the activity.
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);
        cameraView = findViewById(R.id.camera);
        cameraView.setLifecycleOwner(this);

        this.callDurationText = findViewById(R.id.txtCallduration);
        blockUserLayout = findViewById(R.id.linBlockUser);
        this.micToggleButton = findViewById(R.id.button_call_toggle_mic);
        this.disconnectButton = findViewById(R.id.button_call_disconnect);
        this.switchCameraButton = findViewById(R.id.button_call_switch_camera);


        // Writes the full video URL to the log at error level.
        Log.e("VideoURL", Constant.demoVideo);
        this.micToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only flips micMuted and swaps the icon. This handler makes no player or audio
                // call.
                if (LocalVideoActivity.this.micMuted) {
                    LocalVideoActivity.this.micMuted = false;
                    LocalVideoActivity.this.micToggleButton.setImageResource(R.drawable.ic_mic_on_icon);
                } else {
                    LocalVideoActivity.this.micMuted = true;
                    LocalVideoActivity.this.micToggleButton.setImageResource(R.drawable.ic_mic_off_icon);
                }
            }
        });
        this.disconnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAfterCallActivity();
            }
        });
        this.switchCameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchCamera();
            }
        });
        blockUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlockUserDialog();
            }
        });


        // Prefers extension renderers over platform ones where both exist. It also installs a
        // decoder selector that otherwise defers to the default list.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this.getApplicationContext()).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER).setMediaCodecSelector(new MediaCodecSelector() {
            @Override
            public List<MediaCodecInfo> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws MediaCodecUtil.DecoderQueryException {
                // For H.264 only, the default decoder list is copied and reversed, so the decoder
                // the default selector ranks last is tried first. Copying leaves the returned
                // default list unchanged. Other MIME types keep the default order.
                List<MediaCodecInfo> decoderInfos = MediaCodecSelector.DEFAULT.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                // Reverse the decoder order for H.264 video
                if ("video/avc".equals(mimeType)) {
                    List<MediaCodecInfo> reorderedDecoderInfos = new ArrayList<>(decoderInfos);
                    Collections.reverse(reorderedDecoderInfos);
                    return reorderedDecoderInfos;
                }
                return decoderInfos;
            }
        });
       // The media source factory is built from dataSourceFactory here. The item actually played
       // is set below as a ready-made source, so it does not go through this factory.
       this.player = new ExoPlayer.Builder(this)
                .setRenderersFactory(renderersFactory)
                .setMediaSourceFactory(createMediaSourceFactory())
               .setTrackSelector(new DefaultTrackSelector(this))
                .build();

        this.playerView = findViewById(R.id.video_view);
        this.playerView.requestFocus();


        this.playerView.setPlayer(this.player);
        // Passing true lets the player manage audio focus, pausing or ducking when another app
        // takes focus.
        this.player.setAudioAttributes(AudioAttributes.DEFAULT, true);

        // Builds a progressive source with a fresh DefaultDataSource.Factory from the raw
        // Constant.demoVideo string. The URI can use any scheme DefaultDataSource handles, such as
        // http(s), file or content.
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(new DefaultDataSource.Factory(this)).createMediaSource(MediaItem.fromUri(Uri.parse(Constant.demoVideo)));
        this.player.setMediaSource(videoSource);
        // prepare starts loading, and playWhenReady starts playback as soon as enough is buffered.
        this.player.prepare();
        this.player.setPlayWhenReady(true);

        // Registered after prepare. Almost every override just forwards to the interface default;
        // only the error and ended-state callbacks act.
        this.player.addListener(new Player.Listener() {
            @Override
            public void onIsLoadingChanged(boolean isLoading) {
                Player.Listener.super.onIsLoadingChanged(isLoading);
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
                Player.Listener.super.onRepeatModeChanged(repeatMode);
            }

            @Override
            public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
                Player.Listener.super.onAudioAttributesChanged(audioAttributes);
            }

            @Override
            public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
                Player.Listener.super.onPositionDiscontinuity(oldPosition, newPosition, reason);
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                Player.Listener.super.onPlayerError(error);
                // Any playback error ends the screen the same way hang-up does.
                openAfterCallActivity();
            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
                Player.Listener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
            }

            @Override
            public void onPlayerErrorChanged(PlaybackException error) {
                Player.Listener.super.onPlayerErrorChanged(error);
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // Only STATE_ENDED acts, and buffering, ready and idle changes are ignored. The
                // screen therefore closes when the video finishes.
                if (playbackState == Player.STATE_ENDED) {
                    openAfterCallActivity();
                }
            }

            @Override
            public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
                Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
            }

            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {
                Player.Listener.super.onTimelineChanged(timeline, reason);
            }

            @Override
            public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
                Player.Listener.super.onTrackSelectionParametersChanged(parameters);
            }

            @Override
            public void onDeviceVolumeChanged(int volume, boolean muted) {
                Player.Listener.super.onDeviceVolumeChanged(volume, muted);
            }

            @Override
            public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
                Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
            }

            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                Player.Listener.super.onIsPlayingChanged(isPlaying);
            }

            @Override
            public void onTracksChanged(Tracks tracks) {
                Player.Listener.super.onTracksChanged(tracks);
            }

            @Override
            public void onRenderedFirstFrame() {
                Player.Listener.super.onRenderedFirstFrame();
            }

            @Override
            public void onMetadata(Metadata metadata) {
                Player.Listener.super.onMetadata(metadata);
            }

            @Override
            public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
                Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
            }

            @Override
            public void onAvailableCommandsChanged(Player.Commands availableCommands) {
                Player.Listener.super.onAvailableCommandsChanged(availableCommands);
            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
            }

            @Override
            public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
                Player.Listener.super.onDeviceInfoChanged(deviceInfo);
            }

            @Override
            public void onSurfaceSizeChanged(int width, int height) {
                Player.Listener.super.onSurfaceSizeChanged(width, height);
            }

            @Override
            public void onVideoSizeChanged(VideoSize videoSize) {
                Player.Listener.super.onVideoSizeChanged(videoSize);
            }

            @Override
            public void onMediaItemTransition(MediaItem mediaItem, int reason) {
                Player.Listener.super.onMediaItemTransition(mediaItem, reason);
            }

            @Override
            public void onEvents(Player player, Player.Events events) {
                Player.Listener.super.onEvents(player, events);
            }

            @Override
            public void onLoadingChanged(boolean isLoading) {
                Player.Listener.super.onLoadingChanged(isLoading);
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
                Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
            }

            @Override
            public void onCues(List<Cue> cues) {
                Player.Listener.super.onCues(cues);
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
            }

            @Override
            public void onCues(CueGroup cueGroup) {
                Player.Listener.super.onCues(cueGroup);
            }

            @Override
            public void onAudioSessionIdChanged(int audioSessionId) {
                Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
            }
        });


        // The counter starts here whether or not playback has begun, so it can run ahead of a
        // video that is still buffering.
        this.startCallTimer();
    }

    @Override
    public void onDestroy() {
        // Cancelling a dialog that is still visible avoids leaking its window once the activity
        // goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        if (cameraView != null) {
            cameraView.destroy();
        }

        this.stopCallTimer();
        super.onDestroy();
        if (this.playerView != null) {
            // requireNonNull throws if the player view has no ad view group. Otherwise, any ad
            // views left in it are removed.
            Objects.requireNonNull(this.playerView.getAdViewGroup()).removeAllViews();
        }
        // Still non-null only if onPause has not released it already. Stop and release free the
        // player's resources, and nulling marks it as gone.
        if (player != null) {
            this.player.stop();
            this.player.release();
            this.player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On this branch the player is released here and cleared, so onDestroy skips it. On other
        // branches release happens only in onDestroy.
        if (Util.SDK_INT <= 23) {
            if (this.playerView != null) {
                this.playerView.onPause();
            }
            // The player is built only in onCreate, so after this release the field stays null for
            // the rest of this instance.
            if (this.player != null) {
                this.player.stop();
                this.player.release();
                this.player = null;
            }
        }
    }
}
