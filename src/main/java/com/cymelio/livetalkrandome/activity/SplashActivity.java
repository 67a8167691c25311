/*
 * Sets the splash layout, then asks the backend for this package's settings. Both callbacks end in
 * openNext. Only a successful response with a body updates the shared settings in Constant.
 * openNext chooses the next screen from the saved display name, then closes this one.
 */
package com.cymelio.livetalkrandome.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.retromodel.AdsModel;

import api.ApiClient;
import api.ApiService;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The launcher: loads the app settings from the server, then opens the profile on the first run
 * (no saved display name), else the main screen. A failed request still moves on.
 */
public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // ApiClient posts Retrofit callbacks to the main looper, so both callbacks may start
        // activities directly.
        ApiClient.getInstance().create(ApiService.class).getSettings(getPackageName()).enqueue(new Callback<AdsModel>() {
            @Override
            public void onResponse(Call<AdsModel> call, Response<AdsModel> response) {
                // A null body (an error status or an empty reply) leaves Constant.adsModel and
                // Constant.appCall as they were.
                AdsModel adsModel = response.body();
                if (adsModel != null) {
                    Constant.adsModel = adsModel;
                    // An app_call of 0 keeps the current value (1, the room call, by default)
                    // rather than switching to the socket call.
                    if (adsModel.getDataModel() != null && adsModel.getDataModel().getApp_call() != 0) {
                        Constant.appCall = adsModel.getDataModel().getApp_call();
                    }
                }
                openNext();
            }

            @Override
            public void onFailure(Call<AdsModel> call, Throwable t) {
                openNext();
            }
        });
    }

    void openNext() {
        if (Constant.getDisplayName(this).isEmpty()) {
            startActivity(new Intent(this, GetInfoActivity.class));
        } else {
            startActivity(new Intent(this, VideoCallMainActivity.class));
        }
        // Finishing removes the splash from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }
}
