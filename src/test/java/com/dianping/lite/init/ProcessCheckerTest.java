/*
 * Checks which process names enable a task holder. "main" and "all" do in this process, while
 * "push" and another process's full name do not.
 */
package com.dianping.lite.init;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dianping.lite.LiteApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProcessCheckerTest {

    @Test
    public void onlyTasksBoundToThisProcessRun() {
        ProcessChecker checker = new ProcessChecker(LiteApplication.instance());
        // The same task is used for every name, so only the name decides whether the holder is
        // enabled.
        ProcessTask task = new NetworkInitTask(LiteApplication.instance());
        assertTrue(checker.newHolder("main", task).enabled);
        assertTrue(checker.newHolder("all", task).enabled);
        assertFalse(checker.newHolder("push", task).enabled);
        assertFalse(checker.newHolder("com.dianping.lite:other", task).enabled);
    }
}
