/*
 * Stores values in AppEnv with one lifetime and reads them back with another, expecting a value
 * only while it is younger than both.
 */
package com.dianping.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppEnvTest {

    @Test
    public void aValueLastsAsLongAsBothLifetimes() throws InterruptedException {
        AppEnv.init(RuntimeEnvironment.getApplication());
        AppEnv env = AppEnv.getInstance();
        assertNull(env.get("bundle", "version", 31539600000L));

        env.put("bundle", "version", "120", 31539600000L);
        assertEquals("120", env.getString("bundle", "version", 31539600000L));

        env.putString("short", "key", "value", 1L);
        Thread.sleep(5);
        assertNull(env.get("short", "key", 31539600000L));
        // After the 5 ms sleep the long-lived entry is older than the 1 ms lifetime given at read
        // time, so this read returns null too.
        assertNull(env.get("bundle", "version", 1L));
    }
}
