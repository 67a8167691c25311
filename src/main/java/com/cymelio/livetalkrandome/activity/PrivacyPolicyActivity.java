/*
 * Shows the installed app version, a button that opens the privacy policy through
 * Constant.openPrivacyPolicy, a back button that finishes, and a banner ad when ads are enabled.
 * onCreate binds the views, fills in the version and click handlers, then calls loadBannerAd,
 * which builds a MaxAdView into adsBannerLayout. onDestroy destroys that banner before the
 * superclass tears down.
 */
package com.cymelio.livetalkrandome.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;

import app.ads.ExitAdActivity;

public class PrivacyPolicyActivity extends ExitAdActivity {
    TextView appVersionText;
    ImageView backButton;
    Button privacyButton;
    /**
     * Set only when loadBannerAd builds a banner, so it stays null when ads are off and onDestroy
     * skips it.
     */
    MaxAdView adView;
    LinearLayout adsBannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_policy);
        this.appVersionText = findViewById(R.id.txtAppVersion);
        this.privacyButton = findViewById(R.id.action_privacy);
        this.backButton = findViewById(R.id.imgBack);
        try {
            // The package's own versionName is formatted into the app_version string. If the
            // lookup fails, the stack trace is printed and the text stays as the layout set it.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            this.appVersionText.setText(getString(R.string.app_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Constant.openPrivacyPolicy(PrivacyPolicyActivity.this, true);
            }
        });
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PrivacyPolicyActivity.this.finish();
            }
        });


        // Must be bound before loadBannerAd, which uses it on both the enabled and disabled
        // branches.
        adsBannerLayout = findViewById(R.id.linearAdsBanner);
        loadBannerAd();
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Shows and loads the banner only when Constant.isAdEnabled allows it. Otherwise the
     * container is hidden.
     */
    void loadBannerAd() {


        if (Constant.isAdEnabled(PrivacyPolicyActivity.this)) {
            adsBannerLayout.setVisibility(View.VISIBLE);
            // Load an ad.


            adView = new MaxAdView(Constant.bannerAdUnitId, PrivacyPolicyActivity.this);
            // Only load failure is handled here; the other callbacks are left empty.
            adView.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {

                }

                @Override
                public void onAdDisplayed(MaxAd ad) {

                }

                @Override
                public void onAdHidden(MaxAd ad) {

                }

                @Override
                public void onAdClicked(MaxAd ad) {

                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {

                    // On failure, the error message and code are logged, auto refresh is stopped
                    // and the banner is hidden. The same container is then handed to the
                    // one-argument loadBannerAd overload.
                    Log.e("EEEE", error.getMessage() + "==>" + error.getCode());
                    adView.stopAutoRefresh();
                    adView.setVisibility(View.GONE);

                    loadBannerAd(adsBannerLayout);
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError error) {

                }

                @Override
                public void onAdExpanded(MaxAd ad) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {

                }
            });


            // Full width, with a fixed pixel height taken from banner_height. The view is added to
            // the container before loadAd, so it is in place when the ad arrives.
            int widthPx = ViewGroup.LayoutParams.MATCH_PARENT;
            int heightPx = getResources().getDimensionPixelSize(R.dimen.banner_height);
            adView.setLayoutParams(new FrameLayout.LayoutParams(widthPx, heightPx));
            adsBannerLayout.addView(adView);

            adView.loadAd();

        } else {
            adsBannerLayout.setVisibility(View.GONE);
        }

    }
}
