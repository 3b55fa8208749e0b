/*
 * Reads the check's parameters from the query of the link that opened it, adds the password page
 * once, and sends the typed digits through PayApiClient when the page calls verifyPassword.
 * Progress shows from the request's start to its finish. A failure is offered to the page first
 * and otherwise shown by PasswordErrorChecker; back presses go to the page while it forbids
 * closing.
 */
package com.meituan.android.paybase.password.verifypassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.net.PayApiClient;
import com.meituan.android.paybase.net.PayBaseSerivce;
import com.meituan.android.paybase.net.ResultCallback;
import com.meituan.android.paybase.password.PasswordErrorChecker;
import com.meituan.android.paybase.password.params.PasswordParams;

import java.util.Map;

/**
 * The payment password check the payment pages open ("examplepay://auth/verifypassword" with the
 * order's partner, merchant, verify and order numbers, scene, page texts and page type): the
 * password page takes the six digits, the payment host checks them, and a passed check answers
 * RESULT_OK with its "password_token".
 */
public class VerifyPasswordActivity extends PayBaseActivity implements PasswordVerifyHost {
    /**
     * The request code of the check, passed to each of its callbacks.
     */
    private static final int REQUEST_VERIFY = 63;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__layout_content);
        Uri link = getIntent().getData();
        // Without a link or a partner_id the check cannot be sent, so the screen closes before
        // adding any page.
        if (link == null || TextUtils.isEmpty(link.getQueryParameter("partner_id"))) {
            finish();
            return;
        }
        if (!TextUtils.isEmpty(link.getQueryParameter("pagetitle"))) {
            getTitleBar().setTitle(link.getQueryParameter("pagetitle"));
        }
        // After recreation the fragment manager restores the page itself, so adding it again would
        // stack a second one.
        if (savedInstanceState == null) {
            // Without a pagetip the page gets null texts instead.
            PasswordPageText text = TextUtils.isEmpty(link.getQueryParameter("pagetip")) ? null
                    : new PasswordPageText(link.getQueryParameter("pagetip"), link.getQueryParameter("pagesubtip"));
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content, PasswordConfirmDialogFragment.newInstance(text, parseScene(link.getQueryParameter("scene"))))
                    .commit();
        }
    }

    /**
     * Example: "2" gives 2; a missing or non-numeric scene, such as null or "a", gives 0. The
     * request itself sends the raw scene string.
     */
    private static int parseScene(String scene) {
        try {
            return Integer.parseInt(scene);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void verifyPassword(String password, final PasswordVerifyView view) {
        Uri link = getIntent().getData();
        PayApiClient.getInstance().create(PayBaseSerivce.class, new ResultCallback() {
            @Override
            public void onStart2(int requestCode) {
                showProgressDialog(false);
            }

            @Override
            public void onSuccess(int requestCode, Object result) {
                Intent data = new Intent();
                // The service declares the answer as Map<String, String>, so the result is that
                // map here.
                data.putExtra("password_token", (String) ((Map<?, ?>) result).get("password_token"));
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(int requestCode, Exception e) {
                // The page may show the failure itself, such as a refused password; the dialog
                // appears only when it returns false.
                if (!view.onPasswordException(e)) {
                    PasswordErrorChecker.handleError(VerifyPasswordActivity.this, e);
                }
            }

            @Override
            public void onFinish(int requestCode) {
                // Runs after success as well, once finish() has been called.
                hideProgressDialog();
            }
        }, REQUEST_VERIFY).verifyPassword(password, link.getQueryParameter("partner_id"), link.getQueryParameter("merchant_no"),
                link.getQueryParameter("verify_no"), link.getQueryParameter("order_no"), link.getQueryParameter("scene"),
                PasswordParams.getParams());
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.content);
        // While the page's canClickExit is false, back goes to the page instead of closing; any
        // other content closes as usual.
        if (!(page instanceof PasswordConfirmDialogFragment) || ((PasswordConfirmDialogFragment) page).canClickExit()) {
            super.onBackPressed();
        } else {
            ((PasswordConfirmDialogFragment) page).onBackPressed();
        }
    }
}
