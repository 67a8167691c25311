package com.cymelio.livetalkrandome.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import c3.q_2;
import c3.u_2;
import c3.z_2;

import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.otaliastudios.cameraview.CameraView;

import g4.l_2;
import g4.t_2;

import i2.g3_2;
import i2.g4_2;
import i2.j2_2;
import i2.j3_2;
import i2.k3_2;
import i2.l4_2;
import i2.m_2;
import i2.o_2;
import i2.s_2;
import i2.z1_2;

import i4.z0_2;

import j4.e0_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import app.ads.ExitAdActivity;

import n3.f0_2;
import n3.h_2;

/**
 * Plays the video at Constant.videoUrl inside a call-style screen, with a running duration counter
 * and a report/block flow. Every exit path goes through openAfterCallActivity.
 */
public class LocalVideoActivity extends ExitAdActivity {

    ImageView micToggleButton;
    ImageView disconnectButton;
    ImageView switchCameraButton;
    StyledPlayerView playerView;
    l_2.a_2 dataSourceFactory;
    s_2 player;
    TextView callDurationText;
    Timer callTimer;
    LinearLayout blockUserLayout;

    TimerTask callTimerTask;
    boolean micMuted = false;
    /**
     * Created during construction on the main thread, so posts from the Timer thread run on the UI
     * thread.
     */
    final Handler uiHandler = new Handler();
    /**
     * Only touched inside runnables posted to uiHandler, so reads and writes stay on the main
     * thread.
     */
    long callSeconds = 0;
    AlertDialog dialog;
    private CameraView cameraView;

    private n3.s_2.a_2 createMediaSourceFactory() {
        n3.s_2.a_2 s_2Aa = new h_2(dataSourceFactory).a(playerView);
        return s_2Aa;
    }
    private void switchCamera() {
        if (cameraView.A() || cameraView.B()) return;
        switch (cameraView.K()) {
            case BACK:
                break;
            case FRONT:
                break;
        }
    }

    /**
     * Passes the duration as the text currently shown, so the next screen gets exactly what the
     * user saw. finish() keeps Back from returning to this screen.
     */
    void openAfterCallActivity() {
        Intent intent = new Intent(this, AfterCallActivity.class);
        intent.putExtra("callDuration", callDurationText.getText().toString());
        intent.putExtra("isHangUpCallByButton", false);
        startActivity(intent);
        finish();
    }


    /**
     * Splits whole seconds into zero-padded h:m:s. Example: 3725 gives s=5, tmp=62, m=2, h=1, so
     * "01:02:05". Hours do not wrap, so 100 hours or more prints three digits. Digits follow the
     * default locale.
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

    /**
     * A TimerTask cannot be scheduled twice, so startCallTimer builds a fresh one each time.
     */
    public void createCallTimerTask() {
        this.callTimerTask = new TimerTask() {
            @Override
            public void run() {
                // The Timer runs on its own thread. The counter and the TextView are updated via
                // the main-thread handler instead.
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

    public void showReportDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Report behaviors");
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add("Nudity");
        arrayAdapter.add("Abusive");
        arrayAdapter.add("Inappropriate Behaviour");
        arrayAdapter.add("Harassment");

        builder.h("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        // Every entry gets the same handling: a confirmation toast, then leaving the screen.
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Toast.makeText(LocalVideoActivity.this, LocalVideoActivity.this.getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
                LocalVideoActivity.this.openAfterCallActivity();
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
        // Replaces any earlier dialog in the field. onDestroy only cancels the one stored last.
        dialog = builder.create();
        dialog.show();
    }

    void showBlockUserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.block_user_title));
        builder.f(getResources().getString(R.string.block_user_message));

        builder.l(getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Shows the report dialog, which takes over the dialog field from this one.
                showReportDialog();
            }
        });

        builder.h(getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        dialog = builder.create();
        dialog.show();

    }


