/*
 * Paces AppLovin MAX interstitials with a shared counter. loadFullscreenAds resets
 * Constant.fullscreenAdCounter when it reaches 3, and it starts a load when no ad is held.
 * showFullscreenAds shows a ready ad only when the counter is 0; otherwise it calls the close
 * listener at once, and in every case it then increments the counter. The shared listener clears
 * the held ad on display or failure, so the next load call creates a new one.
 */
package com.cymelio.livetalkrandome.retromodel;

import android.app.Activity;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cymelio.livetalkrandome.Constant;

public class AdsUtil {
    public interface OnAdClosedListener {
        void onAdClosed();
    }

    /**
     * Null when no ad is held; loadApplovin sets it and the listener clears it, and this null is
     * what lets loadFullscreenAds start a new load.
     */
    private MaxInterstitialAd interstitialAd;
    public OnAdClosedListener mOnAdClosedListener;
    public Activity mActivity;

    /**
     * Set when each interstitial is created, so a failed load is seen too, not only the events
     * after showAd.
     */
    private final MaxAdViewAdListener adListener = new MaxAdViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {

        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            interstitialAd = null;

        }

        @Override
        public void onAdHidden(MaxAd ad) {
            Log.d("TAG", "The ad was dismissed.");

            if (mOnAdClosedListener != null) {
                mOnAdClosedListener.onAdClosed();
            }

        }

        @Override
        public void onAdClicked(MaxAd ad) {

        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            interstitialAd = null;

        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // The ad never showed: drop it so a fresh one can load, and go on as on close.
            interstitialAd = null;
            if (mOnAdClosedListener != null) {
                mOnAdClosedListener.onAdClosed();
            }
        }

        @Override
        public void onAdExpanded(MaxAd ad) {

        }

        @Override
        public void onAdCollapsed(MaxAd ad) {

        }
    };

    public void loadApplovin(Activity activity) {

        // Replaces the reference to any ad already held without checking it, so calling this
        // directly while an ad is still loading drops that ad.
        interstitialAd = new MaxInterstitialAd(Constant.interstitialAdUnitId, activity);
        interstitialAd.setListener(adListener);
        interstitialAd.loadAd();
    }

    public void loadFullscreenAds(Activity activity) {

        // Reset the counter so the next call to showFullscreenAds shows an ad
        if (Constant.fullscreenAdCounter == 3) {

            Constant.fullscreenAdCounter = 0;
        }

        if (interstitialAd == null) {
            loadApplovin(activity);
        }
    }

    public void showFullscreenAds(Activity activity, OnAdClosedListener onAdClosedListener) {
        this.mActivity = activity;
        this.mOnAdClosedListener = onAdClosedListener;

        Log.e("AAAAA",Constant.fullscreenAdCounter+"");
        // Trace: at counter 0 the ad is shown and the counter becomes 1; calls at 1 and 2 go
        // straight to the listener; at 3, loadFullscreenAds sets it back to 0. A skipped or
        // unready show still counts.
        if (Constant.fullscreenAdCounter == 0) {

            if (interstitialAd != null && interstitialAd.isReady()) {
                Log.e("AAAAA",Constant.fullscreenAdCounter+"SHOW");

                interstitialAd.showAd();

            } else {
                // No ready ad: the callback runs at once, so the caller's flow does not wait for
                // an ad that will not show.
                if (mOnAdClosedListener != null) {
                    mOnAdClosedListener.onAdClosed();
                }

            }

        } else {
            if (mOnAdClosedListener != null) {
                mOnAdClosedListener.onAdClosed();
            }


        }
        Constant.fullscreenAdCounter++;
    }
}
