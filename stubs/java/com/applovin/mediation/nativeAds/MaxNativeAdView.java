// Stand-in for AppLovin MAX's com.applovin.mediation.nativeAds.MaxNativeAdView: a plain empty view
// (no ad ever fills, so it is never shown).
package com.applovin.mediation.nativeAds;

import android.content.Context;
import android.widget.FrameLayout;

public class MaxNativeAdView extends FrameLayout {
    public MaxNativeAdView(MaxNativeAdViewBinder binder, Context context) {
        super(context);
    }
}
