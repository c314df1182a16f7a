/*
 * Checks that launching MainActivity binds React to the application and registers the three
 * modules under their names. It also checks that FlexModule's stopInterval drops a callback
 * already posted to its handler but not yet run.
 */
package com.solberia.flex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.solberia.flex.onDemand.OnDemandModule;
import com.solberia.flex.tracker.TrackerModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchingMainActivityBringsUpTheThreeModules() {
        AndroidSystem system = new AndroidSystem();
        assertSame(system.app, system.react.getApplicationContext());
        assertEquals("FlexModule", system.module(FlexModule.class).getName());
        assertEquals("OnDemandModule", system.module(OnDemandModule.class).getName());
        assertEquals("TrackerModule", system.module(TrackerModule.class).getName());

        FlexModule flex = system.module(FlexModule.class);
        boolean[] ran = {false};
        // Nothing runs yet, because Robolectric's main looper holds posted work until it is idled.
        // So stopInterval finds this callback still pending.
        flex.handler.post(() -> ran[0] = true);
        flex.stopInterval();
        ShadowLooper.idleMainLooper();
        assertEquals(false, ran[0]);
        assertEquals(1, flex.status);
    }
}
