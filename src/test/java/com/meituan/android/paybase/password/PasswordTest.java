/*
 * Opens the password page the way the voiceprint page falls back to it: by clicking its
 * switch-to-password link and building the page from the started intent, against a local API
 * server that refuses the password. The same six digits are typed five times on the on-screen
 * keypad. After each of the first four refusals the page shows how many tries are left and clears
 * the entry. The fifth brings a lock dialog whose forget-password button opens retrieval at a
 * server URL, and the password page stays open.
 */
package com.meituan.android.paybase.password;

import static com.dianping.lite.Views.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.dianping.lite.MainThread;
import com.dianping.lite.MiniProgram;
import com.meituan.android.paybase.R;
import com.meituan.android.paybase.dialog.DialogListeners;
import com.meituan.android.paybase.password.retrievepassword.RetrievePasswordActivity;
import com.meituan.android.paybase.password.verifypassword.VerifyPasswordActivity;
import com.meituan.android.paybase.voiceprint.VoicePrintVerifyActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import localserver.LocalApiServer;

/** The password page the voiceprint page falls back to: every password refused, the fifth locks it. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    private LocalApiServer server;

    @Before
    public void setUp() throws Exception {
        server = MiniProgram.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aPasswordIsRefusedUntilItLocksAndOffersItsRetrieval() throws Exception {
        // The voiceprint link only sets up the page that offers the fallback; nothing is recorded
        // on it.
        Intent voiceprint = new Intent(RuntimeEnvironment.getApplication(), VoicePrintVerifyActivity.class)
                .setData(Uri.parse("meituanpayment://voiceprint?pagetype=1&merchant_no=M1&scene=5&partner_id=9&readtext=3827"));
        VoicePrintVerifyActivity voicePage = Robolectric.buildActivity(VoicePrintVerifyActivity.class, voiceprint).setup().get();
        voicePage.findViewById(R.id.voiceprint_go_to_psw).performClick();
        Intent link = shadowOf(voicePage).getNextStartedActivityForResult().intent;
        // The fallback intent must resolve through the manifest to the password page.
        assertEquals(VerifyPasswordActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        VerifyPasswordActivity page = Robolectric.buildActivity(VerifyPasswordActivity.class, link).setup().get();
        View root = page.findViewById(R.id.content);
        // Attempt n expects 5 - n tries left: 4 after the first refusal, down to 1 after the
        // fourth.
        for (int attempt = 1; attempt <= 4; attempt++) {
            type(root, "123456");
            String tip = "支付密码错误，还可以再试" + (5 - attempt) + "次";
            MainThread.until(() -> withText(root, tip) != null);
            assertNotNull(tip, withText(root, tip));
            // Waits for six empty circles, meaning the entry was cleared, so the next digits start
            // a new entry.
            MainThread.until(() -> withText(root, "○○○○○○") != null);
        }
        type(root, "123456");
        // The lock dialog is recognised by its type once the fifth refusal arrives.
        MainThread.until(() -> ShadowDialog.getLatestDialog() instanceof DialogListeners);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(withText(dialog, "支付密码已锁定，请找回密码(118013)"));
        withText(dialog, "忘记密码").performClick();
        Intent retrieve = shadowOf(page).getNextStartedActivity();
        assertEquals(RetrievePasswordActivity.class.getName(), retrieve.getComponent().getClassName());
        // The retrieval URL must be built on the local server's base URL with this scene.
        assertEquals(server.baseUrl() + "/i/password/retrieve?scene=303", retrieve.getStringExtra("url"));
        // The password page stays open behind the retrieval screen.
        assertTrue(!page.isFinishing());
    }

    /**
     * Each digit is pressed by finding the keypad key whose text is that digit, so the keypad must
     * show exactly one view per digit label.
     */
    private static void type(View root, String digits) {
        for (char digit : digits.toCharArray()) {
            withText(root, String.valueOf(digit)).performClick();
        }
    }
}
