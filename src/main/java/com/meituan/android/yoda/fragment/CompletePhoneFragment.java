/*
 * Shows a phone number with part of it masked, lets the user enter the hidden digits, and submits
 * the full number through the inherited verify call under the filledMobile key. instance builds
 * the fragment: it puts the request code into the arguments and sets the switch listener and
 * status watcher on fields. onCreate then reads the code back. After the views are bound, the
 * inherited info request fetches a prompt JSON string, which Gson parses into a Prompt. Its mobile
 * value sets the input widget's prefix, suffix and mask length. The widget's validity callback
 * enables the next button, and its done callback clicks it, which runs verify.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.monitor.input.InputReporter;
import com.meituan.android.yoda.monitor.log.AnalyticsReporter;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class CompletePhoneFragment extends BaseFragment {

    /**
     * Matches each run of one or more '*', splitting the masked number into the digits shown
     * before and after the hidden part.
     */
    private static final Pattern PATTERN_PHONE = Pattern.compile("\\*+");

    private BaseButton mNextBtn;

    private TextInputView mTextInputView;


    @Override
    int getType() {
        return 87;
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    String getCid() {
        return "c_03dwpoxt";
    }

    @Override
    void recycle() {
        // The null checks cover a call made before initView has bound the views.
        if (mNextBtn != null) {
            mNextBtn.setOnClickListener(null);
        }
        if (mTextInputView != null) {
            mTextInputView.release();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yoda_fragment_completephone, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
    }

    /**
     * The only creation path shown that puts request_code into the arguments, which onCreate
     * requires. The listener and watcher are assigned to fields directly and are not stored in the
     * Bundle.
     */
    public static CompletePhoneFragment instance(String requestCode, FragmentSwitchListener fragmentSwitchListener, StatusWatcher<Integer> statusWatcher) {
        CompletePhoneFragment fragment = new CompletePhoneFragment();
        fragment.mFragmentSwitchListener = fragmentSwitchListener;
        fragment.mStatusWatcher = statusWatcher;
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Throws a NullPointerException if the fragment was created without arguments, for example
        // by the constructor instead of instance.
        mRequestCode = arguments.getString("request_code");
        // Retained only when not nested, since Android does not allow retaining a fragment that
        // has a parent fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    //重写父方法
    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            // Empties the input widget each time the fragment becomes visible again.
            mTextInputView.reset();
        }

    }

    private void initView(View view) {
        mNextBtn = (BaseButton) view.findViewById(R.id.yoda_cPhone_btn_next);
        viewBindData(mNextBtn,"b_2zo66yoa");
        mNextBtn.setOnClickListener(this::onNextClick);
        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_cp_textInputView);
        viewBindData(mTextInputView,"b_7t9qb9in");
        // Each setter returns the widget, so the mode, enabled state and all three listeners are
        // set in one chain before any text arrives.
        mTextInputView.setInputMode(2)
                .setOnTextChangeListener(this::reportPhone)
                .setInputEnabled(true)
                .setOnInputValidListener(this::updateNextButton)
                .setOnInputDoneListener(this::clickNext);
        processChooseOtherTypeView(view, R.id.yoda_cp_choose_other_type, "b_eidl1in8", null);
        info();
        // Focus is requested 200 ms later through postDelayed, after info has already been
        // started.
        postDelayed(this::focusInput, 200);

    }

    final void onNextClick(View view) {
        verify();
    }

    final void reportPhone(String phoneNumber) {
        InputReporter.report(mTextInputView, phoneNumber);
    }

    final void updateNextButton(Boolean isPhoneNumLegal) {
        invalidVerifyButtonStatus(mNextBtn, isPhoneNumLegal);
        // Focus moves to the button only when the number is valid; otherwise it stays where it is.
        if (isPhoneNumLegal) {
            mNextBtn.requestFocus();
        }
    }

    final void clickNext() {
        // performClick routes the done action through the same listener as a tap, so both end in
        // verify.
        mNextBtn.performClick();
    }

    final void focusInput() {
        mTextInputView.requestFocus();
    }

    private void info() {
        info(null, new RequestCallback<YodaResult>() {

            @Override
            public void onSuccess(String requestCode, YodaResult response) {
                idle();
                try {
                    // Any exception here is caught, for example a missing data map or prompt key,
                    // and control falls through to the error handling below.
                    String prompt = response.data.get("prompt").toString();
                    Prompt promptInfo = parseStr(prompt);
                    // parseStr returns null on failure, and a prompt with an empty mobile value is
                    // treated the same way.
                    if (promptInfo != null && !TextUtils.isEmpty(promptInfo.mobile)) {
                        processServerPhoneNum(promptInfo.mobile);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no usable number, a response with status 0 and an error object goes to
                // processError. Anything else shows the generic network error message.
                if (response.status == 0 && response.error != null) {
                    processError(requestCode, response.error, false);
                } else {
                    DensityUtils.showMessage(getActivity(), R.string.yoda_error_net);
                }
            }

            @Override
            public void onError(String requestCode, Error error) {
                idle();
                processError(requestCode, error,false);
            }
        });
    }

    // the server sends a masked number; the parts around the run of '*' are shown as fixed text
    private void processServerPhoneNum(String source) {
        String[] names = PATTERN_PHONE.split(source);
        // Example: "138****5678" splits to ["138","5678"], giving prefix 138, suffix 5678 and mask
        // 11-3-4=4. A leading mask such as "****5678" splits to ["", "5678"] and also takes this
        // branch, with an empty prefix.
        if (names.length > 1) {
            mTextInputView.setPrefix(names[0])
                    .setSuffix(names[1])
                    .setMaskLength(source.length() - names[0].length() - names[1].length())
                    .build()
                    .focus();
        } else if (names.length > 0) {
            // A trailing mask such as "138****" splits to just ["138"], because trailing empty
            // parts are dropped, so it takes the prefix path with mask 7-3=4. A source of only '*'
            // splits to an empty array and configures nothing.
            if (source.startsWith("*")) {
                mTextInputView.setSuffix(names[0])
                        .setMaskLength(source.length() - names[0].length())
                        .build()
                        .focus();
            } else {
                mTextInputView.setPrefix(names[0])
                        .setMaskLength(source.length() - names[0].length())
                        .build()
                        .focus();
            }
        }
    }

    private void verify() {
        busy();
        // Disables the button while this verify is pending. Every callback except onYodaResponse
        // re-enables it.
        invalidVerifyButtonStatus(mNextBtn, false);
        HashMap<String, String> infoParams = new HashMap<>();
        infoParams.put("filledMobile", mTextInputView.getFullStr());
        verify(infoParams, new FragmentSwitchListener() {

            @Override
            public void onListSwitch(String requestCode,int type, Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, type, extras);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onYodaResponse(String requestCode, String extra) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, extra);
                }

            }

            @Override
            public void onFragmentSwitch(String requestCode, int type, Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, extras);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onCancel(String requestCode) {
                idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onError(String requestCode,Error error) {
                idle();
                // Only when processError returns false is the button re-enabled; the typed number
                // is left in place.
                if (!processError(requestCode,error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, true);
                }
            }
        });
    }


    private Prompt parseStr(String info) {
        Prompt promptInfo = null;
        try {
            Gson gson = new Gson();
            promptInfo = gson.fromJson(info, new TypeToken<Prompt>() {
            }.getType());
        } catch (Exception e) {
            // On any parse failure, it reports a fixed label, this fragment and the raw prompt
            // string, then returns null.
            AnalyticsReporter.getInstance().report("补全手机号info解析失败", this, info);
            e.printStackTrace();
        }
        return promptInfo;
    }
}
