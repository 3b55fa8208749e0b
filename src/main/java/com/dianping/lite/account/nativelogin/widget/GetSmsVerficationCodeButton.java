/*
 * Requests an SMS verification code for the number in a given phone field, then runs a 60-second
 * resend countdown on its own Handler. A click sends either a request from a caller-supplied
 * RequestFactory or a SendVerifyCodeRequest built after an asynchronous device fingerprint, and
 * the listener keeps only responses to the latest request. On success it stores the ticket, sets
 * verified, reveals the code field and notifies a TicketListener activity. A failure flagged for
 * slider verification runs YodaHelper.verify and resends with its result, while other failures
 * reset the button.
 */
package com.dianping.lite.account.nativelogin.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dianping.codelog.CodeLog;
import com.dianping.dataservice.mapi.ApiRequestHandler;
import com.dianping.dataservice.mapi.ApiResponse;
import com.dianping.diting.DitingLogger;
import com.dianping.diting.DitingParams;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.account.nativelogin.login.PhoneNumberFormatter;
import com.dianping.lite.account.nativelogin.login.YodaHelper;
import com.dianping.lite.account.nativelogin.model.CaptchaInfo;
import com.dianping.lite.data.City;
import com.dianping.lite.requests.SendVerifyCodeRequest;
import com.dianping.lite.utils.DeviceFingerprint;
import com.dianping.model.SimpleMsg;
import com.dianping.widget.view.EventTracker;
import com.dianping.widget.view.NovaButton;
import com.meituan.android.yoda.YodaResponseListener;
import com.sankuai.meituan.android.ui.widget.SnackbarWidget;

public class GetSmsVerficationCodeButton extends NovaButton implements View.OnClickListener {
    /**
     * Lets a caller replace the built-in request: it receives only the cleaned phone number, and a
     * null result means nothing is sent while the countdown still starts.
     */
    public interface RequestFactory {
        ApiResponse createRequest(String arg1);
    }
    /**
     * Implemented by the hosting activity when it wants a call once a ticket has been received.
     */
    public interface TicketListener {
        void findTitleRoot();
    }

    private boolean useLastCountryCode;
    private CustomEditText verificationCodeEditText;
    private ApiResponse request;
    private TicketListener ticketListener;
    private BaseActivity activity;
    private TextView phoneInput;    //手机号输入框
    /**
     * Read by other code: the received ticket, whether verification succeeded, and the cleaned
     * phone number kept when a failure has status code 4.
     */
    public String ticket;
    public boolean verified;
    public String encodedPhone;
    /**
     * Starts at 60, and the value 60 doubles as "no countdown running", which is what onClick
     * checks before sending.
     */
    private int countdown;
    private Handler handler;
    private int verCodeType;

    private RequestFactory requestFactory;  // 由外界提供的request

    private ApiRequestHandler<CaptchaInfo> requestListener = new ApiRequestHandler() {

        @Override
        public void onRequestFinish(ApiResponse request, Object result) {
            onCaptchaFinished(request, (CaptchaInfo) result);
        }

        @Override
        public void onRequestFailed(ApiResponse request, SimpleMsg errorMsg) {
            // Comparing with the current request drops results of requests that were aborted or
            // replaced by a later send.
            if (GetSmsVerficationCodeButton.this.request == request) {
                GetSmsVerficationCodeButton.this.request = null;
                if (activity == null) {
                    return;
                }
                // A flag of 1 with data asks for slider verification: the countdown is stopped and
                // rewound, but the button stays disabled from sendVerifyCode until the slider
                // callback resends or resets it.
                if (errorMsg.flag() == 1
                        && !TextUtils.isEmpty(errorMsg.data())) {
                    showSliderVerify(errorMsg.data());
                    countdown = 60;
                    if (handler.hasMessages(0)) {
                        handler.removeMessages(0);
                    }
                    setText("发送验证码");
                } else {
                    resetButton();
                }
                String msg = errorMsg.content();
                CodeLog.info(GetSmsVerficationCodeButton.class, "onRequestFailed: errorMsg.content() = " + msg);
                showToast(errorMsg.content());
                if (4 == errorMsg.statusCode()) {
                    encodedPhone = PhoneNumberFormatter.keepDialableChars(
                            phoneInput.getText().toString().trim());
                }
            }
        }

        public void onCaptchaFinished(ApiResponse<CaptchaInfo> request, CaptchaInfo response) {
            // Only the current request's response, and only when present, stores the ticket
            // and marks the button verified.
            if (GetSmsVerficationCodeButton.this.request == request
                    && response.isPresent) {
                String ticket = response.ticket;
                CodeLog.info(GetSmsVerficationCodeButton.class, "onRequestFinish: ticket received = " + !TextUtils.isEmpty(ticket));
                GetSmsVerficationCodeButton.this.ticket = response.ticket;
                if (!TextUtils.isEmpty(response.message)) {
                    showToast(response.message);
                }
                if (verificationCodeEditText != null) {
                    verificationCodeEditText.setVisibility(View.VISIBLE);
                }
                // Clearing the field leaves nothing for a later send or detach to abort.
                GetSmsVerficationCodeButton.this.request = null;
                GetSmsVerficationCodeButton.this.verified = true;
                if (ticketListener != null) {
                    ticketListener.findTitleRoot();
                }
            }
        }
    };

