/*
 * Shows a six-digit password entry and submits it for verification. instance() builds the fragment
 * with the host's listeners and stores the request code in its arguments, which onCreate reads
 * back. The input's completion listener enables the next button, and a click calls verify().
 * verify() sends the digits as payhash and forwards the result to the host. The button is disabled
 * while a request runs and while the input is incomplete or has just been cleared.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.helper.input.InputHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;

public final class PwdFragment extends BaseFragment {
    /**
     * Number of password digits; completion and the next button depend on reaching this length.
     */
    private static final int PWD_LENGTH = 6;

    private TextInputView mTextInputView;

    private BaseButton mNextBtn;

    /**
     * Listeners are set directly on the instance, while the request code goes into the arguments
     * so onCreate can read it back.
     */
    public static PwdFragment instance(
            final String requestCode,
            final FragmentSwitchListener switchListener,
            final StatusWatcher<Integer> statusWatcher) {
        PwdFragment fragment = new PwdFragment();
        fragment.mFragmentSwitchListener = switchListener;
        fragment.mStatusWatcher = statusWatcher;
        Bundle extras = new Bundle();
        extras.putString("request_code", requestCode);
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestCode = getArguments().getString("request_code");
        // Only a fragment without a parent is retained across configuration changes, because
        // Android does not allow nested fragments to be retained.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_pwd, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mNextBtn = (BaseButton) view.findViewById(R.id.yoda_pwd_btn_next);
        viewBindData(mNextBtn, "b_2zo66yoa");
        mNextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick(v);
            }
        });

        mTextInputView = (TextInputView) view.findViewById(R.id.yoda_pwd_textInputView);
        viewBindData(mTextInputView, "b_ydwuc8q0");
        // Password mode and a hidden cursor mask the digits, and the completion and input
        // listeners connect the field to the button and to InputHelper.
        mTextInputView.maxLength(PWD_LENGTH)
                .passwordMode()
                .hideCursor()
                .showKeyboard()
                .autoFocus(true)
                .completeListener(this::onVerifyStatusChanged)
                .inputListener(this::onInputText);

        // Unlike the default, a click tracking id is passed, and no extra callback runs when
        // another type is chosen.
        processChooseOtherTypeView(view, R.id.yoda_pwd_choose_other_type, "b_eidl1in8", null);

        //延迟打开
        postDelayed(new Runnable() {
            @Override
            public void run() {
                focusInput();
            }
        }, 200);
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    protected void onVisibleChanged(final boolean isVisibleNow) {
        // Each time the fragment becomes visible again, any previously typed password is wiped.
        if (isVisibleNow) {
            mTextInputView.clear();
        }
    }

    @Override
    void recycle() {
        // Null checks cover a recycle call that comes before the views have been bound.
        if (mNextBtn != null) {
            mNextBtn.setOnClickListener(null);
        }
        if (mTextInputView != null) {
            mTextInputView.release();
        }
    }

    private void onNextClick(View v) {
        verify();
    }

    private void onVerifyStatusChanged(final Boolean firstIsValid) {
        // The button's enabled state follows completion: complete input enables it and moves focus
        // to it, incomplete input disables it.
        invalidVerifyButtonStatus(mNextBtn, firstIsValid);
        if (firstIsValid) {
            mNextBtn.requestFocus();
        }
    }

    private void onInputText(final String s) {
        InputHelper.handleInput(mTextInputView, s);
    }

    private void focusInput() {
        mTextInputView.requestFocus();
    }

    private void verify() {
        busy();
        // The button is disabled first so a second click cannot send a duplicate request.
        invalidVerifyButtonStatus(mNextBtn, false);// 禁用 button
        HashMap<String, String> passThrough = new HashMap<>();
        passThrough.put("payhash", mTextInputView.getFullStr());
        verify(passThrough, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(final String requestCode, final int type, final Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(requestCode, type, extras);
                }
                // After the host switches views, the button is enabled again so the same input can
                // be resubmitted on return.
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onFragmentSwitch(final String requestCode, final int type, final Bundle extras) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(requestCode, type, extras);
                }
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onYodaResponse(final String requestCode, final String cid) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(requestCode, cid);
                }
            }

            @Override
            public void onCancel(final String requestCode) {
                // A cancel keeps the typed password and makes the button usable again.
                idle();
                invalidVerifyButtonStatus(mNextBtn, true);
            }

            @Override
            public void onError(final String requestCode, final Error error) {
                idle();
                // An error that processError does not handle clears the password, disables the
                // button and returns focus to the input for a new attempt.
                if (!processError(requestCode, error, true)) {
                    invalidVerifyButtonStatus(mNextBtn, false);
                    clearInput();
                    mTextInputView.requestFocus();
                }
            }
        });
    }

    private void clearInput() {
        mTextInputView.clear();
        invalidVerifyButtonStatus(mNextBtn, false);
    }

    @Override
    String getCid() {
        return "c_gw10k5yb";
    }

    @Override
    int getType() {
        return 18;
    }
}
