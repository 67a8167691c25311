// Stand-in for AppLovin MAX's com.applovin.mediation.MaxAd (plain stand-in: no ad ever fills).
package com.applovin.mediation;

public interface MaxAd {
}
