/*
 * Runs the splash against the settings server. launch waits for the splash to finish and returns
 * the screen it opened. On a first run with no saved name, it goes to profile setup and leaves the
 * parsed settings in Constant.adsModel. A saved name sends it to the main screen instead.
 */
package com.cymelio.livetalkrandome.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.cymelio.livetalkrandome.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The splash loads the settings from the stub server (127.0.0.1:8787) and routes. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /** Starts the splash and returns the class name of the screen it opens once the API answers. */
    private String launch() throws InterruptedException {
        // Polls up to 100 times with a 50 ms real sleep, about 5 s, idling the looper each time so
        // the API reply's callback can run.
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstRunLoadsSettingsAndOpensProfile() throws Exception {
        // Cleared so the non-null model read after launch must come from this run's response.
        Constant.adsModel = null;
        assertEquals(GetInfoActivity.class.getName(), launch());
        assertTrue(Constant.adsModel.isStatus());
        // 3 is the server's fullscreen_count value, which shows that the data fields were parsed.
        assertEquals(3, Constant.adsModel.getDataModel().getFullscreen_count());
        assertTrue(Constant.isAdEnabled(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void savedNameOpensMainScreen() throws Exception {
        // With gender 1 and name "Ann" saved before launch, the splash must skip profile setup.
        Constant.saveUserInfo(RuntimeEnvironment.getApplication(), 1, "Ann");
        assertEquals(VideoCallMainActivity.class.getName(), launch());
    }
}
