/*
 * Shows the WebRTC call settings in a PreferenceFragmentCompat and keeps each preference's summary
 * text in step with its stored value. onCreate reads the preference keys from string resources,
 * adds a banner when allowed, and installs the fragment. onResume registers the activity as a
 * SharedPreferences listener, refreshes every summary and greys out options the device cannot use;
 * onPause unregisters it. Each change event is routed by key to one of four sync helpers, and
 * changes to the two bitrate-mode keys also switch whether their value preference is editable.
 */
package com.cymelio.livetalkrandome.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;

import app.ads.ExitAdActivity;

import org.webrtc.Camera2Enumerator;
import org.webrtc.audio.JavaAudioDeviceModule;

/**
 * Settings activity for calls.
 */
public class CallSettingsActivity extends ExitAdActivity
                                  implements SharedPreferences.OnSharedPreferenceChangeListener{
  /**
   * Created in onCreate; onResume, onPause and every sync and update helper reach the preferences
   * through this instance.
   */
  private CallSettingsActivity.SettingsFragment settingsFragment;
  /**
   * Preference keys read from string resources in onCreate; they must match the keys in the
   * preferences XML, because findPreference returns null for any key missing there and the helpers
   * then fail.
   */
  private String camera2Key;
  private String resolutionKey;
  private String fpsKey;
  private String maxVideoBitrateKey;
  private String maxVideoBitrateValueKey;
  private String videoCodecKey;
  private String hwCodecKey;
  private String captureToTextureKey;
  private String flexFecKey;
  private String startAudioBitrateKey;
  private String startAudioBitrateValueKey;
  private String audioCodecKey;
  private String noAudioProcessingKey;
  private String opensLesKey;
  private String disableBuiltInAecKey;
  private String disableBuiltInNsKey;
  private String disableWebRtcAgcAndHpfKey;
  private String speakerphoneKey;

  ImageView backButton;
  LinearLayout adsBannerLayout;
  /**
   * Null unless loadAdBanner created a banner, which is why onDestroy checks it.
   */
  MaxAdView adView;


  /**
   * Fragment holding the call preferences; onCreate passes it R.xml.preferences, so every key looked up
   * below must exist in that XML.
   */
  public static class SettingsFragment extends PreferenceFragmentCompat{
    @Override
    public void onDestroy() {
      super.onDestroy();
    }

    /**
     * Left empty because the hierarchy is added in onCreate instead, so rootKey is ignored.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Must follow super.onCreate, which sets up the PreferenceManager that this call inflates
      // into.
      addPreferencesFromResource(R.xml.preferences);
    }
  }

  // Enables the start audio bitrate value only when a non-default bitrate is selected.
  private void updateStartAudioBitrateState(SharedPreferences sharedPreferences) {
    Preference startAudioBitratePref =
            settingsFragment.findPreference(
                     startAudioBitrateValueKey);
    String bitrateDefault = getString(R.string.pref_startaudiobitrate_default);
    String bitrate = sharedPreferences.getString(startAudioBitrateKey, bitrateDefault);
    // The stored mode string is compared with the default resource string; a missing key falls
    // back to that default, so an unset bitrate also leaves the value field disabled.
    if (bitrate.equals(bitrateDefault)) {
      startAudioBitratePref.setEnabled(false);
    } else {
      startAudioBitratePref.setEnabled(true);
    }
  }

  /**
   * Same rule for video: the max bitrate value is editable only when the stored max-bitrate mode
   * differs from pref_maxvideobitrate_default.
   */
  private void updateMaxVideoBitrateState(SharedPreferences sharedPreferences) {
    Preference maxVideoBitratePreference =
            settingsFragment.findPreference(
                    maxVideoBitrateValueKey);
    String maxBitrateDefault = getString(R.string.pref_maxvideobitrate_default);
    String maxBitrate = sharedPreferences.getString(maxVideoBitrateKey, maxBitrateDefault);
    if (maxBitrate.equals(maxBitrateDefault)) {
      maxVideoBitratePreference.setEnabled(false);
    } else {
      maxVideoBitratePreference.setEnabled(true);
    }
  }

  /**
   * Shows the raw stored string as the summary; an absent key gives an empty summary.
   */
  private void syncStringPreference(SharedPreferences sharedPreferences,String key) {
    Preference preference = settingsFragment.findPreference(key);
    preference.setSummary(sharedPreferences.getString(key, ""));
  }
  /**
   * An absent boolean counts as true, so an unset switch reads as enabled; the summary is the
   * localized enabled or disabled text, not the raw value.
   */
  private void syncBooleanPreference(SharedPreferences sharedPreferences,String key) {
    Preference preference = settingsFragment.findPreference(key);
    String boolString = (sharedPreferences.getBoolean(key, true)) ?
            getString(R.string.pref_value_enabled) : getString(R.string.pref_value_disabled);
    preference.setSummary(boolString);
  }
  /**
   * Appends a unit to the stored number, e.g. "1700" becomes "1700 kbps"; an unset key shows "
   * kbps" alone.
   */
  private void syncBitratePreference(SharedPreferences sharedPreferences,String key) {
    Preference preference = settingsFragment.findPreference(key);
    String bitratePreferenceValue = sharedPreferences.getString(key, "") + " kbps";
    preference.setSummary(bitratePreferenceValue);
  }

  private void syncListPreferenceSummary(SharedPreferences sharedPreferences,String key) {
    // This key must belong to a ListPreference; any other preference type throws
    // ClassCastException.
    ListPreference listPreference = settingsFragment.findPreference(key);
    // getEntry returns the label shown to the user for the current value, not the stored value
    // itself.
    listPreference.setSummary(listPreference.getEntry());
  }

  /**
   * Adds a banner only when Constant.isAdEnabled allows it; otherwise the container is hidden and
   * adView stays null.
   */
  void loadAdBanner() {
    if (Constant.isAdEnabled(this)) {
      adsBannerLayout.setVisibility(View.VISIBLE);

      /* applovin banner*/
      adView = new MaxAdView(Constant.bannerAdUnitId, this);
      adView.setListener(new MaxAdViewAdListener() {
        @Override public void onAdExpanded(MaxAd ad) {

        }

        @Override public void onAdCollapsed(MaxAd ad) {

        }

        @Override public void onAdLoaded(MaxAd ad) {

        }

        @Override public void onAdDisplayFailed(MaxAd ad, MaxError error) {

        }

        @Override public void onAdClicked(MaxAd ad) {

        }

        @Override public void onAdDisplayed(MaxAd ad) {

        }

        @Override public void onAdHidden(MaxAd ad) {

        }

        // On a failed load, refresh is stopped and this view hidden, though it stays inside
        // adsBannerLayout; the same container is then handed to the inherited loadBannerAd.
        @Override public void onAdLoadFailed(String adUnitId, MaxError maxError) {

          Log.e("EEEE", maxError.getMessage() + "==>" + maxError.getCode());
          adView.stopAutoRefresh();
          adView.setVisibility(View.GONE);

          loadBannerAd(adsBannerLayout);
        }
      });



      // Height comes from the banner_height dimension and width fills the container.
      int height = getResources().getDimensionPixelSize(R.dimen.banner_height);
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height);
      adView.setLayoutParams(params);
      adsBannerLayout.addView(adView);
      adView.loadAd();
    }else {
      adsBannerLayout.setVisibility(View.GONE);

    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.call_settings_activity);


    backButton = findViewById(R.id.imgBack);
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        finish();


      }
    });

    // Must be assigned before loadAdBanner, which shows or hides this container.
    adsBannerLayout = findViewById(R.id.linearAdsBanner);

    loadAdBanner();


    camera2Key = getString(R.string.pref_camera2_key);
    resolutionKey = getString(R.string.pref_resolution_key);
    fpsKey = getString(R.string.pref_fps_key);
    maxVideoBitrateKey = getString(R.string.pref_maxvideobitrate_key);
    maxVideoBitrateValueKey = getString(R.string.pref_maxvideobitratevalue_key);
    videoCodecKey = getString(R.string.pref_videocodec_key);
    hwCodecKey = getString(R.string.pref_hwcodec_key);
    captureToTextureKey = getString(R.string.pref_capturetotexture_key);
    flexFecKey = getString(R.string.pref_flexfec_key);
    startAudioBitrateKey = getString(R.string.pref_startaudiobitrate_key);
    startAudioBitrateValueKey = getString(R.string.pref_startaudiobitratevalue_key);
    audioCodecKey = getString(R.string.pref_audiocodec_key);
    noAudioProcessingKey = getString(R.string.pref_noaudioprocessing_key);
    opensLesKey = getString(R.string.pref_opensles_key);
    disableBuiltInAecKey = getString(R.string.pref_disable_built_in_aec_key);
    disableBuiltInNsKey = getString(R.string.pref_disable_built_in_ns_key);
    disableWebRtcAgcAndHpfKey = getString(R.string.pref_disable_webrtc_agc_and_hpf_key);
    speakerphoneKey = getString(R.string.pref_speakerphone_key);
    // Create a new SettingsFragment to display current settings.

    settingsFragment = new CallSettingsActivity.SettingsFragment();
    getSupportFragmentManager()
            .beginTransaction()
            .replace(R.id.setting_content, settingsFragment)
            .commit();
  }

  @Override
  public void onDestroy() {
    if (adView != null) {
      adView.destroy();
    }

    super.onDestroy();
  }

  @Override
  protected void onPause() {
    super.onPause();
    // Pairs with the registration in onResume, so no summary updates arrive while the activity is
    // paused.
    SharedPreferences sharedPreferences = settingsFragment.getPreferenceManager().getSharedPreferences();
    sharedPreferences.unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    SharedPreferences sharedPreferences = settingsFragment.getPreferenceManager().getSharedPreferences();
    // Registered first; the full sync that follows also picks up any change made while the
    // activity was paused.
    sharedPreferences.registerOnSharedPreferenceChangeListener(this);
    syncBooleanPreference(sharedPreferences, camera2Key);
    syncStringPreference(sharedPreferences, resolutionKey);
    syncStringPreference(sharedPreferences, fpsKey);
    syncStringPreference(sharedPreferences, maxVideoBitrateKey);
    syncBitratePreference(sharedPreferences, maxVideoBitrateValueKey);
    // Runs after the mode and value summaries, so the value preference's enabled state matches the
    // mode just read.
    updateMaxVideoBitrateState(sharedPreferences);
    syncStringPreference(sharedPreferences, videoCodecKey);
    syncBooleanPreference(sharedPreferences, hwCodecKey);
    syncBooleanPreference(sharedPreferences, captureToTextureKey);
    syncBooleanPreference(sharedPreferences, flexFecKey);
    syncStringPreference(sharedPreferences, startAudioBitrateKey);
    syncBitratePreference(sharedPreferences, startAudioBitrateValueKey);
    updateStartAudioBitrateState(sharedPreferences);
    syncStringPreference(sharedPreferences, audioCodecKey);
    syncBooleanPreference(sharedPreferences, noAudioProcessingKey);
    syncBooleanPreference(sharedPreferences, opensLesKey);
    syncBooleanPreference(sharedPreferences, disableBuiltInAecKey);
    syncBooleanPreference(sharedPreferences, disableBuiltInNsKey);
    syncBooleanPreference(sharedPreferences, disableWebRtcAgcAndHpfKey);
    syncListPreferenceSummary(sharedPreferences, speakerphoneKey);
    // Only enable camera2 capture on supported platforms.
    if (!Camera2Enumerator.isSupported(this)) {
      Preference camera2Preference =
              settingsFragment.findPreference(camera2Key);

      camera2Preference.setSummary(getString(R.string.pref_camera2_not_supported));
      camera2Preference.setEnabled(false);
    }

    // Same pattern for the built-in echo canceller and noise suppressor: when the device lacks
    // one, the switch that disables it is greyed out with an explanatory summary.
    if (!JavaAudioDeviceModule.isBuiltInAcousticEchoCancelerSupported()) {
      Preference disableBuiltInAECPreference =
              settingsFragment.findPreference(disableBuiltInAecKey);
      disableBuiltInAECPreference.setSummary(getString(R.string.pref_built_in_aec_not_available));
      disableBuiltInAECPreference.setEnabled(false);
    }
    if (!JavaAudioDeviceModule.isBuiltInNoiseSuppressorSupported()) {
      Preference disableBuiltInNSPreference =
              settingsFragment.findPreference(disableBuiltInNsKey);
      disableBuiltInNSPreference.setSummary(getString(R.string.pref_built_in_ns_not_available));
      disableBuiltInNSPreference.setEnabled(false);
    }
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    // Each key goes to the helper for its value type: text, kbps number, boolean or list label;
    // keys not named here change nothing.
    if (key.equals(resolutionKey)
            || key.equals(fpsKey)
            || key.equals(maxVideoBitrateKey)
            || key.equals(videoCodecKey)
            || key.equals(startAudioBitrateKey)
            || key.equals(audioCodecKey)) {
      syncStringPreference(sharedPreferences, key);
    } else if (key.equals(maxVideoBitrateValueKey)
            || key.equals(startAudioBitrateValueKey)) {
      syncBitratePreference(sharedPreferences, key);
    } else if (key.equals(camera2Key)
            || key.equals(hwCodecKey)
            || key.equals(captureToTextureKey)
            || key.equals(flexFecKey)
            || key.equals(noAudioProcessingKey)
            || key.equals(opensLesKey)
            || key.equals(disableBuiltInAecKey)
            || key.equals(disableBuiltInNsKey)
            || key.equals(disableWebRtcAgcAndHpfKey)
    ) {
      syncBooleanPreference(sharedPreferences, key);
    } else if (key.equals(speakerphoneKey)) {
      syncListPreferenceSummary(sharedPreferences, key);
    }

    // Kept outside the chain above because the mode keys have already had their summary synced
    // there and also need their value preference enabled or disabled.
    if (key.equals(maxVideoBitrateKey))
      updateMaxVideoBitrateState(sharedPreferences);


    if (key.equals(startAudioBitrateKey))
      updateStartAudioBitrateState(sharedPreferences);

  }
}
