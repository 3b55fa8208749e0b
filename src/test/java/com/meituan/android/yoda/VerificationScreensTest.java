/*
 * Opens each verification screen through the verifier's entry point. A bare caller activity asks
 * for verification of a request code the local server issues for a type, and the confirm activity
 * is built from the intent the caller started. The test then waits until the fragment tagged
 * "yoda_" plus the type has its view, or until the listener has already heard back. Answers are
 * typed and submitted through the screen's own views; the server checks them and either a toast
 * reports a wrong answer or the result reaches the listener, kept as one string in heard. A type
 * with no screen ends with an error at the listener and a null screen.
 */
package com.meituan.android.yoda;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.dianping.lite.MiniProgram;
import com.dianping.lite.account.nativelogin.login.YodaHelper;
import com.meituan.android.yoda.retrofit.Error;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import localserver.LocalApiServer;

/**
 * Each verification screen as the verifier opens it for a request code the server issued, with
 * its answer checked by the server and the result back at the caller's listener.
 */
@RunWith(RobolectricTestRunner.class)
public class VerificationScreensTest {
    /**
     * The account phone the server issues codes for; the SMS screen must prefill it, and the
     * phone-completion screen masks it.
     */
    private static final String PHONE = "13800138000";
    private LocalApiServer server;
    /**
     * The last listener event as text, null until one arrives; the waits below test it, and a test
     * that opens a second screen resets it first.
     */
    private final AtomicReference<String> heard = new AtomicReference<>();

    @Before
    public void serve() throws Exception {
        server = MiniProgram.serve();
        // Set up after the server is running, since the verifier then talks to it.
        YodaHelper.initYoda();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The verifier's screen for a new request code of the type, once it shows its page. */
    private Fragment open(int type) throws Exception {
        return open(type, PHONE);
    }

    /** The same for the account of a phone, or for none when the phone is null. */
    private Fragment open(int type, String phone) throws Exception {
        // A plain activity stands in as the caller; the intent it starts is what the confirm
        // activity is built from.
        FragmentActivity caller = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        YodaHelper.verify(caller, server.verification(type, "login", phone), new VerifyResultListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                heard.set("response " + responseCode);
            }

            @Override
            public void onCancel(String requestCode) {
                heard.set("cancel");
            }

            @Override
            public void onError(String requestCode, Error error) {
                heard.set("error " + error.message);
            }
        });
        FragmentActivity host = Robolectric.buildActivity(YodaConfirmActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        // Also stops when the listener has heard, since a type without a screen gets no fragment
        // and waiting for one alone would never end.
        until(() -> host.getSupportFragmentManager().findFragmentByTag("yoda_" + type) != null || heard.get() != null);
        Fragment screen = host.getSupportFragmentManager().findFragmentByTag("yoda_" + type);
        // A null screen returns at once; otherwise the wait lasts until the fragment's view
        // exists, so callers can use getView directly.
        until(() -> screen == null || screen.getView() != null);
        return screen;
    }

