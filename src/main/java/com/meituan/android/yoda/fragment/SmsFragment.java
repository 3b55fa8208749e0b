/*
 * Runs a phone check by SMS code. The user types a number, or the server supplies one, under a
 * country code, asks for a code, and then submits it. Edits to the phone and code fields switch
 * the send and verify buttons on and off. A successful send starts a 60-second countdown that
 * keeps sending blocked until resetCountDown runs. Server data in mCallPackage can pre-fill the
 * number, country and help tip, and can start a send at once. Verify results, country picking and
 * moves to other check types go to mFragmentSwitchListener, and a CountryCodeHost activity returns
 * the chosen country through setCountryCode.
 */
package com.meituan.android.yoda.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.bridge.ConfirmLauncher;
import com.meituan.android.yoda.bridge.CountryCodeHost;
import com.meituan.android.yoda.interfaces.CountryCodeCallback;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.config.theme.ThemeConfig;
import com.meituan.android.yoda.data.YodaResultStore;
import com.meituan.android.yoda.helper.dialog.DialogHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.paybase.utils.KeyboardUtils;
import com.meituan.android.yoda.util.SmsCountDownTimer;
import com.meituan.android.yoda.widget.dialog.DialogBuilder;
import com.meituan.android.yoda.widget.drawable.ArrowDrawable;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.BaseView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements CountryCodeCallback so that the host activity can push the picked country name and
 * code back into this screen.
 */
public class SmsFragment extends BaseFragment implements CountryCodeCallback {

    /**
     * Set to true by info() and never cleared in this class, so the help tip can show only after
     * at least one send attempt.
     */
    private boolean hasSmsSent = false;

    /**
     * One listener is shared by every clickable view; onClick tells them apart by view id.
     */
    private View.OnClickListener mOnClickListener = this::onClick;

    private BaseEditText mPhoneEditText;
    BaseEditText mConfirmCodeEditText;
    private BaseButton mSendConfirmBtn;
    private BaseButton mVerifyBtn;

    private TextView mCountryCodeTextView;
    private BaseTextView mChooseCountryCodeTextView;
    private BaseView mClearPhoneView;
    private BaseView mClearConfirmCodeView;
    /**
     * The number supplied by the server. When it is non-empty, the phone watcher skips its button
     * logic and info() sends an empty mobile value.
     */
    private String mServerPhoneStr;
    /**
     * Help tip text taken from the server's switchText. It is set to null when a server number
     * comes with a code other than 86, which keeps the tip hidden.
     */
    private String mCannotGetCodeStr;
    /**
     * Null when no countdown exists. A running timer means the send button must stay disabled even
     * for a valid number.
     */
    private SmsCountDownTimer mCountDownTimer;

    private BaseTextView mCannotGetCodeView;

    /**
     * Built lazily by showDialogWhenCannotGetCode and nulled in onDestroyView.
     */
    private AlertDialog mAlertDialog;

    /**
     * Only the request code goes into the arguments; the listener and watcher are written straight
     * to fields on the new instance.
     */
    public static Fragment instance(String requestCode, FragmentSwitchListener listener,
                                    StatusWatcher<Integer> statusWatcher) {
        SmsFragment fragment = new SmsFragment();
        Bundle bundle = new Bundle();
        fragment.mFragmentSwitchListener = listener;
        fragment.mStatusWatcher = statusWatcher;
        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained, because Android refuses setRetainInstance for
        // fragments nested in another fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before parseArguments, which writes server data into the views found here.
        initOnViewCreated(view);
        parseArguments();
        processChooseOtherTypeView(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8",
                this::clearInputFocus);
    }

    final void clearInputFocus() {
        if (mPhoneEditText != null) {
            mPhoneEditText.clearFocus();
        }
        if (mConfirmCodeEditText != null) {
            mConfirmCodeEditText.clearFocus();
        }
    }

