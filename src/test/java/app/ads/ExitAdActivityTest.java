/*
 * Robolectric tests that build real activities. The first stores an ads model in the static
 * Constant.adsModel before any activity is built, so that the activities set up their ad slots
 * from it. It then checks which ad views fill the slots and that the message dialog shows one
 * button. The second makes starting an unresolvable intent fail, then checks that the exit dialog
 * reports this in a toast.
 */
package app.ads;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;
import com.cymelio.livetalkrandome.activity.GetInfoActivity;
import com.cymelio.livetalkrandome.activity.PrivacyPolicyActivity;
import com.cymelio.livetalkrandome.retromodel.AdsDataModel;
import com.cymelio.livetalkrandome.retromodel.AdsModel;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.Mrec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The ad slots and the message dialog; MAX never fills here, so the fallbacks run. */
@RunWith(RobolectricTestRunner.class)
public class ExitAdActivityTest {
    @Test
    public void slotsFallBackToStartAppAndMessageDialogHasOneOkButton() {
        AdsDataModel data = new AdsDataModel();
        // The status string is set to "1" as the activities read it.
        data.setAdd_status("1");
        // Constant.adsModel is static and shared, so it must be assigned before the activities are
        // built, because they read it during setup.
        Constant.adsModel = new AdsModel();
        Constant.adsModel.setDataModel(data);
        LinearLayout nativeSlot = Robolectric.buildActivity(GetInfoActivity.class).setup().get()
                .findViewById(R.id.linearAdsBanner);
        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        LinearLayout bannerSlot = a.findViewById(R.id.linearAdsBanner);
        // Runs the tasks posted to the main looper; the fallback ad views are added by those
        // tasks.
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last child is checked, since the slot may hold other views before the Mrec.
        assertTrue(nativeSlot.getChildAt(nativeSlot.getChildCount() - 1) instanceof Mrec);
        assertEquals(View.VISIBLE, bannerSlot.getVisibility());
        // Exactly one child is expected, so the banner is added once and not stacked.
        assertEquals(1, bannerSlot.getChildCount());
        assertTrue(bannerSlot.getChildAt(0) instanceof Banner);

        a.showMessageDialog("Title", "Text");
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, d.findViewById(R.id.btnNegative).getVisibility());
        Button ok = d.findViewById(R.id.btnPositive);
        assertEquals("Ok", ok.getText().toString());
        // Clicking Ok must dismiss the dialog, which the next assertion checks.
        ok.performClick();
        assertFalse(d.isShowing());
    }

    /** No store app: Rate in the exit dialog says so instead of crashing. */
    @Test
    public void exitDialogRateWithoutStoreAppSaysSo() {
        // With activity checking on, startActivity fails when no activity resolves the intent,
        // which stands for a device without a store app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PrivacyPolicyActivity a = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        a.showExitDialog();
        // In the exit dialog the negative button is the Rate action.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals("No app can open the store", ShadowToast.getTextOfLatestToast());
    }
}
