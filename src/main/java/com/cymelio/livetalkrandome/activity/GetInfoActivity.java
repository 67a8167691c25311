/*
 * Collects a display name and gender, either on first run or, when started with the boolean extra
 * "isEdit", to change the values already stored through Constant. In edit mode the form is
 * pre-filled from Constant and finishing simply returns to the previous screen. Otherwise
 * submitting goes on to VideoCallMainActivity and pressing back goes to SplashActivity. Gender is
 * stored as 1 for male, 2 for female and 3 for other.
 */
package com.cymelio.livetalkrandome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;

import app.ads.ExitAdActivity;

public class GetInfoActivity extends ExitAdActivity {

    EditText nameEdit;
    RadioGroup genderGroup;
    TextView submitText;
    boolean isEditMode;

    LinearLayout adsBannerLayout;

    @Override
    public void onBackPressed() {
        // Edit mode only closes this screen; in the first-run flow SplashActivity is started
        // before finishing.
        if (isEditMode) {

        } else {
            startActivity(new Intent(this, SplashActivity.class));
        }

        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.get_info_activity);

        nameEdit = findViewById(R.id.edit_name);
        genderGroup = findViewById(R.id.radioGroupGender);
        submitText = findViewById(R.id.txtSubmit);

        isEditMode = getIntent().getBooleanExtra("isEdit", false);
        if (isEditMode) {
            String name = Constant.getDisplayName(this);
            int gender = Constant.getGenderType(this);

            nameEdit.setText(name);
            // Any stored value other than 2 or 3 selects the male button.
            if (gender == 2) {
                genderGroup.check(R.id.radioFemale);
            } else if (gender == 3) {
                genderGroup.check(R.id.radioOther);
            } else {
                genderGroup.check(R.id.radiomale);
            }

        }

        adsBannerLayout = findViewById(R.id.linearAdsBanner);
        loadNativeAd(adsBannerLayout);

        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A name of only spaces counts as empty, and the saved name is trimmed.
                if (nameEdit.getText().toString().trim()
                    .equals("")) {
                    nameEdit.setError("Enter display name");
                    nameEdit.requestFocus();

                } else {
                    // Starts at 1, so male or no checked button both save as 1.
                    int gender = 1;

                    if (genderGroup.getCheckedRadioButtonId() == R.id.radioFemale) {
                        gender = 2;
                    } else if (genderGroup.getCheckedRadioButtonId() == R.id.radioOther) {
                        gender = 3;
                    }

                    Constant.saveUserInfo(GetInfoActivity.this,gender,nameEdit.getText().toString().trim());

                    // Only the first-run flow continues to the call screen; in edit mode finishing
                    // returns to the screen that opened this one.
                    if (!isEditMode) {
                        Intent intent = new Intent(GetInfoActivity.this, VideoCallMainActivity.class);
                        startActivity(intent);
                    }
                    finish();
                }
            }
        });
    }
}
