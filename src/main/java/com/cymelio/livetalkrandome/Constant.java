package com.cymelio.livetalkrandome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import app.ads.ExitAdActivity;

import com.cymelio.livetalkrandome.retromodel.AdsModel;

import org.webrtc.PeerConnection;

import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * App-wide state shared by the screens, and the small helpers they call.
 */
public class Constant {
    /** The backend (API and signaling). A setting that points at this machine by default. */
    public static final String SERVER_URL = System.getProperty("livetalk.server", "http://127.0.0.1:8787/");

    private static final String PREFS = "user_info";

    public static AdsModel adsModel;
    /** The call screen to open: 1 the room call, anything else the socket call. Set by the server. */
    public static int appCall = 1;
    public static String demoVideo;
    public static boolean blockStatus;
    public static String userId;
    public static String lastRemoteUserId = "";
    public static String lastCallDuration = "0";
    public static List<PeerConnection.IceServer> iceServers;
    public static int fullscreenAdCounter = 0;

    public static String bannerAdUnitId = "banner";
    public static String interstitialAdUnitId = "interstitial";
    public static String nativeAdUnitId = "native";

    /** The signaling URL of the room call path. */
    public static String roomSignalingUrl() {
        return SERVER_URL + "room";
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Ads show only when the settings from the server turn them on. */
    public static boolean isAdEnabled(Context context) {
        return adsModel != null && adsModel.getDataModel() != null
                && "1".equals(adsModel.getDataModel().getAdd_status());
    }

    public static void saveUserInfo(Context context, int gender, String name) {
        prefs(context).edit().putInt("gender", gender).putString("name", name).apply();
    }

    public static String getDisplayName(Context context) {
        return prefs(context).getString("name", "");
    }

    public static int getGenderType(Context context) {
        return prefs(context).getInt("gender", 1);
    }

    public static int randomInRange(int min, int max) {
        return min + new Random().nextInt(max - min + 1);
    }

    public static boolean isTermsPending(Context context) {
        return prefs(context).getBoolean("terms_pending", true);
    }

    public static void setTermsPending(Context context, boolean pending) {
        prefs(context).edit().putBoolean("terms_pending", pending).apply();
    }

    public static boolean isConsentRequested(Context context) {
        return prefs(context).getBoolean("consent_requested", false);
    }

    public static void setConsentRequested(Context context, boolean requested) {
        prefs(context).edit().putBoolean("consent_requested", requested).apply();
    }

    /** The terms of use; on the first run they must be accepted with the button. */
    public static void showTerms(Activity activity, boolean firstRun) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.terms_title)
                .setMessage(R.string.terms_content)
                .setCancelable(!firstRun)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isIntentResolvable(Intent intent, Context context) {
        return intent.resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean isSamsungStore(Context context) {
        return "com.sec.android.app.samsungapps".equals(
                context.getPackageManager().getInstallerPackageName(context.getPackageName()));
    }

    /** Opens the store listing from a screen of the app. */
    public static void rateApp(ExitAdActivity activity) {
        activity.openStore();
    }

    /** Opens the privacy policy link from the settings; newTask starts it outside this task. */
    public static void openPrivacyPolicy(Activity activity, boolean newTask) {
        if (adsModel == null || adsModel.getDataModel() == null
                || adsModel.getDataModel().getPrivacy_policy_link() == null) {
            Toast.makeText(activity, R.string.network_error_message, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adsModel.getDataModel().getPrivacy_policy_link()));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        activity.startActivity(intent);
    }

    /** A random id made once per install, so each device is told apart by the server. */
    public static String getDeviceId(Context context) {
        String id = prefs(context).getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs(context).edit().putString("device_id", id).apply();
        }
        return id;
    }
}