    public GetSmsVerficationCodeButton(BaseActivity activity, TextView phoneInput, int getVerCodeType) {
        super(activity);
        // This default is overwritten below by the constructor argument.
        verCodeType = 1;
        useLastCountryCode = true;
        ticketListener = activity instanceof TicketListener ? (TicketListener) activity : null;
        countdown = 60;
        // Each tick posts the next tick before decrementing, so after a send the label counts 59,
        // 58 … 0 once per second and the tick after 0 resets the button, about 61 seconds in all.
        // Only message what 0 is used, which is what the removeMessages calls clear.
        this.handler = new Handler() {
            public void handleMessage(Message message) {
                if (countdown == 0) {
                    resetButton();
                } else {
                    handler.sendEmptyMessageDelayed(0, 1000);
                    countdown--;
                    setText("重新发送(" + countdown + ")");
                }
            }
        };
        this.activity = activity;
        this.phoneInput = phoneInput;
        this.verCodeType = getVerCodeType;
        this.setPadding(0, 0, 0, 0);
        this.setMinHeight(0);
        this.setMinWidth(0);
        // Unit 0 is TypedValue.COMPLEX_UNIT_PX, matching the pixel size read from resources.
        this.setTextSize(0, this.getResources().getDimensionPixelSize(R.dimen.text_size_14));
        this.resetButton();
        this.setGAString("gain", "获取验证码");
        this.setOnClickListener(this);
    }

    public void resetButton() {
        this.setEnabled(true);
        this.setTextColor(this.getResources().getColor(R.color.title_black));
        this.setBackgroundResource(R.drawable.base_verfication_code_btn_bg);
        // Restoring 60 re-arms onClick, and removing message 0 stops any queued tick so the label
        // is not overwritten.
        this.countdown = 60;
        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }

