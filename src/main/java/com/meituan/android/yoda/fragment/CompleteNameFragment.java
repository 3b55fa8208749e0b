/*
 * Shows a name with part of it masked, lets the user fill in the hidden characters, and submits
 * the full name through the inherited verify call under the filledName key. Once the views are
 * bound, the inherited info request runs. Its prompt is a JSON string in the response data, which
 * Gson parses into a Prompt. The Prompt's message fills a text view and its name sets the input
 * widget's prefix, suffix and mask length. The widget drives the flow: its validity callback
 * enables the next button, and its done callback clicks it, which starts verify.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.monitor.input.InputReporter;
import com.meituan.android.yoda.monitor.log.AnalyticsReporter;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextSuccessInputView;

import java.util.HashMap;
import java.util.regex.Pattern;

public final class CompleteNameFragment extends BaseFragment {

    /**
     * Matches each run of one or more consecutive '*', so splitting the masked name yields its
     * visible parts.
     */
    private static final Pattern PATTERN_PHONE = Pattern.compile("\\*+");

    private BaseButton mNextBtn;

    private TextSuccessInputView mTextInputView;

    private TextView mTextView;


    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires arguments holding request_code; without arguments, getArguments returns null
        // and this line throws a NullPointerException.
        Bundle arguments = getArguments();
        mRequestCode = arguments.getString("request_code");
        // Retained only when not nested, since Android does not allow retaining a fragment that
        // has a parent fragment.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.yoda_fragment_completename, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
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
        mNextBtn = (BaseButton) view.findViewById(R.id.yoda_cName_btn_next);
        viewBindData(mNextBtn,"b_2zo66yoa");
        mNextBtn.setOnClickListener(this::onNextClick);
        mTextInputView = (TextSuccessInputView) view.findViewById(R.id.yoda_cn_textSuccessInputView);
        viewBindData(mTextInputView,"b_7t9qb9in");
        // Each setter returns the widget, so the mode, enabled state and all three listeners are
        // set in one chain before any text arrives.
        mTextInputView.setInputMode(1)
                .setInputEnabled(true)
                .setOnTextChangeListener(this::reportName)
                .setOnInputValidListener(this::updateNextButton)
                .setOnInputDoneListener(this::clickNext);

        processChooseOtherTypeView(view, R.id.yoda_cn_choose_other_type, "b_eidl1in8", null);

        mTextView = (TextView) view.findViewById(R.id.yoda_cn_textView2);
        info();
        // Focus is requested 200 ms later through postDelayed, after info has already been
        // started.
        postDelayed(this::focusInput, 200);
    }

    final void onNextClick(View view) {
        verify();
    }

    final void reportName(String name) {
        InputReporter.report(mTextInputView, name);
    }

    final void updateNextButton(Boolean isNameLegal) {
        invalidVerifyButtonStatus(mNextBtn, isNameLegal);
        // Focus moves to the button only when the name is valid; otherwise it stays where it is.
        if (isNameLegal) {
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
    int getType() {
        return 100;
    }

    @Override
    String getCid() {
        return "c_03dwpoxt";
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
                    // parseStr returns null on failure, and a prompt with an empty name is treated
                    // the same way.
                    if (promptInfo != null && !TextUtils.isEmpty(promptInfo.name)) {
                        mTextView.setText(promptInfo.message);
                        processServerName(promptInfo.name);
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // With no usable name, a response with status 0 and an error object goes to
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
                processError(requestCode, error, false);
            }
        });
    }

    // the server sends a masked name; the parts around the run of '*' are shown as fixed text
    private void processServerName(String source) {
        String[] names = PATTERN_PHONE.split(source);
        // Example: "ab***yz" splits to ["ab","yz"], giving prefix ab, suffix yz and mask 7-2-2=3.
        // A leading mask such as "***yz" splits to ["", "yz"] and also takes this branch, with an
        // empty prefix.
        if (names.length > 1) {
            mTextInputView.setPrefix(names[0])
                    .setSuffix(names[1])
                    .setMaskLength(source.length() - names[0].length() - names[1].length())
                    .build()
                    .focus();
        } else if (names.length > 0) {
            // A trailing mask such as "ab***" splits to just ["ab"], because trailing empty parts
            // are dropped, so it takes the prefix path with mask 5-2=3. A source of only '*'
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
        infoParams.put("filledName", mTextInputView.getFullStr());
        // Logs only that a name was submitted, never the name itself.
        Log.i(getTag(), "filledName submitted");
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
                // Only when processError returns false is the button re-enabled; the typed name is
                // left in place.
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
            AnalyticsReporter.getInstance().report("补全姓名info解析失败", this, info);
            e.printStackTrace();
        }
        return promptInfo;
    }
}
