// Stand-in for AppLovin MAX's com.applovin.mediation.MaxError (plain stand-in: no ad ever fills).
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    /** The stand-in's own: the one error every load fails with, as no ad network answers here. */
    MaxError NO_FILL = new MaxError() {
        public int getCode() { return 204; }
        public String getMessage() { return "No fill"; }
    };
}
