// Stand-in for AppLovin MAX's com.applovin.mediation.MaxError (plain stand-in: no ad ever fills).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();
}
