/*
 * Hosts two ad-backed dialogs: an exit prompt whose buttons either finish the activity or open the
 * app's store page, and a one-button message dialog. Each dialog fills its ad slot with an
 * AppLovin MAX native ad bound to the max_native_ad layout. If that load fails, a StartApp 300x250
 * Mrec is put in the same slot instead. The two dialogs keep separate loader and ad fields, each
 * replaced on the next load, and onDestroy releases whatever they still hold.
 */
package app.ads;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.nativeAds.MaxNativeAdListener;
import com.applovin.mediation.nativeAds.MaxNativeAdLoader;
import com.applovin.mediation.nativeAds.MaxNativeAdView;
import com.applovin.mediation.nativeAds.MaxNativeAdViewBinder;
import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.Mrec;

public class ExitAdActivity extends AppCompatActivity {
    /**
     * Loader and latest loaded ad for the message dialog's slot (banner) and the exit dialog's
     * slot (exit); each ad is destroyed through the loader field of its own pair.
     */
    private MaxNativeAdLoader bannerAdLoader, exitAdLoader;
    private MaxAd bannerAd, exitAd;

    /**
     * Builds a fresh template view for every load; the binder maps the SDK's title, body,
     * advertiser, icon, media, options and call-to-action slots onto ids in max_native_ad.
     */
    private MaxNativeAdView createNativeAdView() {
        MaxNativeAdViewBinder binder = new MaxNativeAdViewBinder.Builder(R.layout.max_native_ad)
                .setTitleTextViewId(R.id.native_title)
                .setBodyTextViewId(R.id.native_text)
                .setAdvertiserTextViewId(R.id.native_sponsored_text_view)
                .setIconImageViewId(R.id.native_icon_image)
                .setMediaContentViewGroupId(R.id.native_main_image)
                .setOptionsContentViewGroupId(R.id.ad_options_view)
                .setCallToActionButtonId(R.id.btnCTA)
                .build();

        return new MaxNativeAdView(binder, this);
    }

