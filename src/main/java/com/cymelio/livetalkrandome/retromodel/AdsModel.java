/*
 * Outer wrapper for the settings response: Gson fills status from the "status" key and dataModel,
 * an AdsDataModel, from the "data" key.
 */
package com.cymelio.livetalkrandome.retromodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsModel {

    @Expose
    @SerializedName("data")
    private AdsDataModel dataModel=null;

    @Expose
    @SerializedName("status")
    private boolean status;


    public AdsDataModel getDataModel() {
        return dataModel;
    }

    public void setDataModel(AdsDataModel dataModel) {
        this.dataModel = dataModel;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

}
