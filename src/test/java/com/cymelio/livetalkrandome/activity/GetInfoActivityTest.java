/*
 * Checks the profile screen in both of the modes chosen by its isEdit extra. First setup rejects a
 * blank name, then trims and saves the name and gender, opens the main screen and finishes. Edit
 * mode fills in the saved values and closes without starting anything. Back from first setup
 * returns to the splash. Saved values are read back through Constant's getters.
 */
package com.cymelio.livetalkrandome.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.cymelio.livetalkrandome.Constant;
import com.cymelio.livetalkrandome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The profile screen: display name and gender, first setup and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class GetInfoActivityTest {
    /**
     * isEdit false means first setup; true means edit mode.
     */
    private GetInfoActivity open(boolean edit) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetInfoActivity.class).putExtra("isEdit", edit);
        return Robolectric.buildActivity(GetInfoActivity.class, intent).setup().get();
    }

    @Test
    public void firstSetupRejectsBlankNameThenSavesTrimmedAndContinues() {
        GetInfoActivity a = open(false);
        EditText name = a.findViewById(R.id.edit_name);
        // Spaces only are empty once trimmed, so submit sets the field error and saves nothing.
        name.setText("   ");
        a.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Enter display name", String.valueOf(name.getError()));
        // The empty saved name shows the rejected submit wrote nothing, and the screen stays open.
        assertEquals("", Constant.getDisplayName(a));
        assertFalse(a.isFinishing());

        // The leading and trailing spaces must be trimmed away, so "Ann" is what gets saved.
        name.setText("  Ann ");
        ((RadioGroup) a.findViewById(R.id.radioGroupGender)).check(R.id.radioFemale);
        a.findViewById(R.id.txtSubmit).performClick();
        assertEquals("Ann", Constant.getDisplayName(a));
        assertEquals(2, Constant.getGenderType(a));
        assertEquals(VideoCallMainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void editModePrefillsAndClosesWhileFirstSetupBacksToSplash() {
        // Saved gender 3 must preselect radioOther when the screen is filled in.
        Constant.saveUserInfo(RuntimeEnvironment.getApplication(), 3, "Bo");
        GetInfoActivity a = open(true);
        assertEquals("Bo", ((EditText) a.findViewById(R.id.edit_name)).getText().toString());
        assertEquals(R.id.radioOther, ((RadioGroup) a.findViewById(R.id.radioGroupGender)).getCheckedRadioButtonId());
        a.findViewById(R.id.txtSubmit).performClick();
        assertTrue(a.isFinishing());
        // In edit mode, submit only finishes the screen; no next screen is started.
        assertNull(shadowOf(a).getNextStartedActivity());

        // A second screen in first-setup mode, used to check where back goes.
        a = open(false); // back from first setup
        a.onBackPressed();
        assertEquals(SplashActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}
