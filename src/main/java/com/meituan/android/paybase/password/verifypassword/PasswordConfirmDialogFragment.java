/*
 * Shows a password keyboard dialog for verifying the payment password and reacts to the outcome.
 * newInstance stores the page text and scene in the arguments, and onCreate reads them back. A
 * complete password entry plays the exit animation, then hands the password to the hosting
 * PasswordVerifyHost activity. That host reports failures through onPasswordException, which
 * re-enters, resets the input and then offers retrieval, shows an inline error tip, or declines
 * the error.
 */
package com.meituan.android.paybase.password.verifypassword;

import android.os.Bundle;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.analyse.cat.CatAnalytics;
import com.meituan.android.paybase.common.callback.PayFragmentCallback;
import com.meituan.android.paybase.common.dialog.DialogFactory;
import com.meituan.android.paybase.net.ApiException;
import com.meituan.android.paybase.password.AbstractPasswordKeyboardDialogFragment;
import com.meituan.android.paybase.password.PasswordErrorChecker;
import com.meituan.android.paybase.password.retrievepassword.RetrievePasswordActivity;

public class PasswordConfirmDialogFragment extends AbstractPasswordKeyboardDialogFragment implements PayFragmentCallback, PasswordVerifyView {

    public static final String ARG_SCENE = "scene";

    private PasswordPageText pageText;
    private int scene;

    /**
     * Set only after a password is handed off for verification, and cleared when verification
     * reports an exception.
     */
    private boolean canClickExit = false;

    public static PasswordConfirmDialogFragment newInstance(PasswordPageText response, int scene) {
        PasswordConfirmDialogFragment fragment = new PasswordConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("response", response);
        args.putInt(ARG_SCENE, scene);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        Bundle args = getArguments();
        pageText = (PasswordPageText) args.getSerializable("response");
        scene = args.getInt(ARG_SCENE);
    }

    @Override
    public boolean onPasswordException(Exception e) {
        // A detached or leaving fragment has no activity to show dialogs on, so the error is
        // reported as unhandled.
        if (!isAdded() || isRemoving()) {
            return false;
        }
        canClickExit = false;
        enterAnimation();
        if (e instanceof ApiException) {
            final ApiException ex = (ApiException) e;
            // For these two codes the input is cleared and a dialog offers cancelling or opening
            // retrieve-password with scene 303, bypassing the scene mapping.
            if (ex.getCode() == 965001 || ex.getCode() == 118013) {
                resetPassword();
                new DialogFactory.Builder(getActivity())
                        .setMessage(e.getMessage())
                        .setCodeTag(ex.codeTag())
                        .setLeftButton(getString(R.string.paybase__btn_cancel), null)
                        .setRightButton(getString(R.string.paybase__password_retrieve), dialog -> {
                            // The button can fire after the fragment is detached, when getActivity
                            // returns null.
                            if (!isAdded()) {
                                return;
                            }
                            RetrievePasswordActivity.start(getActivity(), 303);
                        })
                        .build().show();
                return true;
            }
        }
        if (PasswordErrorChecker.isPasswordError(e)) {
            ApiException ex = (ApiException) e;
            // Input is reset after the error tip animation ends rather than immediately.
            setOnAnimationFinish(() -> resetPassword());
            startErrorTipAnimation();
            showErrorTip(ex.getMessage());
            return true;
        } else {
            // Other failures clear the input and return false so the caller handles them.
            resetPassword();
            return false;
        }
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every case, so back is consumed even when the activity lacks window
        // focus and nothing else happens.
        if (isAdded() && getActivity().hasWindowFocus()) {
            exitAnimation(() -> {
                if (isAdded()) {
                    getActivity().finish();
                    CatAnalytics.reportCommand("paybiz_verify_platform_password", -9854);
                }
            });
        }

        return true;
    }

    @Override
    protected void onPasswordInserted(String password) {
        // Without a PasswordVerifyHost activity the entered password is ignored.
        if (getActivity() instanceof PasswordVerifyHost) {
            exitAnimation(() -> {
                if (!isAdded()) {
                    return;
                }
                canClickExit = true;
                ((PasswordVerifyHost) getActivity()).verifyPassword(password, PasswordConfirmDialogFragment.this);
            });
        }
    }

    @Override
    public void onRetrievePswClick() {
        resetPassword();
        RetrievePasswordActivity.start(getActivity(), getRetrievePasswordScene());
    }

    @Override
    public void onCancelClick() {
        onBackPressed();
    }

    @Override
    public String getTitle() {
        if (pageText != null) {
            return pageText.getPageTip();
        } else {
            return super.getTitle();
        }
    }

    @Override
    public String getTip() {
        if (pageText != null) {
            return pageText.getSubPageTip();
        } else {
            return super.getTip();
        }
    }

    // Maps the verify scene to the scene passed to the retrieve-password page.
    public int getRetrievePasswordScene() {
        // For example, scene 5 yields 303 and scene 7 yields 203. Any other scene yields 101,
        // including the 0 that getInt returns when the argument is absent.
        switch (scene) {
            case 5:
                return 303;
            case 7:
                return 203;
            default:
                return 101;
        }
    }

    @Override
    public boolean canClickExit() {
        // Before the view exists, or while verification is pending, exit clicks are allowed.
        return getView() == null || canClickExit;
    }

}
