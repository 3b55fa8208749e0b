/*
 * Drives the release check against the local server, whose release description the tests edit
 * through release(). One test presses the launcher's update button and expects an offer dialog for
 * a newer release, and none once the versionCode drops to 1. The other lets each launch check on
 * its own and reads the result that the shared UpdateManager singleton keeps.
 */
package com.dianping.lite.utils;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;

import com.dianping.lite.MainActivity;
import com.dianping.lite.MiniProgram;
import com.dianping.update.a.UpdateManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateCheckerTest {

    /** The launcher's update button, and the dialog it leads to, if any. */
    private static android.app.Dialog checkByHand() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the dialogs recorded so far, so a dialog left over from an earlier call can't
        // pass for this click's answer.
        org.robolectric.shadows.ShadowDialog.reset();
        main.findViewById(com.dianping.lite.R.id.button_1).performClick();
        until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null, 2000);
        return org.robolectric.shadows.ShadowDialog.getLatestDialog();
    }

    @Test
    public void theUpdateButtonOffersANewerReleaseOnly() throws Exception {
        LocalApiServer server = MiniProgram.serve();
        try {
            android.app.Dialog offer = checkByHand();
            assertEquals(true, offer != null && offer.isShowing());
            assertEquals(android.view.View.VISIBLE, offer.findViewById(com.dianping.lite.R.id.update_btn).getVisibility());
            assertEquals("版本更新", ((android.widget.TextView) offer.findViewById(com.dianping.lite.R.id.update_title)).getText().toString());

            // At versionCode 1 the release is no longer newer, so no dialog appears and the helper
            // returns null once the wait ends.
            server.release().put("versionCode", 1);
            assertEquals(null, checkByHand());
        } finally {
            server.stop();
        }
    }

    @Test
    public void theLauncherAsksForTheNewerReleaseAndTheUpdaterKeepsIt() throws Exception {
        LocalApiServer server = MiniProgram.serve();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            // The launch's check finishes later, so the test waits until the singleton holds
            // versionCode 2 before asserting on it.
            until(() -> UpdateManager.getInstance().getUpdateInfo() != null && UpdateManager.getInstance().getUpdateInfo().versionCode == 2);
            assertEquals(2, UpdateManager.getInstance().getUpdateInfo().versionCode);
            assertEquals("1.1.0", UpdateManager.getInstance().getUpdateInfo().versionName);

            server.release().put("versionCode", 1);
            Robolectric.buildActivity(MainActivity.class).setup();
            // The singleton keeps the earlier info until the second check replaces it with
            // versionCode 0 for a release that isn't newer.
            until(() -> UpdateManager.getInstance().getUpdateInfo().versionCode == 0);
            assertEquals(0, UpdateManager.getInstance().getUpdateInfo().versionCode);
        } finally {
            server.stop();
        }
    }
}
