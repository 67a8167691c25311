/*
 * Shows the screen after a video call ends: the call duration, who hung up, a native ad, a
 * block/report path, and a Continue button that only unlocks after a short random countdown. A
 * java.util.Timer ticks once a second and posts each tick through a main-thread Handler, so the
 * button text changes on the UI thread until the timer is cancelled in onDestroy. Pressing
 * Continue may show a fullscreen ad first and then calls connect, which starts the next call
 * screen and finishes this one. The report path runs from showBlockUserDialog through
 * showReportDialog to reportUser.
 */
package com.cymelio.livetalkrandome.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.digi.DigiVideoCallActivity;
import com.cymelio.livetalkrandome.retromodel.AdsUtil;
import com.cymelio.livetalkrandome.retromodel.VideoCallUserModel;
import com.cymelio.livetalkrandome.webrtc_call.VideoCallActivity;

import app.ads.ExitAdActivity;
import api.ApiClient;
import api.ApiService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Extends ExitAdActivity, from which loadNativeAd is inherited.
 */
public class AfterCallActivity extends ExitAdActivity {

    /**
     * Continue stays disabled until the countdown in onCreate reaches zero.
     */
    TextView durationText, continueButton;
    Handler handler = new Handler();
    /**
     * The initial 4 is always overwritten in onCreate by a random value before the timer starts.
     */
    int countdownSeconds = 4;
    LinearLayout blockUserLayout,adsLayout;
    Activity hostActivity;
    /**
     * Read from the launching intent's extras; they are left at false and null when the intent
     * carries none.
     */
    boolean hangUpByButton;
    String callDuration;
    AdsUtil adsUtil;
    /**
     * Created in onCreate and cancelled in onDestroy, so onDestroy relies on onCreate having run.
     */
    Timer timer;

