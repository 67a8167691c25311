/*
 * With the server unreachable, the splash must still finish and open profile setup, and
 * Constant.adsModel stays null because no settings arrived.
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

/** The splash with the server down: the pom's "server-down" run points livetalk.server at a closed port. */
@RunWith(RobolectricTestRunner.class)
public class SplashServerDownTest {
    @Test
    public void stillRoutesWithoutSettings() throws Exception {
        SplashActivity a = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Waits up to about 5 s of real time, idling the looper so the failure callback can run
        // and the splash can route.
        for (int i = 0; i < 100 && !a.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertNull(Constant.adsModel);
        assertEquals(GetInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
