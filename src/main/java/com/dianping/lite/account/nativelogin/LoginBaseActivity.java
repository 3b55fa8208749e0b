/*
 * Serves as the shared base for the native login screens. onCreate resolves the country and phone
 * number from the launching intent's URI query or extras, falls back to values saved in
 * preferences, and reads whether password login is the stored mode. Subclasses build on these
 * protected fields. handleLoginFailed turns a failed login into a page opened for result, a
 * two-button dialog or a snackbar, while handleLoginResult and initTitleBar finish the screen,
 * sometimes after opening a goto deep link. On destroy it dismisses a showing privacy dialog and
 * cancels the login manager's work.
 */
package com.dianping.lite.account.nativelogin;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dianping.codelog.CodeLog;
import com.dianping.diting.DitingEvent;
import com.dianping.diting.DitingLogger;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.account.nativelogin.dialog.PrivacyAuthDialog;
import com.dianping.lite.account.nativelogin.login.NativeLoginManager;
import com.dianping.lite.account.nativelogin.login.PhoneNumberFormatter;
import com.dianping.lite.account.nativelogin.login.ReadyListener;
import com.dianping.lite.account.nativelogin.login.YodaHelper;
import com.dianping.lite.account.nativelogin.model.PopConfig;
import com.dianping.lite.city.widgets.TitleBar;
import com.dianping.model.SimpleMsg;
import com.dianping.util.DisplayUtils;
import com.sankuai.meituan.android.ui.widget.SnackbarWidget;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginBaseActivity extends BaseActivity implements ReadyListener, NativeLoginManager.ProtocolListener {
    protected String phoneNumber;
    protected String formattedMobile;
    protected String countryName;
    protected String countryCode;
    protected Resources resources;
    /**
     * Set to 0 for password mode and 1 for code mode on each onResume; a subclass may set 2.
     * onProtocolAccepted passes it to the privacy dialog as a decimal string.
     */
    protected int loginMode = 1;
    protected boolean passwordLoginMode;
    protected PrivacyAuthDialog privacyAuthDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resources = getResources();

        String areaName = getIntentParam2("areaName"); //国家名
        String areaCode = getIntentParam2("areaCode");
        String mobile = getIntentParam2("mobile");
        CodeLog.info(LoginBaseActivity.class, "onCreate: areaName = " + areaName + " areaCode = " + areaCode + " mobile = " + mobile);

        // Values from the intent win only when both are non-empty; otherwise the saved country is
        // used, defaulting to the name shown and code "86".
        if (!TextUtils.isEmpty(areaName) && !TextUtils.isEmpty(areaCode)) {
            countryName = areaName; //优先使用外部的参数
            countryCode = areaCode;
        } else {
            countryName = getSharedPrefs().getString("last_country_name", "中国"); //国家名
            countryCode = getSharedPrefs().getString("last_country_code", "86"); // 国家code
        }

        // An explicit mobile from the intent wins over the saved number; with neither, the number
        // is "".
        String phoneString = TextUtils.isEmpty(mobile) ? getSharedPrefs().getString("mainLoginPhoneNum", "") : mobile;

        formattedMobile = PhoneNumberFormatter.format(countryCode, phoneString);
        phoneNumber = PhoneNumberFormatter.normalize(formattedMobile);
        // Password mode is chosen only when the stored login_mode equals 0; a missing key defaults
        // to 1, which means code mode.
        passwordLoginMode = getSharedPrefs().getInt("dianping.login.login_mode", 1) == 0;
        YodaHelper.initYoda();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so it overwrites any value a subclass set earlier, such as the 2
        // used for the login-problem dialog.
        loginMode = passwordLoginMode ? 0 : 1;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed, and the reference cleared, only when it is still showing.
        if (privacyAuthDialog != null && privacyAuthDialog.getDialog() != null && privacyAuthDialog.getDialog().isShowing()) {
            privacyAuthDialog.dismiss();
            privacyAuthDialog = null;
        }
        // Cancels the login manager's work on every destroy, whether or not a login is in
        // progress.
        NativeLoginManager.getInstance().cancel();
    }

    @Override
    public void onReady() {
        NativeLoginManager.getInstance().onLoginSuccess();
    }

    @Override
    public void onProtocolAccepted(PopConfig popConfig, String phoneNumber) {
        // The parameter phoneNumber shadows the field, so the dialog receives the value passed in,
        // not the field.
        if (isFinishing()) {
            return;
        }
        CodeLog.info(LoginBaseActivity.class, "onPrivacyAuth: token = " + phoneNumber);
        privacyAuthDialog = new PrivacyAuthDialog();
        privacyAuthDialog.setLayoutId(R.layout.main_privacy_auth_dialog);
        privacyAuthDialog.setArguments(popConfig, phoneNumber, loginMode + "");
        privacyAuthDialog.show(getFragmentManager(), "PrivacyAuthDialog");
    }

    /**
     * Delegates to initTitleBar, so overriding that method changes what happens after a login
     * result.
     */
    public void handleLoginResult(Intent data) {
        initTitleBar();
    }

    public void initTitleBar() {
        Uri data = getIntent().getData();
        if (data != null) {
            String scheme = data.getScheme();
            if ("dianping".equals(scheme)) {
                // 直接通过schemes启动登录
                String goTo = data.getQueryParameter("goto");
                // The goto target is opened only when it also uses the dianping scheme; a goto
                // missing or using another scheme just leads to finish().
                if (!TextUtils.isEmpty(goTo) && "dianping".equals(Uri.parse(goTo).getScheme())) {
                    CodeLog.info(LoginBaseActivity.class, "loginFinishAndGoto: goto = " + goTo);
                    Intent gotoIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(goTo));
                    startActivity(gotoIntent);
                }
            }
        }
        // Finishes whether or not a goto was started.
        finish();
    }

    public void handleLoginFailed(int loginType, SimpleMsg errorMsg) {
        String name, url;
        // Status 4 with non-empty data treats the data as a URI to open for request 3133;
        // LoginActivity routes that request's 64033 result to handleLoginResult. Status 4 with
        // empty data falls through to the cases below.
        if (errorMsg.statusCode() == 4) {
            String data = errorMsg.data();
            if (!TextUtils.isEmpty(data)) {
                openUriForResult(data, 3133);
                CodeLog.info(LoginBaseActivity.class, "loginFailedFinish: type = " + loginType + " errorMsg.statusCode() = "
                        + 4 + " url = " + data);
                return;
            }
        }

        // Otherwise the data is parsed as JSON. The dialog appears only when both name and url are
        // non-empty; if either is empty, only an error is logged and the user sees nothing.
        // Invalid JSON, or empty data, shows errorMsg.content() in a snackbar.
        if (!TextUtils.isEmpty(errorMsg.data())) {
            try {
                JSONObject jsonObject = new JSONObject(errorMsg.data());
                name = jsonObject.optString("name");
                url = jsonObject.optString("url");
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(url)) {
                    CodeLog.info(LoginBaseActivity.class, "loginFailedFinish: " + " type = " + loginType
                            + "name = " + name + " url = " + url);
                    try {
                        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                        alertDialog.setTitle(errorMsg.title());
                        alertDialog.setMessage(errorMsg.content());
                        // The positive button is labelled with the server-supplied name and opens
                        // url; the negative button only closes the dialog.
                        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, name, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                LoginBaseActivity.this.startActivity(intent);
                            }
                        });
                        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        alertDialog.show();
                    } catch (Exception e) {

                    }

                } else {
                    CodeLog.error(LoginBaseActivity.class, "loginFailedFinish  type = " + loginType
                            + " errorMsg.data not Empty, but name and url isEmpty");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                CodeLog.error(LoginBaseActivity.class, "loginFailedFinish  type = " + loginType
                        + " errorMsg.data parse failed");
                new SnackbarWidget(this, errorMsg.content(), -1).show();
            }
        } else {
            String error = errorMsg.content();
            CodeLog.info(LoginBaseActivity.class, "loginFailedFinish: " + " type = " + loginType
                    + "errorMsg.content() = " + error);

            new SnackbarWidget(this, errorMsg.content(), -1).show();

        }
    }

    /**
     * The dialog body is a centred text view with a single button that only closes it. The
     * exposure event is logged after show(), so it is skipped if show throws.
     */
    protected void showCustomerServiceDialog() {
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .create();
            TextView text = new TextView(LoginBaseActivity.this);
            text.setText("联系客服解决登录问题：\n10100011");
            text.setPadding(10, 40, 10, 0);
            text.setGravity(Gravity.CENTER);
            text.setTextSize(16);
            alertDialog.setView(text);
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
            alertDialog.show();
            DitingLogger.logClick(this, "b_dianping_nova_login_error_pop_mv", new DitingEvent(), 1);
        } catch (Exception e) {
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each ACTION_DOWN with a focused view, DisplayUtils decides from the touch whether to
        // hide the keyboard. The event is always passed on to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (view != null) {
                DisplayUtils.hideKeyboardOnTouch(ev, view, this);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * A URI query parameter wins whenever it is present, even as an empty string, because only
     * null is skipped; for example ?mobile= yields "" rather than the extra. Otherwise the string
     * extra is used, and null is returned if neither exists.
     */
    public String getIntentParam2(String param) {
        Intent intent = getIntent();
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String value = uri.getQueryParameter(param);
                if (value != null) {
                    return value;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String value = intent.getStringExtra(param);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * A query value is used only when non-empty and is parsed with Boolean.parseBoolean, so
     * anything but a case-insensitive "true" (for example "yes") gives false. Otherwise the
     * boolean extra is read with the given default.
     */
    public boolean getBooleanIntentParam(String param, boolean defaultValue) {
        Intent intent = getIntent();
        try {
            Uri uri = intent.getData();
            if (uri != null) {
                String value = uri.getQueryParameter(param);
                if (!TextUtils.isEmpty(value)) {
                    boolean booleanValue = Boolean.parseBoolean(value);
                    return booleanValue;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            boolean value = intent.getBooleanExtra(param, defaultValue);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    @Override
    protected TitleBar createTitleBar() {
        return TitleBar.create(this, 2);
    }
}