    private void initOnViewCreated(View view) {
        // 显示“选择国家码”布局
        view.findViewById(R.id.yoda_sms_voice_choose_country_code_parent).setVisibility(View.VISIBLE);
        view.findViewById(R.id.yoda_sms_voice_cuttingLine).setVisibility(View.VISIBLE);
        // 右侧箭头icon
        view.findViewById(R.id.yoda_sms_voice_right_arrow_view)
                .setBackground(new ArrowDrawable()
                        .rightDirection()
                        .strokeWidth(1.5f)
                        .color(ThemeConfig.getInstance().getArrowColor()));

        mChooseCountryCodeTextView = (BaseTextView) view.findViewById(R.id.yoda_sms_voice_choose_country_code);
        mChooseCountryCodeTextView.setOnClickListener(mOnClickListener);
        mCountryCodeTextView = (TextView) view.findViewById(R.id.yoda_sms_voice_country_code);
        mClearPhoneView = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        mPhoneEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        viewBindData(mPhoneEditText, "b_41qfrkzg");
        mPhoneEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // With a server number the send button and clear icon are left alone, and only the
                // verify button is refreshed below.
                if (TextUtils.isEmpty(mServerPhoneStr)) {
                    if (mPhoneEditText.getText().length() > 0) {
                        if (mClearPhoneView.getVisibility() == View.GONE) {
                            mClearPhoneView.setVisibility(View.VISIBLE);
                        }
                        // The country code text carries a leading "+", so subSequence(1, ...)
                        // passes "86" for "+86". The text must hold at least one character for
                        // this to work.
                        if (DensityUtils.isValidPhone(
                                mCountryCodeTextView.getText().subSequence(1, mCountryCodeTextView.getText().length()).toString(),
                                mPhoneEditText.getText().toString())) {
                            // 倒计时结束后打开该按钮
                            if (mCountDownTimer == null || !mCountDownTimer.isRunning()) {
                                invalidateSendConfirmCodeBtn(true);
                            }
                        } else {
                            // An invalid number disables sending; the isEnabled check skips calls
                            // that would change nothing.
                            if (mSendConfirmBtn.isEnabled()) {
                                invalidateSendConfirmCodeBtn(false);
                            }
                        }
                    } else {
                        mClearPhoneView.setVisibility(View.GONE);
                        if (mSendConfirmBtn.isEnabled()) {
                            invalidateSendConfirmCodeBtn(false);
                        }
                    }
                }
                // Runs on every edit, because verify depends on both the phone and the code field.
                invalidateVerifyBtn();
            }
        });
        mSendConfirmBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        mSendConfirmBtn.setText(R.string.yoda_sms_get_confirm_code);
        viewBindData(mSendConfirmBtn, "b_6c42l7x0");
        mConfirmCodeEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        viewBindData(mConfirmCodeEditText, "b_hxmpuuck");
        mConfirmCodeEditText.setCursorVisible(true);
        mConfirmCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is shown only while the code field holds text.
                if (!TextUtils.isEmpty(s.toString())) {
                    mClearConfirmCodeView.setVisibility(View.VISIBLE);
                } else {
                    mClearConfirmCodeView.setVisibility(View.GONE);
                }
                invalidateVerifyBtn();
            }
        });
        mClearConfirmCodeView = (BaseView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        viewBindData(mVerifyBtn, "b_2zo66yoa");
        mCannotGetCodeView = (BaseTextView) view.findViewById(R.id.yoda_sms_voice_cannot_get_code_tip_textView);

        mClearPhoneView.setOnClickListener(mOnClickListener);
        mSendConfirmBtn.setOnClickListener(mOnClickListener);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        mClearConfirmCodeView.setOnClickListener(mOnClickListener);
        mCannotGetCodeView.setOnClickListener(mOnClickListener);
    }

    private void parseArguments() {
        // If mCallPackage is null, only the request code is read and the layout defaults stay in
        // place.
        mRequestCode = getArguments().getString("request_code");
        if (mCallPackage == null) {
            return;
        }
        Map<String, Object> groupMap = mCallPackage.result.data;
        Object mobile = groupMap.get("mobile");
        if (mobile != null) {
            mServerPhoneStr = mobile.toString();
        }
        Object autoSend = groupMap.get("autoSend");
        boolean isAutoSend = false;
        if (autoSend != null) {
            // Only "true" in any case, after trimming, turns auto-send on; any other text counts
            // as false.
            isAutoSend = Boolean.parseBoolean(autoSend.toString().trim());
        }
        Object mobileInterCode = groupMap.get("mobileInterCode");
        if (mobileInterCode != null) {
            // Stored with a "+" prefix, which getCountryCode and the phone checks strip off again.
            mCountryCodeTextView.setText("+" + mobileInterCode.toString());
        }
        Object country = groupMap.get("country");
        if (country != null) {
            mChooseCountryCodeTextView.setText(country.toString());
        }
        Object switchText = groupMap.get("switchText");
        if (switchText != null) {
            mCannotGetCodeStr = switchText.toString();
        }
        // A server number fills the field, enables sending and locks the country picker. The
        // setText call fires the phone watcher, which only refreshes verify in this case.
        if (!TextUtils.isEmpty(mServerPhoneStr)) {
            mPhoneEditText.setText(mServerPhoneStr);
            invalidateSendConfirmCodeBtn(true);
            mChooseCountryCodeTextView.setEnabled(false);
            // With no code or code 86 the tip text is kept.
            if (mobileInterCode == null || "86".equals(mobileInterCode.toString())) {
            } else {
                mCannotGetCodeStr = null; // 国际区号下，不显示点击获取语音文案
            }
        } else {
            // A typed number gets its length limit from the server's code, and the keyboard is
            // opened 300 ms later on the phone field.
            if (mobileInterCode != null) {
                // 动态设置手机输入框合适的输入长度
                setPhoneEditTextRule(mobileInterCode.toString());
            }
            invalidateVerifyBtn();
            invalidateSendConfirmCodeBtn(false);
            mPhoneEditText.setEnabled(true);
            mPhoneEditText.postDelayed(this::focusPhoneInput, 300);
        }
        // Auto-send runs the same request a tap on the send button would start.
        if (isAutoSend) {
            info();
            showCannotGetCodeView();
        } else if (!TextUtils.isEmpty(mServerPhoneStr)) {
            invalidateSendConfirmCodeBtn(true);
        }
    }

    final void focusPhoneInput() {
        mPhoneEditText.requestFocus();
        KeyboardUtils.showKeyboard(mPhoneEditText);
    }

    /**
     * Handles the shared mOnClickListener by comparing the clicked view's id with each known id.
     */
    final void onClick(View view) {
        int i = view.getId();
        if (i == R.id.yoda_sms_voice_clear_phone) {
            mPhoneEditText.setText("");

        } else if (i == R.id.yoda_sms_voice_btn_send_code) {
            info();
            showCannotGetCodeView();

        } else if (i == R.id.yoda_sms_voice_clear_confirm_code) {
            mConfirmCodeEditText.setText("");

        } else if (i == R.id.yoda_sms_voice_btn_verify) {
            KeyboardUtils.hideKeyboard(mVerifyBtn);
            verify();

        } else if (i == R.id.yoda_sms_voice_choose_country_code) {
            if (mFragmentSwitchListener != null) {
                // Registers before switching so the host can deliver the chosen country to
                // setCountryCode.
                addSelfAsMessenger();
                mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483643, null);
            }

        } else if (i == R.id.yoda_sms_voice_cannot_get_code_tip_textView) {
            showDialogWhenCannotGetCode();
        }
    }

    /**
     * Disables the send button before the request so repeated taps cannot queue duplicate sends.
     * The mobile value is empty when the server owns the number; the code is sent without "+".
     */
    private void info() {
        hasSmsSent = true;
        busy();
        invalidateSendConfirmCodeBtn(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("mobile", TextUtils.isEmpty(mServerPhoneStr) ? mPhoneEditText.getText().toString() : "");
        map.put("mobileInterCode", getCountryCode());
        info(map, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String type, YodaResult result) {
                idle();
                // On success the countdown starts, the code field takes focus and the keyboard
                // opens after 200 ms.
                if (!isActivityFinishing()) {
                    DensityUtils.showToast(getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
                    startCountDown();
                    mConfirmCodeEditText.requestFocus();
                    postDelayed(this::showConfirmCodeKeyboard, 200);
                } else {
                    DensityUtils.showToast(getActivity(), DensityUtils.getDefaultError().message);
                }
            }

            final void showConfirmCodeKeyboard() {
                KeyboardUtils.showKeyboard(mConfirmCodeEditText);
            }

            @Override
            public void onError(String type, Error error) {
                idle();
                // processError returning true means the error was handled and nothing more
                // happens. Otherwise an error carrying a requestCode starts an extra confirmation,
                // and any other error re-enables sending for a retry.
                if (processError(type, error, true)) {
                    return;
                } else if (!isActivityFinishing()) {
                    if (!TextUtils.isEmpty(error.requestCode)) {
                        startExtraConfirm(error.requestCode);
                    } else {
                        invalidateSendConfirmCodeBtn(true);
                    }
                }
            }
        });
    }

    /**
     * Launches an extra confirmation for requestCode. Success resends through info(), while cancel
     * or an unhandled error re-enables sending. Each callback removes the stored result for its
     * type.
     */
    final void startExtraConfirm(String requestCode) {
        if (isActivityFinishing()) {
            return;
        }
        ConfirmLauncher launcher = new ConfirmLauncher(getActivity(), new YodaResponseListener() {
            @Override
            public void onYodaResponse(String type, String data) {
                idle();
                if (!isActivityFinishing()) {
                    info();
                }
                YodaResultStore.remove(type);
            }

            @Override
            public void onCancel(String type) {
                idle();
                if (!isActivityFinishing()) {
                    invalidateSendConfirmCodeBtn(true);
                }
                YodaResultStore.remove(type);
            }

            @Override
            public void onError(String type, Error error) {
                idle();
                if (!processError(type, error, true) && !isActivityFinishing()) {
                    invalidateSendConfirmCodeBtn(true);
                }
                YodaResultStore.remove(type);
            }
        });
        launcher.launch(requestCode);
    }

    /**
     * The tip needs a prior send, non-empty tip text, a code of "+86" and not already being
     * visible. Its text and theme color are set only the first time, while the label is still
     * empty.
     */
    private void showCannotGetCodeView() {
        if (hasSmsSent && !TextUtils.isEmpty(mCannotGetCodeStr) && mCannotGetCodeView.getVisibility() != View.VISIBLE
                && "+86".equals(mCountryCodeTextView.getText())) {
            // 国内
            if (mCannotGetCodeView.getText().length() == 0) {
                mCannotGetCodeView.setText(mCannotGetCodeStr);
                if (!ThemeConfig.getInstance().isDefaultTheme()) {
                    mCannotGetCodeView.setTextColor(ThemeConfig.getInstance().getTipTextColor());
                }
            }
            mCannotGetCodeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the tip only if tip text exists and the tip is showing.
     */
    private void hideCannotGetCodeView() {
        if (!TextUtils.isEmpty(mCannotGetCodeStr) && mCannotGetCodeView.getVisibility() == View.VISIBLE) {
            mCannotGetCodeView.setVisibility(View.GONE);
        }
    }

    /**
     * The verify button stays disabled while the request runs. Every callback re-enables it except
     * onYodaResponse and errors that processError handles.
     */
    private void verify() {
        busy();
        invalidVerifyButtonStatus(mVerifyBtn, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("smscode", mConfirmCodeEditText.getText().toString());
        map.put("mobileInterCode", getCountryCode());
        verify(map, new FragmentSwitchListener() {

            @Override
            public void onListSwitch(String requestCode, int cardType, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, cardType, bundle);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onYodaResponse(String type, String data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(type, data);
                }
            }

            @Override
            public void onFragmentSwitch(String requestCode, int fragmentId, Bundle bundle) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, fragmentId, bundle);
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onCancel(String type) {
                idle();
                invalidVerifyButtonStatus(mVerifyBtn, true);
            }

            @Override
            public void onError(String type, Error error) {
                idle();
                if (processError(type, error, true)) {
                    return;
                }
                invalidVerifyButtonStatus(mVerifyBtn, true);
                // The button was just re-enabled, but clearing the code fires the code watcher.
                // invalidateVerifyBtn then sees an empty code and disables verify again until a
                // new code is typed.
                mConfirmCodeEditText.setText("");
            }
        });
    }

    /**
     * Cancels any earlier timer so only one countdown runs: 60000 ms in 1000 ms ticks. Each tick
     * writes its text to the send button, and the end calls resetCountDown.
     */
    final void startCountDown() {
        invalidateSendConfirmCodeBtn(false);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mCountDownTimer = SmsCountDownTimer.create(60 * 1000, 1000, this::setSendButtonText,
                this::resetCountDown);
        mCountDownTimer.start();
    }

    final void setSendButtonText(String text) {
        mSendConfirmBtn.setText(text);
    }

    /**
     * Restores the send label and enables sending whatever the phone field holds. Nulling the
     * timer lets the phone watcher treat the countdown as over.
     */
    final void resetCountDown() {
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        if (!isActivityFinishing()) {
            mSendConfirmBtn.setText(DensityUtils.getString(R.string.yoda_sms_get_confirm_code));
        }
        invalidateSendConfirmCodeBtn(true);
        mCountDownTimer = null;
    }

    private void showDialogWhenCannotGetCode() {
        // The dialog is built once per view and reused on later taps.
        if (mAlertDialog == null) {
            // The item order matters: index 0 and index 1 are the which values read in
            // onCannotGetCodeOptionClick.
            String[] items = {"手机号在使用", "手机号已停机"};
            mAlertDialog = DialogBuilder.with(getActivity())
                    .setItems(items, this::onCannotGetCodeOptionClick)
                    .setTitle("收不到短信验证码?")
                    .setNegativeButton("取消", this::onCancelButtonClick)
                    .create();
        }
        mAlertDialog.show();
        DialogHelper.applyStyle(mAlertDialog);
    }

    final void onCannotGetCodeOptionClick(DialogInterface dialog, int which) {
        // Item 0 moves to the voice check and item 1 to the list of other choices; any other index
        // does nothing.
        switch (which) {
            case 0:
                mAlertDialog.dismiss();
                jump2VoiceConfirm();
                break;
            case 1:
                mAlertDialog.dismiss();
                jump2OtherChoice();
                break;
        }
    }

    final void onCancelButtonClick(View view) {
        mAlertDialog.dismiss();
    }

    private void jump2VoiceConfirm() {
        if (mFragmentSwitchListener != null) {
            ArrayList<Integer> listType = new ArrayList<>(1);
            listType.add(40);
            // Looks up the position of type 40 in the offered check types. A negative index means
            // it is not offered, so the tap does nothing. This needs mCallPackage to be non-null.
            int index = mCallPackage.verifyTypes.findIndex(listType);
            if (index < 0) {
                return;
            }
            mFragmentSwitchListener.onListSwitch(mRequestCode, index, null);
        }
    }

    private void jump2OtherChoice() {
        if (mFragmentSwitchListener != null) {
            // Asks the listener to show the screen with id 2147483645 for the same request.
            mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483645, null);
        }
    }

    /**
     * Pairs the enabled state with a text color: #666666 when enabled, #B6B6B6 when disabled.
     */
    final void invalidateSendConfirmCodeBtn(boolean enabled) {
        if (enabled) {
            mSendConfirmBtn.setEnabled(true);
            mSendConfirmBtn.setTextColor(Color.parseColor("#666666"));
        } else {
            mSendConfirmBtn.setEnabled(false);
            mSendConfirmBtn.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    private void invalidateVerifyBtn() {

        // Because && binds tighter than ||, this reads as (no server number and invalid typed
        // number) or empty code. For example, a server number with code "1234" gives false or
        // false, so verify is enabled.
        if (TextUtils.isEmpty(mServerPhoneStr)
                && !DensityUtils.isValidPhone(
                mCountryCodeTextView.getText().subSequence(1, mCountryCodeTextView.getText().length()).toString(),
                mPhoneEditText.getText().toString())
                || TextUtils.isEmpty(mConfirmCodeEditText.getText())) {
            invalidVerifyButtonStatus(mVerifyBtn, false);
        } else {
            invalidVerifyButtonStatus(mVerifyBtn, true);
        }
    }

    private void addSelfAsMessenger() {
        if (getActivity() instanceof CountryCodeHost) {
            ((CountryCodeHost) getActivity()).registerCountryCodeCallback(this);
        }
    }

    private void removeSelfAsMessenger() {
        if (getActivity() instanceof CountryCodeHost) {
            ((CountryCodeHost) getActivity()).unregisterCountryCodeCallback(this);
        }
    }

    private String getCountryCode() {
        String code = mCountryCodeTextView.getText().toString();
        // "+852" gives "852"; text without a leading "+" is returned unchanged.
        return code.startsWith("+") ? code.substring(1) : code;
    }

    @Override
    public void setCountryCode(String[] data) {
        // data[0] is the country label and data[1] the code with "+", as in "+86". Tip visibility
        // changes only while the phone field can be edited.
        mChooseCountryCodeTextView.setText(data[0]);
        mCountryCodeTextView.setText(data[1]);
        if (mPhoneEditText.isEnabled()) {
            if ("+86".equals(data[1])) {
                showCannotGetCodeView();
            } else {
                hideCannotGetCodeView();
            }
        }
        // 动态设置手机输入框合适的输入长度
        setPhoneEditTextRule(data[1]);
    }

    private void setPhoneEditTextRule(String countryCode) {

        if (countryCode == null) {
            return;
        }

        // Replaces all filters on the phone field. Both "+86" and "86" cap input at 11 characters;
        // any other code removes the cap.
        InputFilter[] filters = new InputFilter[1];
        filters[0] = new InputFilter.LengthFilter(
                "86".equals(countryCode.startsWith("+") ? countryCode.substring(1) : countryCode)
                        ? 11 : Integer.MAX_VALUE);
        mPhoneEditText.setFilters(filters);
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        // Each time the screen becomes visible, both fields are cleared, the phone field only if
        // editable. The watchers then disable the buttons that depend on them.
        if (isVisible) {
            if (mPhoneEditText.isEnabled()) {
                mPhoneEditText.setText("");
            }
            mConfirmCodeEditText.setText("");
        }
    }

    @Override
    void recycle() {
        // Stops a running countdown so its ticks no longer touch the button, unregisters from the
        // country host and detaches the button listeners.
        if (mCountDownTimer != null && mCountDownTimer.isRunning()) {
            mCountDownTimer.cancel();
            mCountDownTimer = null;
        }
        removeSelfAsMessenger();
        if (mSendConfirmBtn != null) {
            mSendConfirmBtn.setOnClickListener(null);
        }
        if (mVerifyBtn != null) {
            mVerifyBtn.setOnClickListener(null);
        }
    }

    @Override
    public void onDestroyView() {
        // The retained fragment outlives its views, so the dialog is dismissed and nulled so that
        // the next view builds a fresh one.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    public void setBackground(int backgroundType) {}

    @Override
    int getType() {
        return 4;
    }

    @Override
    String getCid() {
        return "c_iw8mjqjd";
    }

}
