/*
 * Shows an image captcha in a dialog, loads the picture through CaptchaNetworkManager and sends
 * the typed answer with CaptchaVerifyRequest, which reports back to this fragment through
 * onYodaResponse and onError. The request code goes into the fragment arguments at creation and is
 * read back in initEvent, before the first image request that carries it. changeState swaps the
 * loading spinner and the image. A result dismisses the dialog and is passed on to the switch
 * listener, while most errors keep the dialog open with a toast.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.analytics.AnalyticsReporter;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.config.ErrorChecker;
import com.meituan.android.yoda.config.ui.ResourceConfig;
import com.meituan.android.yoda.network.CaptchaNetworkManager;
import com.meituan.android.yoda.request.CaptchaVerifyRequest;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.paybase.utils.KeyboardUtils;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

/**
 * 图片验证码弹窗
 */
public final class CaptchaDialogFragment extends BaseDialogFragment implements FragmentSwitchListener {

    private BaseImageView captchaImageView;
    private View captchaProgress;
    private BaseEditText captchaEditText;
    private TextView mCancelBtn;
    private TextView mVerifyBtn;
    private TextView mDialogTitle;

    /**
     * The listener and watcher are set directly on the new instance, while the request code goes
     * into the arguments under "request_code".
     */
    public static CaptchaDialogFragment instance(String requestCode, FragmentSwitchListener fragmentSwitchListener,
                                                 StatusWatcher<Integer> statusWatcher) {
        CaptchaDialogFragment captchaDialogFragment = new CaptchaDialogFragment();
        captchaDialogFragment.mFragmentSwitchListener = fragmentSwitchListener;
        captchaDialogFragment.mStatusWatcher = statusWatcher;
        Bundle bundle = new Bundle();
        bundle.putString("request_code", requestCode);
        captchaDialogFragment.setArguments(bundle);
        return captchaDialogFragment;
    }

    @Override
    String getCid() {
        return "c_dg0f08gv";
    }

