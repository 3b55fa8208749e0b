/*
 * Runs the phone-number entry screen of the native login flow. LoginBaseActivity.onCreate first
 * resolves the country and number, then this class builds the number field with a country selector
 * in front of it and routes every click through onClick. Tapping next saves the country and
 * normalized number to preferences, then opens either the password screen or the verification-code
 * screen for request 1002, depending on passwordLoginMode. Results that come back with code 64033
 * end the screen through handleLoginResult or initTitleBar. LoginResultListener callbacks show a
 * snackbar on success or pass failures to handleLoginFailed, and both are ignored once the
 * activity is finishing.
 */
package com.dianping.lite.account.nativelogin;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dianping.codelog.CodeLog;
import com.dianping.diting.DitingEvent;
import com.dianping.diting.DitingLogger;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.lite.account.AccountService;
import com.dianping.lite.account.nativelogin.login.NativeLoginManager;
import com.dianping.lite.account.nativelogin.login.PhoneNumberFormatter;
import com.dianping.lite.account.nativelogin.login.PhoneNumberTextWatcher;
import com.dianping.lite.account.nativelogin.widget.CountryCodeView;
import com.dianping.lite.account.nativelogin.widget.CustomEditText;
import com.dianping.model.SimpleMsg;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.widget.view.EventTracker;
import com.dianping.widget.view.NovaButton;
import com.dianping.widget.view.NovaImageView;
import com.dianping.widget.view.NovaTextView;
import com.sankuai.meituan.android.ui.widget.SnackbarWidget;