    /**
     * The preference keys below are resolved once from string resources so launchVideoCall can
     * read the user's codec and bitrate settings.
     */
    private SharedPreferences preferences;
    private String resolutionKey;
    private String fpsKey;
    String maxVideoBitrateKey;
    String maxVideoBitrateValueKey;
    String startAudioBitrateKey;
    String startAudioBitrateValueKey;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_call);
        // With readAgain set to false, defaults from the preferences XML are applied only on the
        // first run, and saved user choices are never overwritten.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        resolutionKey = getString(R.string.pref_resolution_key);
        fpsKey = getString(R.string.pref_fps_key);
        maxVideoBitrateKey = getString(R.string.pref_maxvideobitrate_key);
        maxVideoBitrateValueKey = getString(R.string.pref_maxvideobitratevalue_key);
        startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
        startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);
        adsUtil = new AdsUtil();
        // Kept so onResume can pass this activity to the ad loader.
        hostActivity = this;

        adsLayout = findViewById(R.id.linearAdsNative);
        loadNativeAd(adsLayout);


        durationText = findViewById(R.id.tv_duration);
        continueButton = findViewById(R.id.btn_continue);
        blockUserLayout = findViewById(R.id.linBlockUser);


        TextView disconnectionDescriptionText = findViewById(R.id.tv_disconnected_description);

        Intent intent = getIntent();
        if (intent != null) {
            // If the extra is missing, callDuration stays null and the label reads "Call duration
            // : null".
            callDuration = intent.getStringExtra("callDuration");
            hangUpByButton = intent.getBooleanExtra("isHangUpCallByButton", false);
        }
        // Replaces the field default, so the wait length differs from call to call.
        countdownSeconds = Constant.randomInRange(5, 8 );
        durationText.setText("Call duration : " + callDuration);

        continueButton.setEnabled(false);

        // With a delay of 0 and a period of 1000 ms, the first tick runs at once. Starting from 5,
        // the button shows 04, 03, 02, 01 and 00 on successive seconds, and it is enabled on the
        // sixth tick.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer runs on its own thread, so view updates are posted to the Handler,
                // which was created on the main thread when the activity was constructed.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // After reaching zero, the else branch keeps re-enabling the button and
                        // resetting its text every second until the timer is cancelled.
                        if (countdownSeconds != 0) {
                            countdownSeconds--;
                            continueButton.setText("Continue in " + String.format("%02d", countdownSeconds) + " secs");
                            continueButton.setTextColor(getColor(R.color.yellow));
                        } else {
                            continueButton.setEnabled(true);
                            continueButton.setText("Continue");
                            continueButton.setTextColor(getColor(R.color.colorAccent));
                        }
                    }
                });
            }
        }, 0, 1000);

        // The caller's isHangUpCallByButton flag picks the wording for a local hang-up versus any
        // other disconnect.
        if (hangUpByButton) {
            disconnectionDescriptionText.setText("You have disconnected the call");
        } else {
            disconnectionDescriptionText.setText("Call Disconnected");
        }

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When online, connect runs only after the fullscreen ad reports it has closed.
                // When offline, it is called at once and will show its own connectivity toast.
                if(Constant.isNetworkAvailable(AfterCallActivity.this)){

                    adsUtil.showFullscreenAds(AfterCallActivity.this, new AdsUtil.OnAdClosedListener() {
                        @Override
                        public void onAdClosed() {
                            connect();
                        }
                    });

                }else {

                    connect();
                }

            }
        });


        // Tapping the block row opens a confirmation dialog. Its Yes button leads on to the report
        // dialog.
        blockUserLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBlockUserDialog();
            }
        });

    }

    /**
     * Collects codec, audio-processing, resolution, fps and bitrate settings into the extras
     * VideoCallActivity reads. When useAdvancedConfig is true, it uses this activity's own intent
     * extras first. connect always passes false, so the values come from SharedPreferences with
     * resource defaults.
     */
    private void launchVideoCall(boolean useAdvancedConfig) {

        boolean useCamera2 = readBooleanConfig(R.string.pref_camera2_key, "com.cymelio.livetalkrandome.CAMERA2", R.string.pref_camera2_default, useAdvancedConfig);
        String videoCodec = readStringConfig(R.string.pref_videocodec_key, "com.cymelio.livetalkrandome.VIDEOCODEC", R.string.pref_videocodec_default, useAdvancedConfig);
        String audioCodec = readStringConfig(R.string.pref_audiocodec_key, "com.cymelio.livetalkrandome.AUDIOCODEC", R.string.pref_audiocodec_default, useAdvancedConfig);
        boolean hwCodecAcceleration =
                readBooleanConfig(R.string.pref_hwcodec_key, "com.cymelio.livetalkrandome.HWCODEC", R.string.pref_hwcodec_default, useAdvancedConfig);
        boolean captureToTexture =
                readBooleanConfig(R.string.pref_capturetotexture_key, "com.cymelio.livetalkrandome.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default, useAdvancedConfig);
        boolean flexfecEnabled = readBooleanConfig(R.string.pref_flexfec_key, "com.cymelio.livetalkrandome.FLEXFEC", R.string.pref_flexfec_default, useAdvancedConfig);
        boolean noAudioProcessing =
                readBooleanConfig(R.string.pref_noaudioprocessing_key, "com.cymelio.livetalkrandome.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default,
                        useAdvancedConfig);
        boolean useOpenSLES = readBooleanConfig(R.string.pref_opensles_key, "com.cymelio.livetalkrandome.OPENSLES", R.string.pref_opensles_default, useAdvancedConfig);
        boolean disableBuiltInAEC = readBooleanConfig(R.string.pref_disable_built_in_aec_key, "com.cymelio.livetalkrandome.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default,
                useAdvancedConfig);

        boolean disableBuiltInNS = readBooleanConfig(R.string.pref_disable_built_in_ns_key, "com.cymelio.livetalkrandome.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default,
                useAdvancedConfig);


        boolean disableWebRtcAGCAndHPF = readBooleanConfig(R.string.pref_disable_webrtc_agc_and_hpf_key, "com.cymelio.livetalkrandome.DISABLE_WEBRTC_GAIN_CONTROL",
                R.string.pref_disable_webrtc_agc_default, useAdvancedConfig);

        // Get video resolution from settings.
        int videoWidth = 0;
        // A value of 0 for width and height, fps or bitrate means "not set", and each one falls
        // back to preferences.
        int videoHeight = 0;
        if (useAdvancedConfig) {
            videoWidth = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_WIDTH", 0);
            videoHeight = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_HEIGHT", 0);
        }
        // Preferences are consulted only when both dimensions are still 0, so a single non-zero
        // extra blocks the fallback.
        if (videoWidth == 0 && videoHeight == 0) {
            String resolution = preferences.getString(resolutionKey, getString(R.string.pref_resolution_default));
            // The regex splits on runs of spaces and 'x', so a value like "1280 x 720" gives
            // ["1280", "720"]. Any other part count leaves both dimensions at 0.
            String[] dimensions = resolution.split("[ x]+");
            if (dimensions.length == 2) {
                try {
                    videoWidth = Integer.parseInt(dimensions[0]);
                    videoHeight = Integer.parseInt(dimensions[1]);
                } catch (NumberFormatException e) {
                    videoWidth = 0;
                    videoHeight = 0;
                }
            }
        }

        // Get camera fps from settings.
        int cameraFps = 0;
        if (useAdvancedConfig) {
            cameraFps = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_FPS", 0);
        }
        if (cameraFps == 0) {
            String fps = preferences.getString(fpsKey, getString(R.string.pref_fps_default));
            // Only the first token is parsed, so a value like "30 fps" yields 30. A value with no
            // space gives one part, and cameraFps stays 0.
            String[] fpsValues = fps.split("[ x]+");
            if (fpsValues.length == 2) {
                try {
                    cameraFps = Integer.parseInt(fpsValues[0]);
                } catch (NumberFormatException e) {
                    cameraFps = 0;
                }
            }
        }

        // Get video and audio start bitrate.
        int videoStartBitrate = 0;
        if (useAdvancedConfig) {
            videoStartBitrate = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_BITRATE", 0);
        }
        // An explicit bitrate is read only when the type preference differs from its default
        // string. Otherwise the start bitrate stays 0.
        if (videoStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);

            String bitrateType = preferences.getString(maxVideoBitrateKey, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = preferences.getString(maxVideoBitrateValueKey, getString(R.string.pref_maxvideobitratevalue_default));
                // This parse is not guarded, so a non-numeric stored value throws
                // NumberFormatException here, unlike the resolution and fps parsing above.
                videoStartBitrate = Integer.parseInt(bitrateValue);
            }
        }
        // Follows the same rules as the video start bitrate, using the audio type and value
        // preferences.
        int audioStartBitrate = 0;
        if (useAdvancedConfig) {
            audioStartBitrate = getIntent().getIntExtra("com.cymelio.livetalkrandome.AUDIO_BITRATE", 0);
        }
        if (audioStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
            String bitrateType = preferences.getString(startAudioBitrateKey, bitrateTypeDefault);
            if (!bitrateType.equals(bitrateTypeDefault)) {
                String bitrateValue = preferences.getString(startAudioBitrateValueKey, getString(R.string.pref_startaudiobitratevalue_default));
                audioStartBitrate = Integer.parseInt(bitrateValue);
            }
        }

        // Every extra is written even when it is 0 or a default, so VideoCallActivity always
        // receives a complete set of keys.
        Intent intent = new Intent(this, VideoCallActivity.class);
        intent.putExtra("com.cymelio.livetalkrandome.CAMERA2", useCamera2);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_WIDTH", videoWidth);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_FPS", cameraFps);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_BITRATE", videoStartBitrate);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEOCODEC", videoCodec);
        intent.putExtra("com.cymelio.livetalkrandome.HWCODEC", hwCodecAcceleration);
        intent.putExtra("com.cymelio.livetalkrandome.CAPTURETOTEXTURE", captureToTexture);
        intent.putExtra("com.cymelio.livetalkrandome.FLEXFEC", flexfecEnabled);
        intent.putExtra("com.cymelio.livetalkrandome.NOAUDIOPROCESSING", noAudioProcessing);
        intent.putExtra("com.cymelio.livetalkrandome.OPENSLES", useOpenSLES);
        intent.putExtra("com.cymelio.livetalkrandome.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
        intent.putExtra("com.cymelio.livetalkrandome.DISABLE_BUILT_IN_NS", disableBuiltInNS);
        intent.putExtra("com.cymelio.livetalkrandome.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
        intent.putExtra("com.cymelio.livetalkrandome.AUDIO_BITRATE", audioStartBitrate);
        intent.putExtra("com.cymelio.livetalkrandome.AUDIOCODEC", audioCodec);
        // The file-related extras are only copied when they are present in this activity's intent,
        // so none is added with a made-up default.
        if (useAdvancedConfig) {
            // Forward the optional video file extras
            if (getIntent().hasExtra("com.cymelio.livetalkrandome.VIDEO_FILE_AS_CAMERA")) {
                intent.putExtra("com.cymelio.livetalkrandome.VIDEO_FILE_AS_CAMERA", getIntent().getStringExtra("com.cymelio.livetalkrandome.VIDEO_FILE_AS_CAMERA"));
            }
            if (getIntent().hasExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE")) {
                intent.putExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE", getIntent().getStringExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE"));
            }
            if (getIntent().hasExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
                intent.putExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH",
                        getIntent().getIntExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0));
            }
            if (getIntent().hasExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
                intent.putExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT",
                        getIntent().getIntExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0));
            }
        }

        // The caller (connect) finishes this activity right after this returns.
        startActivity(intent);
    }

    /**
     * The default comes from a string resource through Boolean.parseBoolean, so only "true" (in
     * any letter case) counts as true. In advanced mode, an intent extra overrides it. Otherwise
     * the stored preference does, falling back to that default.
     */
    private boolean readBooleanConfig(int keyResId, String extraKey, int defaultResId, boolean useAdvancedConfig) {
        boolean value = Boolean.parseBoolean(getString(defaultResId));
        if (useAdvancedConfig) {
            value = getIntent().getBooleanExtra(extraKey, value);
        } else {
            String key = getString(keyResId);
            value = preferences.getBoolean(key, value);
        }
        return value;
    }

    /**
     * Works like readBooleanConfig for strings. A missing intent extra comes back as null and is
     * replaced with the resource default, so the method never returns null from the advanced path.
     */
    private String readStringConfig(int keyResId, String extraKey, int defaultResId, boolean useAdvancedConfig) {
        String defaultValue = getString(defaultResId);
        String value = defaultValue;

        if (useAdvancedConfig) {
            value = getIntent().getStringExtra(extraKey);
            if (value == null) {
                value = defaultValue;
            }
        } else {
            String key = getString(keyResId);
            value = preferences.getString(key, defaultValue);
        }
        return value;
    }


    /**
     * Sends the last remote user's id and this device's id to the report endpoint. Both callbacks
     * show the same toast, so the user sees the same message whether the request succeeds or
     * fails.
     */
    void reportUser(){
        ApiClient.getInstance().create(ApiService.class)
                .reportUser(Constant.lastRemoteUserId, Constant.getDeviceId(this))
                .enqueue(new Callback<VideoCallUserModel>() {
                    @Override
                    public void onFailure(Call<VideoCallUserModel> call, Throwable th) {
                        Toast.makeText(AfterCallActivity.this, "This user will be reported", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onResponse(Call<VideoCallUserModel> call, Response<VideoCallUserModel> response) {
                        Toast.makeText(AfterCallActivity.this, "This user will be reported", Toast.LENGTH_SHORT).show();
                    }
                });

    }



    /**
     * Offers four reasons in a single-choice list. Picking any one closes the list and takes the
     * same action.
     */
    public void showReportDialog() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle("Report behaviors");

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_singlechoice);

        arrayAdapter.add("Nudity");
        arrayAdapter.add("Abusive");
        arrayAdapter.add("Inappropriate Behaviour");
        arrayAdapter.add("Harassment");


        builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });

        builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {

                // A network report is sent only when Constant.blockStatus is true. Otherwise the
                // success message is shown and nothing is sent.
                if (Constant.blockStatus) {
                    reportUser();
                } else {
                    Toast.makeText(AfterCallActivity.this, getResources().getString(R.string.report_user_sucess_message), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Back or an outside tap dismisses the dialog without reporting.
        builderSingle.setOnCancelListener(new DialogInterface.OnCancelListener() {

            public void onCancel(DialogInterface dialogInterface) {
                if (dialogInterface != null) {
                    dialogInterface.dismiss();
                }
            }
        });

        AlertDialog alertDialog = builderSingle.create();
        alertDialog.show();

    }

    /**
     * Confirms the intent to block before showing the report reasons. "No" only closes the dialog.
     */
    void showBlockUserDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getResources().getString(R.string.block_user_title));
        builder.setMessage(getResources().getString(R.string.block_user_message));
        // The confirmation dialog is dismissed before the report dialog opens, so only one dialog
        // is on screen.
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        showReportDialog();
                    }
                });

        builder.setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Checks connectivity again because the Continue click may arrive after a fullscreen ad and
     * the network may have dropped meanwhile. When offline, the activity stays open and the
     * enabled button can be pressed again.
     */
    public void connect() {

        if (Constant.isNetworkAvailable(this)) {

            // A value of 1 starts the configurable call screen. Any other value, including 2,
            // opens DigiVideoCallActivity with no extras.
            if(Constant.appCall == 1){

                launchVideoCall(false);

            }else if(Constant.appCall == 2){

                Intent intent = new Intent(this, DigiVideoCallActivity.class);
                startActivity(intent);
            }

            else {

                Intent intent = new Intent(this, DigiVideoCallActivity.class);
                startActivity(intent);
            }

            // Finishing right after starting the next screen removes this summary from the back
            // stack for every branch.
            finish();

        } else {
            // Reached only when offline. No activity is started and the timer keeps running.
            Toast.makeText(this, "Could not reach server, Check your internet connection.", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // An ad is requested on each resume while online, so the Continue handler can show one
        // without loading it first.
        if(Constant.isNetworkAvailable(hostActivity)){
            adsUtil.loadFullscreenAds(hostActivity);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer thread before teardown, so no further ticks post UI updates to a
        // destroyed activity.
        timer.cancel();
        super.onDestroy();
    }
}
