/*
 * Tests phone login against the local server's accounts. dpLogin on the mini-program's page opens
 * LoginActivity, which leads to LoginVerifyActivity for an SMS code or a password. A privacy
 * dialog follows, and agreeing to it completes the login. Each test starts the server and the
 * program, then logs out first, because the account service lives for the whole process. enterCode
 * runs the SMS path up to the privacy dialog or the end of the login request. Helpers find the
 * input fields, the code button and the dialog, and the slider test drives a verification dialog
 * with synthetic touch events.
 */
package com.dianping.lite.account.nativelogin;

import static com.dianping.lite.MainThread.run;
import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dianping.lite.LiteApplication;
import com.dianping.lite.MiniProgram;
import com.dianping.lite.R;
import com.dianping.lite.account.AccountService;
import com.dianping.lite.account.nativelogin.widget.GetSmsVerficationCodeButton;
import com.meituan.mmp.lib.HeraActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalApiServer;

/**
 * Phone login as the mini-program's dpLogin opens it, against the local server's accounts.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * For this number the server records the SMS code it sends, and the logged-in user's
     * identifier is "u" followed by the number.
     */
    private static final String PHONE = "13912345678";
    private LocalApiServer server;
    private HeraActivity hera;
    private AccountService account;

    @Before
    public void start() throws Exception {
        server = MiniProgram.serve();
        hera = MiniProgram.open();
        account = LiteApplication.instance().accountService();
        // The account service is one per process; an earlier test's user leaves first.
        account.logout();
    }

    @After
    public void stop() {
        server.stop();
    }

    private static EditText edit(android.app.Activity screen, int id) {
        // Each input row is a compound view, and its text field is the child with id edit_text.
        return (EditText) screen.findViewById(id).findViewById(R.id.edit_text);
    }

    /** From dpLogin to the code screen with the SMS code sent and typed. */
    private LoginVerifyActivity enterCode(String phone, boolean rightCode) throws Exception {
        // Invokes dpLogin as the page script would, with callback id 1, then runs the looper so
        // the login screen's start is recorded.
        MiniProgram.bridge(hera.getPages().get(0)).invoke("dpLogin", "{}", "1");
        run(100);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        View next = login.findViewById(R.id.login_next_button);
        assertFalse(next.isEnabled());
        // The eleven digits are shown grouped 3-4-4 with spaces. The next button is disabled
        // before a number is typed and enabled after.
        edit(login, R.id.login_phone_number_edit).setText(phone);
        assertEquals("139 1234 5678", edit(login, R.id.login_phone_number_edit).getText().toString());
        assertTrue(next.isEnabled());
        next.performClick();
        // The next screen is started for a result. Resolving the intent through the package
        // manager confirms that it reaches LoginVerifyActivity, whatever form the intent takes.
        Intent verify = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginVerifyActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(verify, 0).activityInfo.name);
        LoginVerifyActivity screen = Robolectric.buildActivity(LoginVerifyActivity.class, verify).setup().get();
        codeButton(screen).performClick();
        until(() -> server.smsCode(PHONE) != null);
        String code = server.smsCode(PHONE);
        // A wrong code is six digits other than the code sent: 000000, or 111111 if the sent code
        // is itself 000000.
        edit(screen, R.id.login_verification_code).setText(rightCode ? code : "000000".equals(code) ? "111111" : "000000");
        screen.findViewById(R.id.login_button).performClick();
        // Stops when the privacy dialog appears after an accepted code, or when the button no
        // longer reads as logging in after a rejected one, so both cases return.
        until(() -> privacy(screen) != null || !loggingIn(screen));
        return screen;
    }

    /** The login button says so while the login request is out. */
    private static boolean loggingIn(LoginVerifyActivity screen) {
        return "登录中...".equals(((android.widget.TextView) screen.findViewById(R.id.login_button)).getText().toString());
    }

    private static GetSmsVerficationCodeButton codeButton(LoginVerifyActivity screen) {
        // The code button is found by its type among the code row's children. If the row has none,
        // an AssertionError is thrown.
        ViewGroup codeRow = (ViewGroup) screen.findViewById(R.id.login_verification_code);
        for (int i = 0; i < codeRow.getChildCount(); i++) {
            if (codeRow.getChildAt(i) instanceof GetSmsVerficationCodeButton) {
                return (GetSmsVerficationCodeButton) codeRow.getChildAt(i);
            }
        }
        throw new AssertionError("no code button");
    }

    private static DialogFragment privacy(LoginVerifyActivity screen) {
        // Null until the dialog tagged PrivacyAuthDialog has been added, which is why callers poll
        // for it.
        return (DialogFragment) screen.getFragmentManager().findFragmentByTag("PrivacyAuthDialog");
    }

    @Test
    public void aUserLogsInWithTheSmsCodeAfterAgreeingToThePrivacyPolicyAndLogsOut() throws Exception {
        LoginVerifyActivity screen = enterCode(PHONE, true);
        privacy(screen).getDialog().findViewById(R.id.privacy_auth_agree_btn).performClick();
        until(account::isLogined);
        assertTrue(account.isLogined());
        assertEquals("u" + PHONE, account.userIdentifier());
        assertTrue(screen.isFinishing());
        assertEquals(64033, shadowOf(screen).getResultCode());

        // Logging out through the bridge, with callback id 2, takes effect within 100 ms of looper
        // time.
        MiniProgram.bridge(hera.getPages().get(0)).invoke("logout", "{}", "2");
        run(100);
        assertFalse(account.isLogined());
    }

    @Test
    public void aUserLogsInWithThePasswordTheServerHolds() throws Exception {
        LoginVerifyActivity screen = Robolectric.buildActivity(LoginVerifyActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("dplite://loginpassword")).putExtra("mobile", "13800138000")).setup().get();
        assertEquals(View.GONE, codeButton(screen).getVisibility());
        edit(screen, R.id.login_verification_code).setText("wrong");
        screen.findViewById(R.id.login_button).performClick();
        until(() -> !loggingIn(screen));
        assertFalse(account.isLogined());
        // The password the server holds for this number; the wrong one before it left no one
        // logged in.
        edit(screen, R.id.login_verification_code).setText("dianping123");
        screen.findViewById(R.id.login_button).performClick();
        until(() -> privacy(screen) != null);
        privacy(screen).getDialog().findViewById(R.id.privacy_auth_agree_btn).performClick();
        until(account::isLogined);
        assertTrue(account.isLogined());
        assertEquals("u13800138000", account.userIdentifier());
    }

    private static android.view.MotionEvent touch(int action, float x) {
        android.view.MotionEvent.PointerProperties finger = new android.view.MotionEvent.PointerProperties();
        finger.toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
        android.view.MotionEvent.PointerCoords at = new android.view.MotionEvent.PointerCoords();
        at.x = x;
        at.y = 20;
        long now = android.os.SystemClock.uptimeMillis();
        // Builds a one-finger touchscreen event at (x, 20), with its down time and event time both
        // set to now.
        return android.view.MotionEvent.obtain(now, now, action, 1, new android.view.MotionEvent.PointerProperties[]{finger},
                new android.view.MotionEvent.PointerCoords[]{at}, 0, 0, 1, 1, 0, 0, android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void afterThreeWrongPasswordsTheSliderIsPassedBeforeTheLogin() throws Exception {
        LoginVerifyActivity screen = Robolectric.buildActivity(LoginVerifyActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("dplite://loginpassword")).putExtra("mobile", "13800138000")).setup().get();
        // Three wrong passwords, then the right one. The fourth attempt starts a verification
        // screen before the login can go ahead.
        for (int i = 0; i < 4; i++) {
            edit(screen, R.id.login_verification_code).setText(i < 3 ? "wrong" : "dianping123");
            screen.findViewById(R.id.login_button).performClick();
            until(() -> !loggingIn(screen));
        }
        Intent verify = shadowOf(screen).getNextStartedActivity();
        assertEquals(com.meituan.android.yoda.YodaConfirmActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(verify, 0).activityInfo.name);
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(com.meituan.android.yoda.YodaConfirmActivity.class, verify)
                .setup().get();
        // The slider dialog is added asynchronously under the tag yoda_71, so the test polls until
        // its fragment appears.
        until(() -> host.getSupportFragmentManager().findFragmentByTag("yoda_71") != null);
        View block = ((android.support.v4.app.DialogFragment) host.getSupportFragmentManager().findFragmentByTag("yoda_71"))
                .getDialog().findViewById(com.meituan.android.yoda.R.id.yoda_slider_block);
        // Drags the block from x 20 to 300 in steps of 20 and then lifts the finger. Passing the
        // slider lets the login resume, and the privacy dialog then appears.
        block.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_DOWN, 20));
        for (int x = 40; x <= 300; x += 20) {
            block.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_MOVE, x));
        }
        block.dispatchTouchEvent(touch(android.view.MotionEvent.ACTION_UP, 300));
        until(() -> privacy(screen) != null);
        privacy(screen).getDialog().findViewById(R.id.privacy_auth_agree_btn).performClick();
        until(account::isLogined);
        assertEquals("u13800138000", account.userIdentifier());
    }

    @Test
    public void declineThePrivacyPolicyAndNoOneIsLoggedIn() throws Exception {
        LoginVerifyActivity screen = enterCode(PHONE, true);
        // Declining leaves no one logged in and keeps the verify screen open.
        privacy(screen).getDialog().findViewById(R.id.privacy_auth_cancel_btn).performClick();
        run(300);
        assertFalse(account.isLogined());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theCodeButtonWaitsAMinuteBeforeItSendsAgain() throws Exception {
        LoginVerifyActivity screen = Robolectric.buildActivity(LoginVerifyActivity.class,
                new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("dplite://loginverificationcode")).putExtra("mobile", PHONE)).setup().get();
        GetSmsVerficationCodeButton button = codeButton(screen);
        button.performClick();
        until(() -> server.smsCode(PHONE) != null);
        assertTrue(server.smsCode(PHONE).matches("\\d{6}"));
        assertFalse(button.isEnabled());
        // After 30 seconds the button is still disabled. After 32 seconds more, 62 in all, the
        // minute is up and the button shows its label again.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30));
        assertFalse(button.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(32));
        assertTrue(button.isEnabled());
        assertEquals("获取验证码", button.getText().toString());
        button.performClick();
        // A second click disables the button again, so a new wait starts.
        assertFalse(button.isEnabled());
    }

    @Test
    public void aWrongCodeLogsNoOneIn() throws Exception {
        // With a wrong code, enterCode returns once the button stops reading as logging in. No one
        // is logged in, and the screen stays open.
        LoginVerifyActivity screen = enterCode(PHONE, false);
        assertFalse(account.isLogined());
        assertFalse(screen.isFinishing());
    }
}