public class LoginActivity extends LoginBaseActivity
        implements View.OnClickListener, NativeLoginManager.LoginResultListener,
        PhoneNumberTextWatcher.GroupsListener,
        CountryCodeView.CountryChangeListener {
    private CustomEditText phoneNumberEdit;
    private CountryCodeView countryCodeView;
    private NovaButton nextButton;
    private BaseRichTextView clauseMessageView;  //底部条款信息
    protected ImageView backButton;
    private NovaImageView noticeButton;
    private NovaTextView loginProblemText;
    private PhoneNumberTextWatcher phoneTextWatcher;
    private InputMethodManager inputMethodManager;
    protected AccountService accountService;
    private boolean hasPendingRequest = false;
    /**
     * Static, so the value set by the most recent onCreate is shared by every instance; onClick
     * forwards it to the next screen as isFromMyLogin.
     */
    protected static boolean fromMyLogin;
    private SharedPreferences loginPrefs = LiteApplication.instance().getSharedPreferences("main_normallogin_sp", MODE_PRIVATE);
    private String lastTrackedEvent = "";
    private boolean isCountryChanging = false;
    private int lastActivityResultCode = -1;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first because LoginBaseActivity resolves countryCode and
        // phoneNumber there, and fillSavedPhoneNumber relies on them. initViews must run before
        // fillSavedPhoneNumber and initListeners because both null-check the views it looks up.
        super.onCreate(savedInstanceState);
        String currentPage = EventTracker.getCurrentPage();
        // True only when the current tracked page is exactly "me"; a null page yields false.
        if ("me".equals(currentPage)) {
            fromMyLogin = true;
        } else {
            fromMyLogin = false;
        }
        CodeLog.info(LoginActivity.class, "isFromMyLogin:" + fromMyLogin);
        accountService = LiteApplication.instance().accountService();
        setContentView(R.layout.main_new_login_activity);
        DitingLogger.initialize(this, false);
        initViews();
        fillSavedPhoneNumber();
        initListeners();
        // onPause sets this to null, so onResume fetches it again when needed.
        inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // initTitleBar adds isNativeBack=true to this activity's intent before finishing, and a
        // set flag makes this method do nothing.
        if (isNativeBack()) {
            return;
        }
        String areaName = getIntentParam2("areaName");
        String areaCode = getIntentParam2("areaCode");
        String mobile = getIntentParam2("mobile");
        CodeLog.info(LoginActivity.class, "onNewIntent: areaName = " + areaName + " areaCode = " + areaCode + " mobile = " + mobile);

        // The country is replaced only when both name and code are non-empty, the same rule
        // LoginBaseActivity.onCreate applies.
        if (!TextUtils.isEmpty(areaName) && !TextUtils.isEmpty(areaCode) && countryCodeView != null) {
            countryName = areaName;
            countryCode = areaCode;
            countryCodeView.setCountryCode(areaName, areaCode);
        }

        if (!TextUtils.isEmpty(mobile)) {
            // The number is formatted with the current countryCode, which may have just been
            // updated above, and then normalized, so phoneNumber holds the normalized form of the
            // formatted number.
            formattedMobile = PhoneNumberFormatter.format(countryCode, mobile);
            phoneNumber = PhoneNumberFormatter.normalize(formattedMobile);
        }

        // Does nothing when phoneNumber is empty, so an intent without a mobile leaves the field
        // as it was.
        fillSavedPhoneNumber();


    }

    /**
     * Looks up each view by id and logs a missing one instead of failing. countryCodeView is
     * created in code rather than inflated, and is inserted at index 0 of the phone field so it
     * sits before the text input.
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.login_back_button);

        nextButton = (NovaButton) findViewById(R.id.login_next_button);
        if (nextButton != null) {
            nextButton.setGAString("next", "下一步");
        }

        countryCodeView = new CountryCodeView(this);
        countryCodeView.setBackgroundColor(0);
        countryCodeView.setTextColor(getResources().getColor(R.color.base_country_code_text_color));
        countryCodeView.setNeedCountyrName(true);
        countryCodeView.setGAString("country", "切换地区");
        phoneNumberEdit = (CustomEditText) findViewById(R.id.login_phone_number_edit);
        if (phoneNumberEdit != null) {
            // setListener(this) makes the activity the watcher's GroupsListener, so formatting
            // events come back through onTextFormatted.
            phoneTextWatcher = new PhoneNumberTextWatcher(phoneNumberEdit.editText);
            phoneTextWatcher.setListener(this);
            if (phoneNumberEdit.editText != null) {
                // Limits input to digits, so the field accepts only a numeric keyboard.
                phoneNumberEdit.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                phoneNumberEdit.editText.addTextChangedListener(phoneTextWatcher);
                phoneNumberEdit.editText.setTextColor(resources.getColor(R.color.title_black));
                phoneNumberEdit.editText.setHintTextColor(resources.getColor(R.color.main_login_hint_text_color_light));
                phoneNumberEdit.editText.setHint("请输入手机号");
            } else {
                CodeLog.info(LoginActivity.class, "initView mPhoneNumEditText.mEdit is null");
            }

            if (phoneNumberEdit.icon != null) {
                phoneNumberEdit.icon.setVisibility(View.GONE);
            } else {
                CodeLog.info(LoginActivity.class, "initView mPhoneNumEditText.mIcon is null");
            }

            if (phoneNumberEdit.title != null) {
                phoneNumberEdit.title.setVisibility(View.GONE);
            } else {
                CodeLog.info(LoginActivity.class, "initView mPhoneNumEditText.mTitle is null");
            }


            phoneNumberEdit.addView(countryCodeView, 0);
            // The cast requires the phone field's parent to be a LinearLayout. The height becomes
            // WRAP_CONTENT so the row can grow to fit the added country view.
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) phoneNumberEdit.getLayoutParams();
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            phoneNumberEdit.setLayoutParams(params);
            phoneNumberEdit.setPadding(0, 0, 0, 0);
        } else {
            CodeLog.info(LoginActivity.class, "initView mPhoneNumEditText is null");
        }

        loginProblemText = (NovaTextView) findViewById(R.id.login_problem);
        if (loginProblemText != null) {
            loginProblemText.setGAString("loginerror_m", "登录遇到问题");
        } else {
            CodeLog.info(LoginActivity.class, "initView mLoginProblemTextView is null");
        }

        clauseMessageView = (BaseRichTextView) findViewById(R.id.main_login_new_phone_clause_message);
        if (clauseMessageView != null) {
            clauseMessageView.setRichText(getString(R.string.main_third_login_activity_clause_message));
        } else {
            CodeLog.info(LoginActivity.class, "initView mLoginClauseMessage is null");
        }

    }

    /**
     * Writes the normalized phoneNumber, not formattedMobile, into the text field.
     */
    private void fillSavedPhoneNumber() {
        if (!TextUtils.isEmpty(phoneNumber) && phoneNumberEdit != null && phoneNumberEdit.editText != null) {
            phoneNumberEdit.editText.setText(phoneNumber);
        }
    }

    /**
     * Every listener is this activity, so onClick tells the sources apart by view id.
     */
    private void initListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(this);
        } else {
            CodeLog.info(LoginActivity.class, "initListener mBackButton is null");
        }

        if (noticeButton != null) {
            noticeButton.setOnClickListener(this);
        } else {
            CodeLog.info(LoginActivity.class, "initListener mNoticeButton is null");
        }

        if (loginProblemText != null) {
            loginProblemText.setOnClickListener(this);
        } else {
            CodeLog.info(LoginActivity.class, "initListener mLoginProblemTextView is null");
        }

        if (nextButton != null) {
            nextButton.setOnClickListener(this);
        } else {
            CodeLog.info(LoginActivity.class, "initListener mNextBtn is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Needed because onPause sets the manager to null while the activity stays alive.
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        }
        DitingLogger.pageStart(this, "c_dianping_nova_loginlite", new DitingEvent());
    }

    @Override
    protected void onPause() {
        super.onPause();

        // cancelLogin runs only when the screen is really closing, no user is logged in, and the
        // intent does not mark the launch as isFromNative (default false). Pausing for another
        // screen therefore leaves the pending login untouched, and so does finishing after a
        // successful login.
        if (isFinishing() && accountService != null && accountService.getCurrentUser() == null
                && !getBooleanIntentParam("isFromNative", false)) {
            accountService.cancelLogin();
        }

        if (inputMethodManager != null) {
            // Hides the keyboard and drops the reference, so the next onResume fetches a fresh
            // manager.
            inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            inputMethodManager = null;
        }
        DitingLogger.pageEnd(this, "c_dianping_nova_loginlite", new DitingEvent());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Only results with code 64033 are handled; that is also the code this class sets on
        // success and in initTitleBar. Requests 3133, 3233 and 1001 go through handleLoginResult,
        // which ends in initTitleBar. Request 1002, the password or code screen started from
        // onClick, calls initTitleBar directly. Other request codes are ignored.
        if (resultCode == 64033) {
            switch (requestCode) {
                case 3133:
                case 3233:
                case 1001:
                    handleLoginResult(intent);
                    break;

                case 1002:
                    initTitleBar();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Differs from the base version in one way: it returns result 64033 with isNativeBack before
     * finishing, so the caller receives the code this class itself accepts in onActivityResult.
     */
    @Override
    public void initTitleBar() {
        Uri data = getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            if ("dianping".equals(scheme)) {
                // 直接通过schemes启动登录
                String goTo = data.getQueryParameter("goto");
                // The goto target is opened only when it also uses the dianping scheme; otherwise
                // the screen just finishes.
                if (!TextUtils.isEmpty(goTo) && "dianping".equals(Uri.parse(goTo).getScheme())) {
                    CodeLog.info(LoginBaseActivity.class, "loginFinishAndGoto: goto = " + goTo);
                    Intent gotoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(goTo));
                    startActivity(gotoIntent);
                }
            }
        }

        // putExtra changes this activity's own intent and returns it, so isNativeBack also becomes
        // visible afterwards to isNativeBack and getBooleanIntentParam.
        setResult(64033, getIntent().putExtra("isNativeBack", true));

        this.finish();
    }

    @Override
    public void onAttachedToWindow() {
        // The country listener is registered while attached and cleared on detach, so country
        // callbacks reach the activity only while its window exists.
        super.onAttachedToWindow();
        if (countryCodeView != null) {
            countryCodeView.setCountryChangeListener(this);
        } else {
            CodeLog.info(LoginActivity.class, "onAttachedToWindow mCountryCodeView is null");
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (countryCodeView != null) {
            countryCodeView.setCountryChangeListener(null);
        } else {
            CodeLog.info(LoginActivity.class, "onDetachedFromWindow mCountryCodeView is null");
        }

        if (phoneNumberEdit != null && phoneNumberEdit.editText != null) {
            // Removes the watcher added once in initViews.
            phoneNumberEdit.editText.removeTextChangedListener(phoneTextWatcher);
        } else {
            CodeLog.info(LoginActivity.class, "onDetachedFromWindow "
                    + (phoneNumberEdit == null ? "mPhoneNumEditText" : "mPhoneNumEditText.mEdit") + " is null");
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onLoginError(int loginType, SimpleMsg errorMsg) {
        // errorMsg is dereferenced before the finishing check, so callers must pass a non-null
        // message.
        String type = errorMsg.toString();
        CodeLog.info(LoginActivity.class, "onLoginFailed: type = " + loginType + " errorMsg.toString = " + type);
        if (isFinishing()) {
            return;
        }
        handleLoginFailed(loginType, errorMsg);
    }

    @Override
    public void onAccountReady() {
        CodeLog.info(LoginActivity.class, "onLoginSucceed");
        if (isFinishing()) {
            return;
        }
        // The snackbar is shown with duration -1, and result 64033 is set without data.
        new SnackbarWidget(this, "登录成功！", -1).show();
        setResult(64033);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.login_back_button) {
            finish(); //返回时只关闭登录界面，停留在上一个界面
        } else if (id == R.id.login_problem) {
            savePhoneInfo();
            // Sets loginMode to 2 before the dialog opens. onResume resets it to 0 or 1 from
            // passwordLoginMode, and onProtocolAccepted passes its current value to the privacy
            // dialog.
            loginMode = 2;
            showCustomerServiceDialog();
            DitingLogger.logClick(this, "b_dianping_nova_login_error_mc", new DitingEvent(), 2);
        } else if (id == R.id.login_next_button) {
            DitingLogger.logClick(this, "b_dianping_nova_login_click_mc", new DitingEvent(), 2);
            // Saving happens before the emptiness check, so an empty field still overwrites the
            // stored number.
            savePhoneInfo();
            String phoneNum = getPhoneNumberText();
            // getPhoneNumberText trims the text, so a field holding only spaces counts as empty.
            if (TextUtils.isEmpty(phoneNum)) {
                new SnackbarWidget(this, "手机号不能为空", 0).show();
                return;
            }
            phoneNumber = PhoneNumberFormatter.normalize(phoneNum);
            Intent intent;
            // passwordLoginMode comes from the stored login_mode read in
            // LoginBaseActivity.onCreate; a stored 0 selects the password screen.
            if (passwordLoginMode) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dplite://loginpassword"));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("dplite://loginverificationcode"));
            }
            intent.putExtra("mobile", phoneNumber);
            intent.putExtra("isFromMyLogin", fromMyLogin);
            // When this request returns 64033, onActivityResult ends the screen through
            // initTitleBar.
            startActivityForResult(intent, 1002);
        }

    }


    @Override
    public void onCountryChanged(String countryName, String countryCode) {
        CodeLog.info(LoginActivity.class, "onCountryChanged: countryName = " + countryName + " countryCode = " + countryCode);
        // Stores the new country, then re-reads the field, normalizes it and writes the digits
        // back. After this, findTitleRoot reflects the new countryCode.
        this.countryName = countryName;
        this.countryCode = countryCode;
        phoneNumber = PhoneNumberFormatter.normalize(getPhoneNumberText());
        if (phoneNumberEdit != null && phoneNumberEdit.editText != null) {
            phoneNumberEdit.editText.setText(phoneNumber);
        } else {
            CodeLog.info(LoginActivity.class, "onCountryChanged mPhoneNumEditText is null");
        }
    }

    @Override
    public int[] findTitleRoot() {
        // Groups come from the current countryCode, so they follow updates made in
        // onCountryChanged and onNewIntent.
        return PhoneNumberFormatter.groupsForCountry(countryCode);
    }

    @Override
    public void onTextFormatted(String number) {
        // The next button is enabled only while the formatted number is non-empty.
        if (nextButton != null) {
            if (!TextUtils.isEmpty(number)) {
                nextButton.setEnabled(true);
            } else {
                nextButton.setEnabled(false);
            }
        }
    }

    private String getPhoneNumberText() {
        // Never returns null: it gives the trimmed text, or "" when the field or its editText is
        // missing.
        return (phoneNumberEdit != null && phoneNumberEdit.editText != null) ? phoneNumberEdit.editText.getText().toString().trim() : "";
    }

    private void savePhoneInfo() {
        // These keys are the ones LoginBaseActivity.onCreate reads back as fallbacks. apply()
        // writes asynchronously.
        SharedPreferences prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        if (prefs != null) {
            prefs.edit()
                    .putString("last_country_name", countryName)
                    .putString("last_country_code", countryCode)
                    .putString("mainLoginPhoneNum", PhoneNumberFormatter.normalize(getPhoneNumberText()))
                    .apply();
        }
    }

    /**
     * Reads the URI query first and then the intent extras, with the same precedence as
     * getBooleanIntentParam.
     */
    private boolean isNativeBack() {
        return getBooleanIntentParam("isNativeBack", false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onVerifyCodeRequired(int verifyType) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


}
