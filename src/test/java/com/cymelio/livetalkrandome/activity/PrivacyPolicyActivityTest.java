/*
 * Puts an ads model with ads off and a policy link into Constant.adsModel, then opens the privacy
 * screen. It checks the version label, checks that the banner is hidden, checks that the policy
 * action opens the link with ACTION_VIEW, and checks that back finishes. The shared model is
 * cleared at the end.
 */
package com.cymelio.livetalkrandome.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.retromodel.AdsDataModel;
import com.cymelio.livetalkrandome.retromodel.AdsModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The privacy screen (ads off here): version, policy link, back. */
@RunWith(RobolectricTestRunner.class)
public class PrivacyPolicyActivityTest {
    @Test
    public void showsVersionOpensPolicyLinkAndCloses() {
        AdsDataModel data = new AdsDataModel();
        // "0" turns ads off, so the banner container must be GONE.
        data.setAdd_status("0");
        data.setPrivacy_policy_link("https://example.org/privacy");
        Constant.adsModel = new AdsModel();
        Constant.adsModel.setDataModel(data);

        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        // The version label is the app_version string formatted with "1.0".
        assertEquals(a.getString(R.string.app_version, "1.0"),
                ((TextView) a.findViewById(R.id.txtAppVersion)).getText().toString());
        assertEquals(View.GONE, a.findViewById(R.id.linearAdsBanner).getVisibility());

        a.findViewById(R.id.action_privacy).performClick();
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link must come straight from the model's privacy_policy_link.
        assertEquals("https://example.org/privacy", link.getDataString());

        a.findViewById(R.id.imgBack).performClick();
        assertTrue(a.isFinishing());
        // Cleared so later tests that read Constant.adsModel begin with no settings.
        Constant.adsModel = null;
    }
}