    /**
     * Resets the count before scheduling. With zero delay the first tick runs at once, so the
     * display reads 00:00:01 almost immediately.
     */
    public void startCallTimer() {
        this.callSeconds = 0;
        this.callTimer = new Timer();
        createCallTimerTask();
        this.callTimer.schedule(this.callTimerTask, 0, 1000);
    }

    /**
     * A cancelled Timer cannot be reused, so the field is cleared and startCallTimer makes a new
     * one. A tick already posted to uiHandler can still run once after this.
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
        // 128 is FLAG_KEEP_SCREEN_ON. 8192 is FLAG_SECURE, which keeps the window out of
        // screenshots and non-secure displays.
        getWindow().addFlags(128);
        getWindow().setFlags(8192, 8192);
        dataSourceFactory = k8.a_2.b(this);
        setContentView(R.layout.local_video_activity);

        // With no URL there is nothing to play. Returning here leaves cameraView, playerView and
        // player null, which is why onDestroy checks each of them.
        if (Constant.videoUrl == null || Constant.videoUrl.equals("")) {
            finish();
            return;
        }


        z8.c_2.e(0);
        cameraView = findViewById(R.id.camera);
        // Binding to this activity's lifecycle lets the camera preview follow it without explicit
        // start and stop calls.
        cameraView.setLifecycleOwner(this);

        this.callDurationText = (TextView) findViewById(R.id.txtCallduration);
        blockUserLayout = findViewById(R.id.linBlockUser);
        this.micToggleButton = findViewById(R.id.button_call_toggle_mic);
        this.disconnectButton = findViewById(R.id.button_call_disconnect);
        this.switchCameraButton = findViewById(R.id.button_call_switch_camera);


        Log.e("VideoURL", Constant.videoUrl);
        this.micToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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


        m_2 ejectorSeekingRenderersFactory = new m_2(this.getApplicationContext()).j(2).k(new u_2() {
            @Override
            public List<q_2> getDecoderInfos(String mimeType, boolean requiresSecureDecoder, boolean requiresTunnelingDecoder) throws z_2.c_2 {
                List<q_2> decoderInfos = u_2.a.getDecoderInfos(mimeType, requiresSecureDecoder, requiresTunnelingDecoder);
                // Reverse the decoder order for H.264 video
                if ("video/avc".equals(mimeType)) {
                    // Reverse a copy, so the list from the default lookup is never mutated. Other
                    // MIME types keep their default order.
                    List<q_2> reorderedDecoderInfos = new ArrayList<>(decoderInfos);
                    Collections.reverse(reorderedDecoderInfos);
                    return reorderedDecoderInfos;
                }
                return decoderInfos;
            }
        });
       this.player = new s_2.b_2(this)
                .q(ejectorSeekingRenderersFactory)
                .p(createMediaSourceFactory())
               .r(new e4.m_2(this))
                .h();

        this.playerView = (StyledPlayerView) findViewById(R.id.video_view);
        this.playerView.requestFocus();


        this.playerView.setPlayer(this.player);
        this.player.c(k2.e_2.h, true);

        f0_2 videoSource = new f0_2.b_2(new t_2.a_2(this)).b(z1_2.d(Uri.parse(Constant.videoUrl)));
        this.player.a(videoSource);
        this.player.e();
        this.player.A(true);

        this.player.j(new k3_2.d_2() {
            @Override
            public void B(boolean isLoading) {
                k3_2.d_2.super.B(isLoading);
            }

            @Override
            public void C(int repeatMode) {
                k3_2.d_2.super.C(repeatMode);
            }

            @Override
            public void D(k2.e_2 audioAttributes) {
                k3_2.d_2.super.D(audioAttributes);
            }

            @Override
            public void E(k3_2.e_2 oldPosition, k3_2.e_2 newPosition, int reason) {
                k3_2.d_2.super.E(oldPosition, newPosition, reason);
            }

            @Override
            public void H(g3_2 error) {
                k3_2.d_2.super.H(error);
                // Leaves for the after-call screen when this callback fires, so the user is not
                // left on a frozen call screen.
                openAfterCallActivity();
            }

            @Override
            public void I(boolean shuffleModeEnabled) {
                k3_2.d_2.super.I(shuffleModeEnabled);
            }

            @Override
            public void K(g3_2 error) {
                k3_2.d_2.super.K(error);
            }

            @Override
            public void M(int playbackState) {
                // 4: playback ended
                if (playbackState == 4) {
                    openAfterCallActivity();
                }
            }

            @Override
            public void U(boolean canSeekForward) {
                k3_2.d_2.super.U(canSeekForward);
            }

            @Override
            public void W(g4_2 timeline, int reason) {
                k3_2.d_2.super.W(timeline, reason);
            }

            @Override
            public void X(e4.z_2 trackSelections) {
                k3_2.d_2.super.X(trackSelections);
            }

            @Override
            public void Y(int reason, boolean playWhenReady) {
                k3_2.d_2.super.Y(reason, playWhenReady);
            }

            @Override
            public void Z(boolean playWhenReady, int reason) {
                k3_2.d_2.super.Z(playWhenReady, reason);
            }

            @Override
            public void a(boolean isPlaying) {
                k3_2.d_2.super.a(isPlaying);
            }

            @Override
            public void a0(l4_2 videoSize) {
                k3_2.d_2.super.a0(videoSize);
            }

            @Override
            public void b0() {
                k3_2.d_2.super.b0();
            }

            @Override
            public void d(d3.a_2 cues) {
                k3_2.d_2.super.d(cues);
            }

            @Override
            public void d0(j2_2 playbackException) {
                k3_2.d_2.super.d0(playbackException);
            }

            @Override
            public void f0(k3_2.b_2 events) {
                k3_2.d_2.super.f0(events);
            }

            @Override
            public void h0(boolean playWhenReady, int playbackState) {
                k3_2.d_2.super.h0(playWhenReady, playbackState);
            }

            @Override
            public void j0(o_2 mediaMetadata) {
                k3_2.d_2.super.j0(mediaMetadata);
            }

            @Override
            public void k0(int width, int height) {
                k3_2.d_2.super.k0(width, height);
            }

            @Override
            public void l(e0_2 cueGroup) {
                k3_2.d_2.super.l(cueGroup);
            }

            @Override
            public void l0(z1_2 mediaItem, int reason) {
                k3_2.d_2.super.l0(mediaItem, reason);
            }

            @Override
            public void m0(k3_2 player, k3_2.c_2 events) {
                k3_2.d_2.super.m0(player, events);
            }

            @Override
            public void n0(boolean isPlaying) {
                k3_2.d_2.super.n0(isPlaying);
            }

            @Override
            public void p(int repeatMode) {
                k3_2.d_2.super.p(repeatMode);
            }

            @Override
            public void q(List cues) {
                k3_2.d_2.super.q(cues);
            }

            @Override
            public void s(j3_2 playbackParameters) {
                k3_2.d_2.super.s(playbackParameters);
            }

            @Override
            public void w(u3.e_2 metadata) {
                k3_2.d_2.super.w(metadata);
            }

            @Override
            public void z(int shuffleModeEnabled) {
                k3_2.d_2.super.z(shuffleModeEnabled);
            }
        });


        // Started last, so the counter only runs once playback has been set up.
        this.startCallTimer();
    }

    @Override
    public void onDestroy() {
        // Cancel a dialog that is still showing before the window goes away.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }

        if (cameraView != null) {
            cameraView.destroy();
        }

        // Stopped before super.onDestroy so no further ticks are posted to a finished activity.
        this.stopCallTimer();
        super.onDestroy();
        if (this.playerView != null) {
            Objects.requireNonNull(this.playerView.getAdViewGroup()).removeAllViews();
        }
        if (player != null) {
            this.player.stop();
            this.player.release();
            // Cleared so later null checks see the player as released.
            this.player = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // On this branch the player is released here as well as in onDestroy. On other branches
        // release happens only in onDestroy.
        if (z0_2.a <= 23) {
            if (this.playerView != null) {
                this.playerView.B();
            }
            if (this.player != null) {
                this.player.stop();
                this.player.release();
            }
        }
    }
}