    /**
     * Shows a non-cancelable dialog with the given title and text whose only visible button, Ok,
     * dismisses it, so the back key can't close it.
     */
    @SuppressLint("SetTextI18n")
    public void showMessageDialog(String title, String description) {
        Dialog dialog = new Dialog(this, R.style.AdsDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.setCancelable(false);

        dialog.show();
        // Stretches the shown window to the full screen; the exit dialog skips this and keeps the
        // size its style gives.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        TextView txtTitleDialog = dialog.findViewById(R.id.txtTileDialog);
        TextView txtMessageDialog = dialog.findViewById(R.id.txtMessageDialog);
        Button btnNegative = dialog.findViewById(R.id.btnNegative);
        Button btnPositive = dialog.findViewById(R.id.btnPositive);
        LinearLayout linearAdsBanner = dialog.findViewById(R.id.linearAdsBanner);

        // The ad loads asynchronously into the slot and replaces the loader used by the previous
        // message dialog.
        loadNativeAd(linearAdsBanner);

        // Hidden, so the No label and listener set below have no visible effect.
        btnNegative.setVisibility(View.GONE);

        txtTitleDialog.setText(title);
        txtMessageDialog.setText(description);

        btnPositive.setText("Ok");
        btnNegative.setText("No");

        btnPositive.setOnClickListener(v -> dialog.dismiss());
        btnNegative.setOnClickListener(v -> dialog.dismiss());
    }

    /**
     * Cancelable exit prompt: the positive button, labeled no_exit, dismisses and finishes the
     * activity, and the negative one, labeled rate_now, dismisses and opens the store.
     */
    public void showExitDialog() {
        Dialog dialog = new Dialog(this, R.style.AdsDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_layout);
        dialog.setCancelable(true);

        dialog.show();

        TextView txtTitleDialog = dialog.findViewById(R.id.txtTileDialog);
        TextView txtMessageDialog = dialog.findViewById(R.id.txtMessageDialog);
        TextView btnNegative = dialog.findViewById(R.id.btnNegative);
        TextView btnPositive = dialog.findViewById(R.id.btnPositive);
        LinearLayout linearAdsBanner = dialog.findViewById(R.id.linearAdsBanner);

        // This loader is separate from the message dialog's, so each ad can be destroyed through
        // its own loader in onDestroy. A loader from an earlier showing is destroyed first.
        if (exitAdLoader != null) {
            exitAdLoader.destroy();
        }
        // Uses the same ad unit as the message dialog's loader.
        exitAdLoader = new MaxNativeAdLoader(Constant.nativeAdUnitId, this);
        exitAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(@NonNull MaxAd ad) {
                super.onNativeAdClicked(ad);
            }

            @Override
            public void onNativeAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                Log.e("EEEE", error.getMessage() + "==>" + error.getCode());
                // On failure the Mrec is added to the slot without clearing it first.
                loadMrecAd(linearAdsBanner);
            }

            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, @NonNull MaxAd ad) {
                // The previous exit ad is destroyed before it is replaced, so only one is held at
                // a time; removeAllViews then swaps the new view in.
                if (exitAd != null) {
                    exitAdLoader.destroy(exitAd);
                }
                exitAd = ad;
                linearAdsBanner.removeAllViews();
                linearAdsBanner.addView(nativeAdView);
            }
        });
        exitAdLoader.loadAd(createNativeAdView());
        // The ad is requested either way; this only decides whether the slot is shown.
        if (Constant.isAdEnabled(this)) {
            linearAdsBanner.setVisibility(View.VISIBLE);
        } else {
            linearAdsBanner.setVisibility(View.GONE);
        }

        txtTitleDialog.setText(getString(R.string.exit));
        txtMessageDialog.setText(getString(R.string.sure_exit));

        btnPositive.setText(getString(R.string.no_exit));
        btnNegative.setText(getString(R.string.rate_now));

        btnPositive.setOnClickListener(v -> {
            dialog.dismiss();
            finish();
        });
        btnNegative.setOnClickListener(v -> {
            dialog.dismiss();
            openStore();
        });
    }

    /**
     * Each call creates a new loader and keeps only the latest one, destroying the one before.
     */
    public void loadNativeAd(LinearLayout linearAdsBanner) {
        if (bannerAdLoader != null) {
            bannerAdLoader.destroy();
        }
        bannerAdLoader = new MaxNativeAdLoader(Constant.nativeAdUnitId, this);
        bannerAdLoader.setNativeAdListener(new MaxNativeAdListener() {
            @Override
            public void onNativeAdClicked(@NonNull MaxAd ad) {
                super.onNativeAdClicked(ad);
            }

            @Override
            public void onNativeAdLoadFailed(@NonNull String adUnitId, @NonNull MaxError error) {
                Log.e("EEEE", error.getMessage() + "==>" + error.getCode());
                // Same fallback as the exit dialog: a StartApp Mrec is appended to the slot.
                loadMrecAd(linearAdsBanner);
            }

            @Override
            public void onNativeAdLoaded(@Nullable MaxNativeAdView nativeAdView, @NonNull MaxAd ad) {
                // Only the newest ad stays referenced; the earlier one is destroyed through the
                // current loader.
                if (bannerAd != null) {
                    bannerAdLoader.destroy(bannerAd);
                }
                bannerAd = ad;
                linearAdsBanner.removeAllViews();
                linearAdsBanner.addView(nativeAdView);
            }
        });
        bannerAdLoader.loadAd(createNativeAdView());
    }


    /**
     * Clears the slot first, so the banner replaces any native ad or Mrec already there.
     */
    public void loadBannerAd(LinearLayout linearAdsBanner) {
        linearAdsBanner.removeAllViews();
        Banner banner = new Banner(this);
        RelativeLayout.LayoutParams bannerParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        bannerParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        bannerParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        banner.loadAd();
        linearAdsBanner.addView(banner, bannerParameters);
    }

    /**
     * Appends rather than replaces: anything already in the slot stays, and the Mrec is placed
     * after it.
     */
    public void loadMrecAd(LinearLayout linearAdsBanner) {
        // Create the StartApp Mrec ad view
        Mrec mrecAdView = new Mrec(this);

        // Set the Mrec layout parameters
        RelativeLayout.LayoutParams mrecParameters = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        mrecParameters.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mrecParameters.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Load and show the 300x250 Mrec ad
        mrecAdView.loadAd(300, 250);
        linearAdsBanner.addView(mrecAdView, mrecParameters);

    }

    public void openStore() {
        String url;
        // The market: scheme needs an installed app that handles it. Otherwise startActivity
        // throws ActivityNotFoundException, and the user is told instead.
        if (Constant.isSamsungStore(this)) {
            // Samsung's store page is reached through an http link and other stores through
            // market:, both carrying this app's package name.
            url = "http://apps.samsung.com/appquery/appDetail.as?appId="
                    + this.getPackageName();
        } else {
            url = "market://details?id="
                    + this.getPackageName();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No app can open the store", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Each held ad is destroyed through its loader before the loaders themselves, and all
        // before super.onDestroy; an ad field is set only by its own loader's listener, so its
        // loader field is non-null whenever the ad is.
        if (bannerAd != null) {
            bannerAdLoader.destroy(bannerAd);
        }
        if (exitAd != null) {
            exitAdLoader.destroy(exitAd);
        }
        if (bannerAdLoader != null) {
            bannerAdLoader.destroy();
        }
        if (exitAdLoader != null) {
            exitAdLoader.destroy();
        }
        super.onDestroy();
    }
}
