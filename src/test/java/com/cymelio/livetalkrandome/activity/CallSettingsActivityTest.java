/*
 * Opens the call settings screen and takes its preference fragment from the R.id.setting_content
 * container. It checks the summaries of the default values, and those that show a not-supported
 * note instead. It then switches the bitrate mode to Manual to check that the value field becomes
 * editable and that its summary follows the typed number with a " kbps" suffix.
 */
package com.cymelio.livetalkrandome.activity;

import static org.junit.Assert.*;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import com.cymelio.livetalkrandome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The call settings screen: summaries and the bitrate value. */
@RunWith(RobolectricTestRunner.class)
public class CallSettingsActivityTest {
    @Test
    public void summariesFollowValuesAndBitrateValueOnlyOffDefault() {
        CallSettingsActivity a = Robolectric.buildActivity(CallSettingsActivity.class).setup().get();
        // The fragment is found by its container id, so the cast fails if that container holds any
        // other fragment type.
        PreferenceFragmentCompat f = (PreferenceFragmentCompat)
                a.getSupportFragmentManager().findFragmentById(R.id.setting_content);
        assertEquals("Enabled", summary(f, a.getString(R.string.pref_hwcodec_key)));
        assertEquals("Auto (proximity sensor)", summary(f, a.getString(R.string.pref_speakerphone_key)));
        // The stand-in engine has no Camera2, built-in AEC or NS: their notes replace the summary.
        assertEquals(a.getString(R.string.pref_camera2_not_supported), summary(f, a.getString(R.string.pref_camera2_key)));
        assertEquals(a.getString(R.string.pref_built_in_aec_not_available),
                summary(f, a.getString(R.string.pref_disable_built_in_aec_key)));
        assertEquals(a.getString(R.string.pref_built_in_ns_not_available),
                summary(f, a.getString(R.string.pref_disable_built_in_ns_key)));

        EditTextPreference value = f.findPreference(a.getString(R.string.pref_maxvideobitratevalue_key));
        // While the mode list keeps its default, the value shows 1700 kbps and cannot be edited.
        assertEquals("1700 kbps", value.getSummary().toString());
        assertFalse(value.isEnabled());
        ((ListPreference) f.findPreference(a.getString(R.string.pref_maxvideobitrate_key))).setValue("Manual");
        assertEquals("Manual", summary(f, a.getString(R.string.pref_maxvideobitrate_key)));
        assertTrue(value.isEnabled());
        // Typing 900 must change the summary to "900 kbps".
        value.setText("900");
        assertEquals("900 kbps", value.getSummary().toString());
    }

    /**
     * A missing key or a null summary throws NullPointerException, which fails the test.
     */
    private static String summary(PreferenceFragmentCompat f, String key) {
        return f.findPreference(key).getSummary().toString();
    }
}
