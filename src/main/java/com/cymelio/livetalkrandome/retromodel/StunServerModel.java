/*
 * Holds the three strings url, unm and psw for one entry of VideoCallUserModel's stun_server list,
 * with a getter and setter for each and no checks.
 */
package com.cymelio.livetalkrandome.retromodel;

public class StunServerModel {

    private String psw;
    private String unm;
    private String url;

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getUnm() {
        return unm;
    }

    public void setUnm(String unm) {
        this.unm = unm;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
