/*
 * Home screen of a random video-call app. It shows a tap-to-call button over a ripple animation
 * with a side drawer, and puts a one-time disclaimer, an occasional interstitial ad and the camera
 * and microphone permissions in front of each call. A tap flows from the click listener to
 * showAdOrConnect or connect, then to the permission check, and finally either to startVideoCall,
 * which builds a WebRTC intent from preferences, or to DigiVideoCallActivity. The static adCounter
 * ties the taps to onResume: onResume resets the counter and preloads an ad, and the ad listener's
 * onAdHidden starts the call once the ad closes. onCreate must fill prefs and the setting keys
 * before any call reads them.
 */
package com.cymelio.livetalkrandome.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;

import app.ads.ExitAdActivity;

import consent.ConsentListener;
import consent.ConsentManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.infideap.drawerbehavior.AdvanceDrawerLayout;
import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.digi.DigiVideoCallActivity;
import com.cymelio.livetalkrandome.webrtc_call.VideoCallActivity;
import com.skyfishjy.library.RippleBackground;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the NavigationView listener so the drawer menu wired up in initViews routes item taps
 * to onNavigationItemSelected.
 */
public class VideoCallMainActivity extends ExitAdActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Only one of these two is visible at a time: showTapButton shows the tap text and hides the
     * waiting text, and showWaitingMessage does the reverse.
     */
    TextView tapToCallText, waitingMessageText;
    RippleBackground rippleBackground;
    AdvanceDrawerLayout drawerLayout;
    ImageView menuButton;

    TextView displayNameText;
    ImageView genderIcon;
    LinearLayout genderLayout;
    LinearLayout adsBannerLayout;

    /**
     * Null until the first loadInterstitialAd call, which replaces it with a new instance each
     * time; onDestroy releases whichever instance is current.
     */
    private MaxInterstitialAd interstitialAd;


    private SharedPreferences prefs;
    /**
     * Static, so the count of accepted taps outlives this activity instance. A value of 0 means
     * the next tap goes through showAdOrConnect; any other value connects directly until onResume
     * resets it.
     */
    public static int adCounter = 0;
    /**
     * Resolved from string resources in onCreate; startVideoCall reads prefs with these keys, so
     * it must not run before onCreate has set them.
     */
    private String resolutionKey;
    private String fpsKey;
    String maxVideoBitrateKey;
    String maxVideoBitrateValueKey;
    String startAudioBitrateKey;
    String startAudioBitrateValueKey;
    /**
     * An instance field, so the disclaimer dialog reappears after the activity is recreated, but
     * not after the user has accepted it once in this instance.
     */
    boolean showAlertDialog = true;


    /**
     * With connectToRoom true, each value is first read from the launching intent and falls back
     * to preferences when the extra is 0 or missing. connect passes false, so that path uses only
     * preferences. A 0 width, height, fps or bitrate is what gets sent when nothing valid is
     * found.
     */
    private void startVideoCall(boolean connectToRoom) {
        // Get video resolution from settings.
        int videoWidth = 0;
        int videoHeight = 0;
        if (connectToRoom) {
            videoWidth = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_WIDTH", 0);
            videoHeight = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_HEIGHT", 0);
        }
        // The resolution preference is split on runs of spaces and 'x', so "1280 x 720" gives
        // ["1280", "720"]. Any other number of tokens, or a non-numeric token, leaves the size at
        // 0x0.
        if (videoWidth == 0 && videoHeight == 0) {
            String resolution =
                    prefs.getString(resolutionKey, getString(R.string.pref_resolution_default));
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
        if (connectToRoom) {
            cameraFps = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_FPS", 0);
        }
        if (cameraFps == 0) {
            String fps = prefs.getString(fpsKey, getString(R.string.pref_fps_default));
            // The fps value must split into exactly two tokens whose first is a number; a value
            // such as "30 fps" gives 30, while a bare "30" is one token and leaves cameraFps at 0.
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
        if (connectToRoom) {
            videoStartBitrate = getIntent().getIntExtra("com.cymelio.livetalkrandome.VIDEO_BITRATE", 0);
        }
        // The bitrate value is used only when the bitrate-type preference differs from its default
        // string. Unlike the resolution and fps parsing above, a non-numeric stored value here
        // throws NumberFormatException.
        if (videoStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_maxvideobitrate_default);
            if (!prefs.getString(maxVideoBitrateKey, bitrateTypeDefault).equals(bitrateTypeDefault)) {
                String bitrateValue = prefs.getString(maxVideoBitrateValueKey,
                        getString(R.string.pref_maxvideobitratevalue_default));
                videoStartBitrate = Integer.parseInt(bitrateValue);
            }
        }
        int audioStartBitrate = 0;
        if (connectToRoom) {
            audioStartBitrate = getIntent().getIntExtra("com.cymelio.livetalkrandome.AUDIO_BITRATE", 0);
        }
        if (audioStartBitrate == 0) {
            String bitrateTypeDefault = getString(R.string.pref_startaudiobitrate_default);
            if (!prefs.getString(startAudioBitrateKey, bitrateTypeDefault).equals(bitrateTypeDefault)) {
                String bitrateValue = prefs.getString(
                        startAudioBitrateValueKey, getString(R.string.pref_startaudiobitratevalue_default));
                audioStartBitrate = Integer.parseInt(bitrateValue);
            }
        }
        // getBooleanPref and getStringPref choose between the intent extra and the preference by
        // connectToRoom, matching the fallback order used for the numeric values above.
        boolean useCamera2 = getBooleanPref(R.string.pref_camera2_key, "com.cymelio.livetalkrandome.CAMERA2",
                R.string.pref_camera2_default, connectToRoom);
        String videoCodec = getStringPref(R.string.pref_videocodec_key, "com.cymelio.livetalkrandome.VIDEOCODEC",
                R.string.pref_videocodec_default, connectToRoom);
        String audioCodec = getStringPref(R.string.pref_audiocodec_key, "com.cymelio.livetalkrandome.AUDIOCODEC",
                R.string.pref_audiocodec_default, connectToRoom);
        boolean hwCodec = getBooleanPref(R.string.pref_hwcodec_key, "com.cymelio.livetalkrandome.HWCODEC",
                R.string.pref_hwcodec_default, connectToRoom);
        boolean captureToTexture = getBooleanPref(R.string.pref_capturetotexture_key,
                "com.cymelio.livetalkrandome.CAPTURETOTEXTURE", R.string.pref_capturetotexture_default, connectToRoom);
        boolean flexfecEnabled = getBooleanPref(R.string.pref_flexfec_key, "com.cymelio.livetalkrandome.FLEXFEC",
                R.string.pref_flexfec_default, connectToRoom);
        boolean noAudioProcessing = getBooleanPref(R.string.pref_noaudioprocessing_key,
                "com.cymelio.livetalkrandome.NOAUDIOPROCESSING", R.string.pref_noaudioprocessing_default, connectToRoom);
        boolean useOpenSLES = getBooleanPref(R.string.pref_opensles_key, "com.cymelio.livetalkrandome.OPENSLES",
                R.string.pref_opensles_default, connectToRoom);
        boolean disableBuiltInAEC = getBooleanPref(R.string.pref_disable_built_in_aec_key,
                "com.cymelio.livetalkrandome.DISABLE_BUILT_IN_AEC", R.string.pref_disable_built_in_aec_default, connectToRoom);
        boolean disableBuiltInNS = getBooleanPref(R.string.pref_disable_built_in_ns_key,
                "com.cymelio.livetalkrandome.DISABLE_BUILT_IN_NS", R.string.pref_disable_built_in_ns_default, connectToRoom);
        boolean disableWebRtcAGCAndHPF = getBooleanPref(R.string.pref_disable_webrtc_agc_and_hpf_key,
                "com.cymelio.livetalkrandome.DISABLE_WEBRTC_GAIN_CONTROL", R.string.pref_disable_webrtc_agc_default, connectToRoom);

        // Start the call activity.
        Intent intent = new Intent(this, VideoCallActivity.class);
        intent.putExtra("com.cymelio.livetalkrandome.CAMERA2", useCamera2);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_WIDTH", videoWidth);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_HEIGHT", videoHeight);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_FPS", cameraFps);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEO_BITRATE", videoStartBitrate);
        intent.putExtra("com.cymelio.livetalkrandome.VIDEOCODEC", videoCodec);
        intent.putExtra("com.cymelio.livetalkrandome.HWCODEC", hwCodec);
        intent.putExtra("com.cymelio.livetalkrandome.CAPTURETOTEXTURE", captureToTexture);
        intent.putExtra("com.cymelio.livetalkrandome.FLEXFEC", flexfecEnabled);
        intent.putExtra("com.cymelio.livetalkrandome.NOAUDIOPROCESSING", noAudioProcessing);
        intent.putExtra("com.cymelio.livetalkrandome.OPENSLES", useOpenSLES);
        intent.putExtra("com.cymelio.livetalkrandome.DISABLE_BUILT_IN_AEC", disableBuiltInAEC);
        intent.putExtra("com.cymelio.livetalkrandome.DISABLE_BUILT_IN_NS", disableBuiltInNS);
        intent.putExtra("com.cymelio.livetalkrandome.DISABLE_WEBRTC_GAIN_CONTROL", disableWebRtcAGCAndHPF);
        intent.putExtra("com.cymelio.livetalkrandome.AUDIO_BITRATE", audioStartBitrate);
        intent.putExtra("com.cymelio.livetalkrandome.AUDIOCODEC", audioCodec);

        // The file-related extras are copied only when the incoming intent carries them, so with
        // connectToRoom false VideoCallActivity receives none of them.
        if (connectToRoom) {
            if (getIntent().hasExtra("com.cymelio.livetalkrandome.VIDEO_FILE_AS_CAMERA")) {
                String videoFileAsCamera =
                        getIntent().getStringExtra("com.cymelio.livetalkrandome.VIDEO_FILE_AS_CAMERA");
                intent.putExtra("com.cymelio.livetalkrandome.VIDEO_FILE_AS_CAMERA", videoFileAsCamera);
            }

            if (getIntent().hasExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE")) {
                String saveRemoteVideoToFile =
                        getIntent().getStringExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE");
                intent.putExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE", saveRemoteVideoToFile);
            }

            if (getIntent().hasExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH")) {
                int videoOutWidth =
                        getIntent().getIntExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", 0);
                intent.putExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_WIDTH", videoOutWidth);
            }

            if (getIntent().hasExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT")) {
                int videoOutHeight =
                        getIntent().getIntExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", 0);
                intent.putExtra("com.cymelio.livetalkrandome.SAVE_REMOTE_VIDEO_TO_FILE_HEIGHT", videoOutHeight);
            }

        }
        this.startActivity(intent);
    }

    /**
     * The default comes from a string resource through Boolean.parseBoolean, so anything other
     * than "true" (any case) becomes false. With connectToRoom true a missing intent extra yields
     * that default; otherwise the preference stored under the resource-named key is read.
     */
    private boolean getBooleanPref(
            int keyId, String intentName, int defaultId, boolean connectToRoom) {
        boolean defaultValue = Boolean.parseBoolean(getString(defaultId));
        if (connectToRoom) {
            return getIntent().getBooleanExtra(intentName, defaultValue);
        } else {
            String attributeName = getString(keyId);
            return prefs.getBoolean(attributeName, defaultValue);
        }
    }

    /**
     * A null intent extra falls back to the resource default, and the preference path returns the
     * stored string or the same default.
     */
    private String getStringPref(
            int keyId, String intentName, int defaultId, boolean connectToRoom) {
        String defaultValue = getString(defaultId);
        if (connectToRoom) {
            String value = getIntent().getStringExtra(intentName);
            return (value != null) ? value : defaultValue;
        } else {
            String attributeName = getString(keyId);
            return prefs.getString(attributeName, defaultValue);
        }
    }

    /**
     * EasyPermissions calls this method again once request 111 is fully granted;
     * onRequestPermissionsResult forwards the result that triggers this. Both CAMERA and
     * RECORD_AUDIO are required before any call screen opens.
     */
    @AfterPermissionGranted(111)
    private void connect() {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Constant.appCall picks the call screen: 1 builds the WebRTC intent from preferences
            // only, and every other value opens DigiVideoCallActivity.
            int callType = Constant.appCall;
            if (callType == 1) {
                startVideoCall(false);
            } else if (callType == 2) {
                Intent intent = new Intent(VideoCallMainActivity.this, DigiVideoCallActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(VideoCallMainActivity.this, DigiVideoCallActivity.class);
                startActivity(intent);
            }
        } else {
            EasyPermissions.requestPermissions(this,
                    "Need some permissions",
                    111,
                    perms);
        }

    }


    /**
     * Called from the ad listener on load, load failure, display failure and close, so the screen
     * leaves the waiting state whatever the ad outcome.
     */
    void restoreTapButton() {
        showTapButton();
    }

    void showWaitingMessage() {
        tapToCallText.setVisibility(View.INVISIBLE);
        waitingMessageText.setVisibility(View.VISIBLE);
    }

    /**
     * Must run after setContentView because every lookup here reads that layout. It also starts
     * the ripple and sets the drawer's content scale to 0.9, corner radius to 35 and elevation to
     * 20, from 3.5 * 10 and 2.0 * 10.
     */
    void initViews() {
        genderIcon=findViewById(R.id.imgGenderType);
        displayNameText=findViewById(R.id.txtDisplayName);
        genderLayout=findViewById(R.id.linGender);
        menuButton = findViewById(R.id.imgHome);
        drawerLayout = findViewById(R.id.drawer_layout);
        tapToCallText = findViewById(R.id.txtTapToCall);
        waitingMessageText = findViewById(R.id.txtWaitingMessage);
        rippleBackground = findViewById(R.id.content);
        rippleBackground.startRippleAnimation();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout.setViewScale(GravityCompat.START, 0.9f);
        drawerLayout.setRadius(GravityCompat.START, 3.5f * 10);
        drawerLayout.setViewElevation(GravityCompat.START, 2.0f * 10);
        // The pending flag is cleared just before the terms are shown and only when online, so an
        // offline start keeps the terms pending for a later initViews.
        boolean termsPending=Constant.isTermsPending(VideoCallMainActivity.this);
        int genderType= Constant.getGenderType(VideoCallMainActivity.this);
        if (Constant.isNetworkAvailable(VideoCallMainActivity.this)) {
            if(termsPending){
                Constant.setTermsPending(VideoCallMainActivity.this,false);
                Constant.showTerms(VideoCallMainActivity.this,true);
            }
        }
        // Gender type 2 shows the female icon and 3 the mixed icon; any other value, including an
        // unset one, shows the male icon.
        if(genderType==2){
            genderIcon.setImageResource(R.drawable.ic_female_icon);
        }else  if(genderType==3){
            genderIcon.setImageResource(R.drawable.ic_male_female_icon);
        }else {
            genderIcon.setImageResource(R.drawable.ic_male_icon);
        }
        requestConsent();
    }
    /**
     * Switches to the waiting message until the listener reports a load, a failure or a close.
     * Each call creates a fresh MaxInterstitialAd rather than reusing the field's previous
     * instance.
     */
    public void loadInterstitialAd() {
        //Load Ad From Here
        showWaitingState();
        interstitialAd = new MaxInterstitialAd(Constant.interstitialAdUnitId, VideoCallMainActivity.this);
        interstitialAd.loadAd();
        interstitialAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                restoreTapButton();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // The call starts only after the user dismisses the ad, since showAdOrConnect
                // skips connect when it shows the ad.
                connect();
                restoreTapButton();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                restoreTapButton();
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                restoreTapButton();
            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });
    }
    void requestConsent() {

        // Consent is marked as requested only when agreed or declined. Other codes, onFailure and
        // being offline leave it unset, so the request is made again on a later initViews.
        boolean consentRequested = Constant.isConsentRequested(VideoCallMainActivity.this);
        if (Constant.isNetworkAvailable(VideoCallMainActivity.this)) {
            if (!consentRequested) {
                // The request is started only while online and before consent has been recorded,
                // so it can repeat on each initViews until the user agrees or declines.
                ConsentManager.getInstance(VideoCallMainActivity.this).newRequest().start(new ConsentListener() {
                    @Override
                    public void onResult(int errorCode) {
                        if (errorCode == ConsentManager.RESULT_AGREED) {
                            Constant.setConsentRequested(VideoCallMainActivity.this, true);

                        } else if (errorCode == ConsentManager.RESULT_DECLINED) {
                            Constant.setConsentRequested(VideoCallMainActivity.this, true);
                        }
                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }

    }

    /**
     * An ad that is already ready is kept, and a new load starts only when there is none or it is
     * not ready. If creating or loading the ad throws, the tap button is restored instead of
     * leaving the waiting message up.
     */
    void loadAdIfNeeded() {
        if (Constant.isNetworkAvailable(VideoCallMainActivity.this)) {
            try {
                if (interstitialAd == null || !interstitialAd.isReady()) {
                    loadInterstitialAd();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                restoreTapButton();

            }
        } else {
            showMessageDialog(getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message));
        }
    }

    /**
     * When a ready ad exists, the call is deferred to onAdHidden; otherwise the call starts at
     * once, so a pending or failed ad load never blocks the call.
     */
    void showAdOrConnect() {
        if (Constant.isNetworkAvailable(VideoCallMainActivity.this)) {
            if (interstitialAd != null && interstitialAd.isReady()) {
                showWaitingState();
                interstitialAd.showAd();
            } else {
                connect();
            }
        } else {
            showMessageDialog(getResources().getString(R.string.network_error_title), getResources().getString(R.string.network_error_message));
        }

    }

    void showWaitingState() {
        showWaitingMessage();
    }

    void showTapButton() {
        tapToCallText.setVisibility(View.VISIBLE);
        waitingMessageText.setVisibility(View.INVISIBLE);
    }

    /**
     * The menu button uses this to open or close the start-side drawer depending on its current
     * state.
     */
    void toggleDrawer() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }


    /**
     * Returns false, so NavigationView does not mark the tapped item as selected. The drawer is
     * closed after any item, including ids that match no case.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_privacy:
                Intent privacyActivity=new Intent(VideoCallMainActivity.this,PrivacyPolicyActivity.class);
                startActivity(privacyActivity);
                break;
            case R.id.nav_share:
                Intent share = new Intent();
                share.setAction(Intent.ACTION_SEND);
                // The shared text is the app name plus a store listing address built from this
                // app's package name.
                share.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + " app install from this link " + "https://play.google.com/store/apps/details?id=" + getPackageName());
                share.setType("text/plain");
                // Checks that some app can handle ACTION_SEND before starting it, and shows a
                // dialog instead when none can.
                if (Constant.isIntentResolvable(share, VideoCallMainActivity.this)) {
                    startActivity(share);
                } else {
                    showMessageDialog("No apps found", "There is no app available for this task. Please install apps first to perform this action!");
                }
                break;
            case R.id.nav_settings:
                Intent intentSettingActivity = new Intent(VideoCallMainActivity.this, CallSettingsActivity.class);
                startActivity(intentSettingActivity);
                break;
            case R.id.nav_rate:
                Constant.rateApp(VideoCallMainActivity.this);
                break;
            case R.id.nav_profile_setting:
                // Opens the profile screen in edit mode with isEdit set to true, the same as
                // tapping the gender area.
                Intent intent = new Intent(VideoCallMainActivity.this, GetInfoActivity.class);
                intent.putExtra("isEdit", true);
                startActivity(intent);
                break;
            case R.id.nav_term_use:
                Constant.showTerms(this, false);
                break;



        }
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        return false;
    }

    /**
     * Back first closes an open drawer. Only when the drawer is closed does it show the inherited
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            showExitDialog();
        }
    }

    /**
     * The order of steps matters: setDefaultValues with false writes preference defaults only if
     * they were never applied. prefs and the keys come next because startVideoCall needs them, and
     * initViews must finish before the listeners below use its views.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_call_main_activity);
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // Get setting keys.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        resolutionKey = getString(R.string.pref_resolution_key);
        fpsKey = getString(R.string.pref_fps_key);
        maxVideoBitrateKey = getString(R.string.pref_maxvideobitrate_key);
        maxVideoBitrateValueKey = getString(R.string.pref_maxvideobitratevalue_key);
        startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
        startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);

        initViews();
        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDrawer();
            }
        });
        // When offline, the tap only shows a toast. When online, the first tap in this instance
        // shows the disclaimer, and the ad-or-connect choice runs only after the user accepts.
        // Later taps make that choice directly.
        tapToCallText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Constant.isNetworkAvailable(VideoCallMainActivity.this)) {
                    if (Constant.isNetworkAvailable(VideoCallMainActivity.this)) {
                        if (showAlertDialog) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(VideoCallMainActivity.this);
                            builder.setIcon(R.drawable.ic_report_uer);
                            builder.setTitle(getResources().getString(R.string.app_name));
                            builder.setMessage(getString(R.string.alertdialog_content));
                            builder.setPositiveButton(getString(R.string.accept_process), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Accepting clears the flag, so later taps in this instance
                                    // skip the dialog.
                                    showAlertDialog=false;
                                    dialog.dismiss();
                                    // The choice uses the counter's value from before this tap and
                                    // increments it afterward. For example, with a count of 3, the
                                    // value 0 leads to the ad path, and the values 1 and 2 connect
                                    // directly.
                                    if (adCounter == 0) {
                                        showAdOrConnect();
                                    } else {
                                        connect();
                                    }
                                    adCounter++;

                                }
                            });
                            builder.show();
                        }else {
                            if (adCounter == 0) {
                                showAdOrConnect();
                            } else {
                                connect();
                            }
                            adCounter++;

                        }

                    }else {
                        if (adCounter == 0) {
                            showAdOrConnect();
                        } else {
                            connect();
                        }
                        adCounter++;
                    }

                } else {
                    Toast.makeText(VideoCallMainActivity.this, "Could not reach server, Check your internet connection.", Toast.LENGTH_SHORT).show();
                }


            }
        });
        genderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoCallMainActivity.this, GetInfoActivity.class);
                intent.putExtra("isEdit", true);
                startActivity(intent);
            }
        });
        // Looked up after initViews; onResume loads a banner into it only when the view was found.
        adsBannerLayout=findViewById(R.id.linearAdsBanner);
    }
    @Override
    public void onDestroy() {
        // Releases the current interstitial before the activity is torn down; when no ad was ever
        // loaded the field is null and this is skipped.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        super.onDestroy();


    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passing the result to EasyPermissions is what lets it call the
        // @AfterPermissionGranted(111) method, connect, when the permissions are granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume(){
        // Runs on every return to this screen: it reloads the banner and refreshes the display
        // name, so a name edited in GetInfoActivity appears on return.
        super.onResume();

        if(adsBannerLayout!=null){
            loadBannerAd(adsBannerLayout);
        }
        String name = Constant.getDisplayName(VideoCallMainActivity.this);
        displayNameText.setText(name);

        // The interstitial is loaded once per cycle of fullscreen_count taps.
        if (Constant.adsModel != null && Constant.adsModel.getDataModel() != null) {
            // Example with fullscreen_count 3: after three accepted taps the counter is 3, so this
            // resets it to 0 and preloads an ad for the next tap. With no ads model, the counter
            // is neither reset nor used to preload here.
            if (adCounter == Constant.adsModel.getDataModel().getFullscreen_count()) {
                adCounter = 0;
            }
            if (adCounter == 0) {
                loadAdIfNeeded();
            }

        }
    }
}
