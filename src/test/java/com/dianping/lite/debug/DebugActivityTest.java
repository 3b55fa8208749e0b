/*
 * Checks that each click on the debug button flips AppEnvironment.isOnline and moves the
 * mapi_debug service to a different host, so two clicks return to the starting environment.
 */
package com.dianping.lite.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.init.AppEnvironment;
import com.dianping.lite.service.ServiceFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    @Test
    public void theButtonSwitchesTheEnvironmentBackAndForth() {
        DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
        // The starting environment is read rather than assumed, so the test holds whichever one
        // the app begins in.
        boolean online = AppEnvironment.isOnline;
        ServiceFactory.MapiDebugHost host = (ServiceFactory.MapiDebugHost) LiteApplication.instance().getService("mapi_debug");
        debug.findViewById(R.id.button_debug).performClick();
        assertEquals(!online, AppEnvironment.isOnline);
        String firstHost = host.getHost();
        debug.findViewById(R.id.button_debug).performClick();
        assertEquals(online, AppEnvironment.isOnline);
        // Only the change of host is checked, not its value.
        assertNotEquals(firstHost, host.getHost());
    }
}