    private void answer(Fragment screen, int field, int button, String text) throws Exception {
        ((EditText) screen.getView().findViewById(field)).setText(text);
        View next = screen.getView().findViewById(button);
        // The button must be enabled by the typed text; the assertion fails at once for an answer
        // the screen would not send.
        assertTrue(next.isEnabled());
        // Cleared so that a toast from an earlier answer cannot end the wait below.
        ShadowToast.reset();
        next.performClick();
        // Ends on whichever the server's check produces: a listener event for a correct answer or
        // a toast for a wrong one.
        until(() -> heard.get() != null || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void thePaymentPasswordIsCheckedByTheServer() throws Exception {
        Fragment screen = open(18);
        answer(screen, R.id.yoda_pwd_textInputView, R.id.yoda_pwd_btn_next, "111111");
        assertEquals("信息有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertNull(heard.get());
        // A refused password must also clear the entry, with nothing reported to the listener.
        assertEquals("", ((EditText) screen.getView().findViewById(R.id.yoda_pwd_textInputView)).getText().toString());
        answer(screen, R.id.yoda_pwd_textInputView, R.id.yoda_pwd_btn_next, "135790");
        // "response " has 9 characters, so a length over 20 needs a response code longer than 11
        // characters.
        assertTrue(heard.get(), heard.get().startsWith("response ") && heard.get().length() > 20);
        // Back while the success shows does not cancel what has passed.
        screen.getActivity().onBackPressed();
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void backOnTheFirstScreenCancelsTheVerification() throws Exception {
        Fragment screen = open(18);
        // Back on the first screen, before any answer, reports a cancel and finishes the host.
        screen.getActivity().onBackPressed();
        assertEquals("cancel", heard.get());
        assertTrue(screen.getActivity().isFinishing());
    }

    @Test
    public void theBirthdayNeedsEightDigitsAndMustMatch() throws Exception {
        Fragment screen = open(89);
        ((EditText) screen.getView().findViewById(R.id.yoda_completebirthday_editText)).setText("1990");
        // Four digits leave the next button disabled; the eight-digit answer below enables it.
        assertFalse(screen.getView().findViewById(R.id.yoda_completebirthday_verify_next).isEnabled());
        answer(screen, R.id.yoda_completebirthday_editText, R.id.yoda_completebirthday_verify_next, "19900101");
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void theMaskedPhoneAndNameAreCompleted() throws Exception {
        Fragment phone = open(87);
        EditText digits = (EditText) phone.getView().findViewById(R.id.yoda_cp_textInputView);
        // The hint masks the middle of the account phone and is filled in later, so the test waits
        // for it.
        until(() -> "138****8000".equals(String.valueOf(digits.getHint())));
        answer(phone, R.id.yoda_cp_textInputView, R.id.yoda_cPhone_btn_next, "1111");
        assertEquals("信息有误，请重新输入", ShadowToast.getTextOfLatestToast());
        // These four digits are the ones the hint masks, characters 4 to 7 of PHONE.
        answer(phone, R.id.yoda_cp_textInputView, R.id.yoda_cPhone_btn_next, "0013");
        assertTrue(heard.get(), heard.get().startsWith("response "));

        // Reset so that the first screen's response cannot satisfy the waits for the second
        // screen.
        heard.set(null);
        Fragment name = open(100);
        EditText middle = (EditText) name.getView().findViewById(R.id.yoda_cn_textSuccessInputView);
        // The hint masks one middle character, and that single character is the answer.
        until(() -> "张*点".equals(String.valueOf(middle.getHint())));
        assertEquals("请补全您的姓名", ((android.widget.TextView) name.getView().findViewById(R.id.yoda_cn_textView2)).getText().toString());
        answer(name, R.id.yoda_cn_textSuccessInputView, R.id.yoda_cName_btn_next, "小");
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void theCaptchaImageIsReadAndAWrongAnswerBringsANewOne() throws Exception {
        Fragment captcha = open(1);
        // The request code comes from the fragment's arguments, which lets the server's current
        // captcha for it be read.
        String requestCode = captcha.getArguments().getString("request_code");
        until(() -> server.captcha(requestCode) != null
                && captcha.getView().findViewById(R.id.yoda_captcha_image).getVisibility() == View.VISIBLE);
        String first = server.captcha(requestCode);
        // A wrong answer made by changing only the first character, '1' to '2' or anything else to
        // '1', so "1abc" becomes "2abc" and never matches.
        answer(captcha, R.id.yoda_captcha_input, R.id.yoda_captcha_right_btn, first.charAt(0) == '1' ? "2" + first.substring(1) : "1" + first.substring(1));
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        until(() -> server.captcha(requestCode) != null);
        // The captcha is read from the server again here, not reused, since the test name says a
        // wrong answer brings a new one.
        answer(captcha, R.id.yoda_captcha_input, R.id.yoda_captcha_right_btn, server.captcha(requestCode));
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void theSmsCodeSentToTheAccountsPhoneIsChecked() throws Exception {
        Fragment sms = open(4);
        assertEquals(PHONE, ((EditText) sms.getView().findViewById(R.id.yoda_sms_voice_editText_phone)).getText().toString());
        sms.getView().findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        until(() -> server.smsCode(PHONE) != null);
        // The send button turns disabled once the code has gone out, which is the point at which
        // the next clicks are made.
        until(() -> !sms.getView().findViewById(R.id.yoda_sms_voice_btn_send_code).isEnabled());
        // The phone is in use: the voice call the server offers has no screen here.
        sms.getView().findViewById(R.id.yoda_sms_voice_cannot_get_code_tip_textView).performClick();
        ShadowToast.reset();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("暂时无法使用此项验证", ShadowToast.getTextOfLatestToast());
        // Picks a wrong code: "000000" unless that is the real code, in which case "111111".
        answer(sms, R.id.yoda_sms_voice_editText_code, R.id.yoda_sms_voice_btn_verify, "000000".equals(server.smsCode(PHONE)) ? "111111" : "000000");
        assertEquals("验证码错误，请重新输入", ShadowToast.getTextOfLatestToast());
        answer(sms, R.id.yoda_sms_voice_editText_code, R.id.yoda_sms_voice_btn_verify, server.smsCode(PHONE));
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void aCountryIsPickedFromTheListForTheSmsScreen() throws Exception {
        // A null phone gives an account with no number, so the screen lets the user pick a country
        // and type one.
        Fragment sms = open(4, null);
        sms.getView().findViewById(R.id.yoda_sms_voice_choose_country_code).performClick();
        FragmentActivity host = sms.getActivity();
        // The country list is its own fragment, found by tag; the test also waits for its view.
        until(() -> host.getSupportFragmentManager().findFragmentByTag("yoda_2147483643") != null
                && host.getSupportFragmentManager().findFragmentByTag("yoda_2147483643").getView() != null);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) host.getSupportFragmentManager()
                .findFragmentByTag("yoda_2147483643").getView().findViewById(R.id.yoda_countrycode_recyclerView);
        // More than five rows must exist so that index 5 can be clicked.
        until(() -> list.getAdapter() != null && list.getChildCount() > 5);
        // The sixth row is expected to carry the +852 code and its region name, as checked below.
        list.getChildAt(5).performClick();
        until(() -> "+852".equals(((android.widget.TextView) sms.getView().findViewById(R.id.yoda_sms_voice_country_code)).getText().toString()));
        assertEquals("中国香港", ((android.widget.TextView) sms.getView().findViewById(R.id.yoda_sms_voice_choose_country_code)).getText().toString());
        // Picking a country must bring the SMS screen back into view.
        until(() -> sms.isVisible());
        assertTrue(sms.isVisible());
        // A code sent to a number typed for that country is checked under that number.
        ((EditText) sms.getView().findViewById(R.id.yoda_sms_voice_editText_phone)).setText("61234567");
        sms.getView().findViewById(R.id.yoda_sms_voice_btn_send_code).performClick();
        until(() -> server.smsCode("61234567") != null);
        until(() -> !sms.getView().findViewById(R.id.yoda_sms_voice_btn_send_code).isEnabled());
        answer(sms, R.id.yoda_sms_voice_editText_code, R.id.yoda_sms_voice_btn_verify, server.smsCode("61234567"));
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void thePlaceTheAccountVisitedIsChosenFromTheList() throws Exception {
        Fragment places = open(79);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) places.getView().findViewById(R.id.yoda_address_recyclerView);
        // Both the adapter and the laid-out rows must number three before any row is clicked.
        until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        View next = places.getView().findViewById(R.id.yoda_address_verify_next);
        assertFalse(next.isEnabled());
        // Choosing the first row enables the next button, but the server refuses it with a toast.
        list.getChildAt(0).performClick();
        ShadowToast.reset();
        next.performClick();
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("信息有误，请重新选择", ShadowToast.getTextOfLatestToast());
        // The second row is the right place; selecting it keeps the next button enabled.
        list.getChildAt(1).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        until(() -> heard.get() != null);
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void theTwoDealsTheAccountBoughtAreChosen() throws Exception {
        Fragment deals = open(69);
        android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) deals.getView().findViewById(R.id.yoda_address_recyclerView);
        until(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
        View next = deals.getView().findViewById(R.id.yoda_address_verify_next);
        // One chosen deal leaves the next button disabled; a second, the third row, enables it.
        list.getChildAt(0).performClick();
        assertFalse(next.isEnabled());
        list.getChildAt(2).performClick();
        assertTrue(next.isEnabled());
        next.performClick();
        until(() -> heard.get() != null);
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void theLastFourDigitsOfTheOrderAreSentOnceTyped() throws Exception {
        Fragment order = open(97);
        until(() -> order.getView().findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup).getVisibility() == View.VISIBLE);
        // The number shown masks its last four digits, and those four digits are the answer.
        assertEquals("商户单号：202612182000123****",
                ((android.widget.TextView) order.getView().findViewById(R.id.yoda_merchantTradeNumber_number)).getText().toString());
        EditText digits = (EditText) order.getView().findViewById(R.id.yoda_merchantTradeNumber_textInputView);
        ShadowToast.reset();
        // This screen submits by itself once four digits are typed, with no button; a refusal
        // shows a toast and clears the entry.
        digits.setText("1111");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("信息有误，请重新输入", ShadowToast.getTextOfLatestToast());
        assertEquals("", digits.getText().toString());
        android.widget.TextView refreshes = (android.widget.TextView) order.getView().findViewById(R.id.yoda_merchantTradeNumber_refresh_textView);
        // The refresh counter starts at 2 and must fall to 1 after a refresh that also shows a new
        // order number.
        assertEquals("剩余刷新2组", refreshes.getText().toString());
        order.getView().findViewById(R.id.yoda_merchantTradeNumber_refresh_viewGroup).performClick();
        until(() -> "剩余刷新1组".equals(refreshes.getText().toString()));
        assertEquals("商户单号：202612091200456****",
                ((android.widget.TextView) order.getView().findViewById(R.id.yoda_merchantTradeNumber_number)).getText().toString());
        // The last four digits of the refreshed number are submitted automatically, and the
        // response reaches the listener.
        digits.setText("7890");
        until(() -> heard.get() != null);
        assertTrue(heard.get(), heard.get().startsWith("response "));
    }

    @Test
    public void aTypeWithoutAScreenIsReportedToTheCaller() throws Exception {
        // No fragment appears for this type, so open returns null once the listener has heard the
        // error.
        assertNull(open(12345));
        assertEquals("error 暂时无法完成此项验证", heard.get());
    }
}