        this.setText("获取验证码");
    }

    public void onClick(View v) {
        DitingLogger.logEvent(this.getContext(), "b_dianping_nova_login_lite_vcode_mc", new DitingParams(), 2);
        // An empty field only takes focus and shows a prompt; the number's format is not checked
        // here.
        if (TextUtils.isEmpty(this.phoneInput.getText().toString())) {
            this.phoneInput.requestFocus();
            this.showToast("请输入正确的手机号");
        } else {
            // Clicks during the countdown are ignored because countdown is below 60 after the
            // first tick, and the button is disabled before that.
            if (this.countdown == 60) {
                this.sendVerifyCode("", "");
            }
        }
    }

    public void sendVerifyCode(final String ticket, final String code) {
        // Only one request is kept in flight: the previous one is aborted before a new one is
        // built.
        if (this.request != null) {
            LiteApplication.instance().mapiService().abort(this.request, this.requestListener, true);
        }
        // The country code defaults to 86 and, unless turned off by setUseLastCountryCode, is read
        // from the shared preferences key last_country_code with 86 as fallback.
        String countryCode = "86";
        if (this.useLastCountryCode) {
            countryCode = this.activity
                    .getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE)
                    .getString("last_country_code", "86");
        }
        final String phone = PhoneNumberFormatter.keepDialableChars(phoneInput.getText().toString().trim());
        City city = LiteApplication.instance().city();
        // Without a current city, the location city id sent is 0.
        int cityId = (city == null) ? 0 : city.id;
        // The factory path passes only the phone; ticket, code, country code and city are not used
        // there.
        if (this.requestFactory != null) {
            this.request = this.requestFactory.createRequest(phone);
            if (this.request != null) {
                LiteApplication.instance().mapiService().exec(this.request, this.requestListener);
            }
        } else {
            final SendVerifyCodeRequest verifyRequest = new SendVerifyCodeRequest();
            verifyRequest.phone = phone;
            verifyRequest.type = this.verCodeType;
            verifyRequest.countryCode = countryCode;
            verifyRequest.locationCityId = "" + cityId;
            verifyRequest.ticket = ticket;
            verifyRequest.code = code;
            verifyRequest.verifyType = 1;

            // The request is built and sent only when the fingerprint callback runs, with the
            // fingerprint in cx, so the request field is set later than the countdown below
            // starts.
            DeviceFingerprint.fetchFingerprintAsync("sendverifycode", new rx.functions.Action1<String>() {
                @Override
                public void call(String arg1) {
                    if (verifyRequest != null) {
                        verifyRequest.cx = arg1;
                        Log.e("Getsms", "call: " + verifyRequest.toString());

                        request = verifyRequest.buildRequest();
                        if (request != null) {
                            LiteApplication.instance().mapiService().exec(request, requestListener);
                        }
                    }
                }
            });
        }

        // The countdown and disabled look start at once, whichever path sends the request and
        // whether or not it has been sent yet.
        this.handler.sendEmptyMessageDelayed(0, 1000);
        this.setText("重新发送(" + this.countdown + ")");
        this.setTextColor(this.getResources().getColor(R.color.main_login_hint_text_color_light));
        this.setEnabled(false);
    }

    /**
     * Runs the Yoda check for the server's request code; success resends with that request code as
     * ticket and the response code as code, while cancel or error returns the button to its start
     * state.
     */
    private void showSliderVerify(final String requestCode) {
        CodeLog.info(GetSmsVerficationCodeButton.class, "checkVerify: requestCode = " + requestCode);
        EventTracker.instance().record(this.getContext(), "slider_v", "命中滑块验证", 0, "view");
        YodaHelper.verify(this.activity, requestCode, new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode2, String responseCode) {
                CodeLog.info(GetSmsVerficationCodeButton.class, "YodaConfirm sucess: requestCode = " + requestCode2 + " responseCode = " + responseCode);
                sendVerifyCode(requestCode, responseCode);
                EventTracker.instance().record(getContext(), "slidersuccess_v", "滑块验证成功", 0, "view");
            }

            @Override
            public void onCancel(String requestCode) {
                resetButton();
                CodeLog.info(GetSmsVerficationCodeButton.class, "YodaConfirm onCancel" + requestCode);
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error info) {
                showToast(info.message);
                resetButton();
                String logString = "YodaConfirm error:" + info.message;
                CodeLog.error(GetSmsVerficationCodeButton.class, logString);
            }
        });
    }

    private void showToast(String msg) {
        // Empty messages and a missing activity are skipped, so server errors without content show
        // nothing.
        if (!TextUtils.isEmpty(msg) && this.activity != null) {
            new SnackbarWidget(this.activity, msg, -1).show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Aborting here and removing pending ticks keeps response callbacks and label updates from
        // running after the view leaves the window.
        if (this.request != null && activity != null) {
            LiteApplication.instance().mapiService().abort(this.request, this.requestListener, true);
        }

        if (this.handler.hasMessages(0)) {
            this.handler.removeMessages(0);
        }

        super.onDetachedFromWindow();
    }

    /**
     * The factory replaces the built-in SendVerifyCodeRequest on every later send, and passing
     * null brings it back.
     */
    public void setReplaceRequestListener(RequestFactory requestFactory) {
        this.requestFactory = requestFactory;
    }

    public void setVerificationCodeEditText(CustomEditText verificationCodeEditText) {
        this.verificationCodeEditText = verificationCodeEditText;
    }

    public void setUseLastCountryCode(boolean useLastCountryCode) {
        this.useLastCountryCode = useLastCountryCode;
    }

    public void setGetVerCodeType(int verCodeType){
        this.verCodeType = verCodeType;
    }
}
