/*
 * Lets the user type a birthday and submit it through the inherited verify call under the birthday
 * key. After the views are bound, onViewCreated starts the inherited info request, and on success
 * that request focuses the field and opens the keyboard 300 ms later. Every text change runs
 * invalidVerifyBtnDue2Input, which shows or hides the clear icon and enables the button.
 * enableVerifyBtnDue2Network locks the field and the button while a verify is pending. The two
 * methods share isVerifyRunning, so the text watcher cannot re-enable the button during a pending
 * verify.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.paybase.utils.KeyboardUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;

public class CompleteBirthdayFragment extends BaseFragment {


    private View mClearInputView;

    private BaseButton mVerifyBtn;

    /**
     * Bound in onViewCreated. The text watcher, verify, the info callback and onVisibleChanged all
     * use it without a null check; only clearFocus checks it.
     */
    BaseEditText mBirthdayEditText;

    /**
     * Set at the start of a verify and cleared by any callback except onYodaResponse. Only
     * enableVerifyBtnDue2Network writes it.
     */
    private boolean isVerifyRunning = false;

    @Override
    int getType() {
        return 89;
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return "c_9wa9xv1c";
    }

    @Override
    void recycle() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yoda_fragment_completebirthday, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBirthdayEditText = (BaseEditText) view.findViewById(R.id.yoda_completebirthday_editText);
        viewBindData(mBirthdayEditText,"b_e6zw369p");
        mClearInputView = view.findViewById(R.id.yoda_completebirthday_clear_phone);
        // Every edit passes through afterTextChanged, including the programmatic clears in
        // clearInput, onError and onVisibleChanged, so each one refreshes the clear icon and the
        // button.
        mBirthdayEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                invalidVerifyBtnDue2Input();
            }
        });
        mClearInputView.setOnClickListener(this::clearInput);

        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_completebirthday_verify_next);
        mVerifyBtn.setOnClickListener(this::onVerifyClick);
        viewBindData(mVerifyBtn,"b_2zo66yoa");
        // Passes clearFocus as the callback; this is its only caller shown.
        processChooseOtherTypeView(view, R.id.yoda_completebirthday_choose_other_type, "b_eidl1in8" , this::clearFocus);
        // Started last, after every view is bound, because its success callback focuses
        // mBirthdayEditText.
        info();
    }

    final void clearInput(View view) {
        mBirthdayEditText.setText("");
    }

    final void onVerifyClick(View view){
        verify();
    }

    final void clearFocus(){
        // The null check covers a call made before onViewCreated has bound the field.
        if(mBirthdayEditText != null){
            mBirthdayEditText.clearFocus();
        }
    }

    private void verify() {
        busy();
        // Locks the field and the button before the request starts, so the submitted text cannot
        // change while a callback is awaited.
        enableVerifyBtnDue2Network(false);
        HashMap<String, String> infoParams = new HashMap<>();
        infoParams.put("birthday", mBirthdayEditText.getText().toString());
        verify(infoParams, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String requestCode,int type, Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, type, extras);
                }
                // The switch callbacks and onCancel unlock input again. onYodaResponse does not,
                // so after it the field and button stay disabled and isVerifyRunning stays true.
                enableVerifyBtnDue2Network(true);
            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, extras);
                }
                enableVerifyBtnDue2Network(true);
            }

            @Override
            public void onYodaResponse(String requestCode, String extra) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, extra);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                enableVerifyBtnDue2Network(true);
            }

            @Override
            public void onError(String requestCode,Error error) {
                idle();
                // Only when processError returns false is input unlocked and the field cleared.
                // Re-enabling first matters: with isVerifyRunning already false, the clear reaches
                // invalidVerifyBtnDue2Input, which hides the clear icon and disables the button
                // for the empty text.
                if(!processError(requestCode,error, true )) {
                    enableVerifyBtnDue2Network(true);
                    mBirthdayEditText.setText("");
                }
            }
        });
    }

    private void info() {
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(final String requestCode, YodaResult response) {
                // The 300 ms delay runs focus and keyboard after this callback has returned.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        focusAndShowKeyboard();
                    }
                }, 300);
            }

            @Override
            public void onError(String requestCode, Error error) {
                // Passes false, unlike the verify error path, and does nothing else here.
                processError(requestCode, error, false);
            }

            void focusAndShowKeyboard() {
                mBirthdayEditText.requestFocus();
                KeyboardUtils.showKeyboard(mBirthdayEditText);
            }
        });
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            // Through the text watcher, this clear also hides the clear icon and disables the
            // button, unless a verify is pending.
            mBirthdayEditText.setText("");
        }
    }

    private void enableVerifyBtnDue2Network(boolean enable) {
        // Pending is the inverse of enabled: enable(false) at the start of a verify sets it, and
        // enable(true) clears it.
        isVerifyRunning = !enable;
        invalidVerifyButtonStatus(mVerifyBtn, enable);
        mBirthdayEditText.setEnabled(enable);
    }

    private void invalidVerifyBtnDue2Input(){
        // While a verify is pending, the button keeps the state enableVerifyBtnDue2Network gave
        // it, whatever the text.
        if(isVerifyRunning){
            return;
        }
        if(mBirthdayEditText.getText().length() > 0 ){
            mClearInputView.setVisibility(View.VISIBLE);
        }else{
            mClearInputView.setVisibility(View.GONE);
        }
        // verification is only allowed once exactly 8 characters are entered
        if(mBirthdayEditText.getText().length() == 8 ){
            invalidVerifyButtonStatus(mVerifyBtn,true);
        }else{
            invalidVerifyButtonStatus(mVerifyBtn,false);
        }
    }

}