    @Override
    int getType() {
        return 1;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, so the themed dialog style
        // applies.
        setStyle(STYLE_NORMAL, R.style.YodaAlertDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.yoda_fragment_captcha, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must run first, because initEvent attaches listeners to the views it looks up
        // and starts an image load that uses captchaProgress.
        initView(view);
        initEvent();
    }

    private void initView(View view) {
        // 标题
        mDialogTitle = (TextView) view.findViewById(R.id.yoda_captcha_title);

        // 图片验证码
        captchaImageView = (BaseImageView) view.findViewById(R.id.yoda_captcha_image);
        captchaProgress = view.findViewById(R.id.yoda_captcha_loading_progress);
        captchaEditText = (BaseEditText) view.findViewById(R.id.yoda_captcha_input);

        // Converted once to pixels and reused for all four sides of both buttons.
        int padding = (int) DensityUtils.dpToPx(10.0F);
        // 取消按钮
        mCancelBtn = (TextView) view.findViewById(R.id.yoda_captcha_left_btn);
        mCancelBtn.setText("取消");
        mCancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mCancelBtn.setPadding(padding, padding, padding, padding);
        mCancelBtn.setTextColor(ResourceConfig.getTheme().getTextColor());

        // 提交按钮
        mVerifyBtn = (TextView) view.findViewById(R.id.yoda_captcha_right_btn);
        mVerifyBtn.setText("确定");
        mVerifyBtn.setPadding(padding, padding, padding, padding);
        mVerifyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mVerifyBtn.setTextColor(ResourceConfig.getTheme().getTextColor());
    }

    private void initEvent() {
        // This must be read before captchaImage below, because the image request sends
        // mRequestCode.
        mRequestCode = getArguments().getString("request_code");
        viewBindData(captchaImageView, "b_luhnbo0a");
        viewBindData(captchaEditText, "b_ns7kwk2a");
        captchaImageView.setOnClickListener(this::onImageClick);
        mCancelBtn.setOnClickListener(this::onCancelClick);
        mVerifyBtn.setOnClickListener(this::onVerifyClick);
        // The first captcha image is fetched as soon as the view exists. Tapping the image fetches
        // a new one.
        captchaImage();
    }

    void onImageClick(View view) {
        captchaImage();
    }

    void onCancelClick(View view) {
        dismissOnCancel();
    }

    void onVerifyClick(View view) {
        AnalyticsReporter.with(createEmptyCollection("b_08apldau")).report();
        // A missing input view counts as empty input, so the toast is shown and nothing is sent.
        String editString = captchaEditText == null ? "" : captchaEditText.getText().toString();
        if (TextUtils.isEmpty(editString)) {
            DensityUtils.showToast(mVerifyBtn, R.string.yoda_captcha_is_null);
        } else {
            // The button stays disabled until onYodaResponse or onError enables it again, so a
            // pending answer cannot be submitted twice.
            enableVerifyButton(false);
            // Trimming happens after the emptiness test above, so input made only of spaces is
            // sent as an empty string.
            new CaptchaVerifyRequest(getActivity(), this, editString.trim(), mAction).send(mRequestCode);
        }
    }

    private void captchaImage() {
        // The spinner is shown before the finishing check. If the activity is finishing, no
        // request is made and the spinner stays visible.
        changeState(true);
        if (isActivityFinishing()) {
            return;
        }
        CaptchaNetworkManager.getInstance().requestCaptchaImage(mRequestCode, mAction,
                new RequestCallback<CaptchaNetworkManager.CaptchaImageResult>() {
            @Override
            public void onSuccess(String requestCode, CaptchaNetworkManager.CaptchaImageResult data) {
                // The callback can arrive after recycle has cleared these views, so each view is
                // checked for null.
                if (captchaImageView != null) {
                    captchaImageView.setImageBitmap(data.bitmap);
                }
                if (captchaEditText != null) {
                    // The old answer belongs to the previous image, so the field is cleared for
                    // the new one.
                    captchaEditText.setText("");
                }
                if (mDialogTitle != null) {
                    mDialogTitle.setText(data.title);
                }
                changeState(false);
            }

            @Override
            public void onError(String requestCode, Error error) {
                // On failure the spinner is only hidden, so any earlier image shows again and no
                // message is given.
                changeState(false);
            }
        });
    }

    private void changeState(boolean isLoading) {
        // captchaProgress is not null-checked, because recycle never clears it.
        captchaProgress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        if (captchaImageView != null) {
            captchaImageView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onYodaResponse(String requestCode, String response) {
        // The dialog is closed before the response is passed to the listener.
        dismissOnFinish();
        enableVerifyButton(true);
        if (mFragmentSwitchListener != null) {
            mFragmentSwitchListener.onYodaResponse(requestCode, response);
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        // The button is enabled again on every error path, including the one that closes the
        // dialog.
        enableVerifyButton(true);
        // 121020: the captcha has to be refreshed and entered again
        if (error.code == 121020) {
            DensityUtils.showToast(mVerifyBtn, error.message);
            captchaImage();
        } else if (ErrorChecker.isTerminalCode(error.code)) {
            dismissOnFinish();
            DensityUtils.showToast(getActivity(), error.message);
            if (mFragmentSwitchListener != null) {
                mFragmentSwitchListener.onError(requestCode, error);
            }
        } else if (ErrorChecker.isNetworkError(error)) {
            DensityUtils.showToast(mVerifyBtn, R.string.yoda_error_net);
        } else {
            DensityUtils.showToast(mVerifyBtn, error.message);
        }
    }

    private void enableVerifyButton(boolean enable) {
        if (mVerifyBtn != null) {
            mVerifyBtn.setEnabled(enable);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // The keyboard is hidden while the input view is still attached, before the dialog is
        // removed.
        KeyboardUtils.hideKeyboard(captchaEditText);
        super.dismissAllowingStateLoss();
    }

    @Override
    void recycle() {
        // recycle drops the image click listener and the image, input and title references. The
        // null checks in the image callback rely on this. The buttons and the spinner keep their
        // references.
        if (captchaImageView != null) {
            captchaImageView.setOnClickListener(null);
            captchaImageView = null;
        }
        if (captchaEditText != null) {
            captchaEditText = null;
        }
        if (mDialogTitle != null) {
            mDialogTitle = null;
        }
    }
}
