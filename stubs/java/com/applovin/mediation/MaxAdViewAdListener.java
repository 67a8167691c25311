// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAdViewAdListener (plain stand-in: no ad ever fills).
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
