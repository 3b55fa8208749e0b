/*
 * Shows a fingerprint prompt for an offline payment check, reports the outcome to the caller as an
 * activity result code, and then finishes. The caller's VerifyFingerprintParam arrives as the
 * "param" extra. It supplies the screen texts and the scene and process attached to each analytics
 * log. A verifier from FingerprintVerifierFactory listens for a finger while the activity is
 * resumed, and its callbacks lead to one result: 10 success, 12 cancel, 13 failed match, 17
 * missing parameters, or 18 sensor or start-up error.
 */
package com.meituan.android.paybase.fingerprint;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.activity.BaseActivity;
import com.meituan.android.paybase.common.view.animation.FingerprintIconAnimator;
import com.meituan.android.paybase.fingerprint.verify.FingerprintCallback;
import com.meituan.android.paybase.fingerprint.verify.FingerprintVerifier;
import com.meituan.android.paybase.fingerprint.verify.FingerprintVerifierFactory;
import com.meituan.android.paybase.fingerprint.security.signature.bean.FingerprintAuthResult;
import com.meituan.android.paybase.fingerprint.bean.VerifyFingerprintParam;
import com.meituan.android.paybase.utils.PayAnalytics;

import java.util.HashMap;

public class OfflineVerifyFingerprintActivity extends BaseActivity {

    /**
     * Read once in onCreate; the logging paths dereference it for scene and process, so they rely
     * on onCreate having found it.
     */
    private VerifyFingerprintParam param;
    /**
     * Recreated by startFingerprintAuth whenever it is null or reports itself invalid, and stopped
     * in onPause.
     */
    private FingerprintVerifier verifier;

    /**
     * True only between onResume and onPause; success and error callbacks arriving outside that
     * window are ignored, so a late event after a pause cannot set a result.
     */
    private boolean listening;
    private ImageView iconView;
    private TextView descView;

    /**
     * Returned under "verifyResult" on success; on the current success path only
     * "is_fingerprint_verify_ok" is set, because the callback passes no signed result.
     */
    private HashMap<String, String> authParams = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__verify_fingerprint_activity);
        if(getIntent() != null){
            param = (VerifyFingerprintParam)getIntent().getSerializableExtra("param");
            // A missing parameter object ends the screen at once with result 17, before any
            // verifier is created.
            if(param == null){
                onUploadKeyFail();
                return;
            }
        }

        // Listening already starts here; the same check in onResume then finds a verifier and
        // skips restarting unless it became invalid. A failed start is logged and ends with result
        // 18.
        if ((verifier == null || needsReinit()) && !startFingerprintAuth()) {
            PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_init_error), param.getScene(), String.valueOf(param.getProcess()));
            onSensorError();
        }
        getTitleBar().hide();
        getWindow().setBackgroundDrawableResource(R.color.paybase__toast_background_color);
        bindViews();
        // The entry log is written only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_enter), param.getScene(), String.valueOf(param.getProcess()));
        }
    }

    private void bindViews() {
        iconView = (ImageView) findViewById(R.id.fingerprint_pay_icon);
        descView = (TextView) findViewById(R.id.fingerprint_pay_desc);
        TextView tip = (TextView) findViewById(R.id.fingerprint_pay_tip);
        findViewById(R.id.cancel).setOnClickListener(this::onCancelClick);
        // Each text from the parameters replaces the layout default only when non-empty; the extra
        // tip line is hidden when no tip is given.
        if(param != null){
            TextView title = (TextView)findViewById(R.id.title);
            if(!TextUtils.isEmpty(param.getTitle())){
                title.setText(param.getTitle());
            }
            if(!TextUtils.isEmpty(param.getSubTip())){
                descView.setText(param.getSubTip());
            }
            if(!TextUtils.isEmpty(param.getTip())){
                tip.setText(param.getTip());
                tip.setVisibility(View.VISIBLE);
            }else{
                tip.setVisibility(View.GONE);
            }
        }
    }

    private void onCancelClick(View anchor) {
        cancelVerify();
    }

    @SuppressLint("NewApi")
    private boolean startFingerprintAuth() {
        // The factory may return null, which the return below treats as a failed start, the same
        // as startListening returning false.
        verifier = FingerprintVerifierFactory.create(new FingerprintCallback() {

            @Override
            public void onSucceeded(FingerprintManager.AuthenticationResult authenticationResult) {
                if(listening){
                    // The authentication result is not forwarded; onAuthSuccess receives null, so
                    // no signature fields are added.
                    onAuthSuccess(null);
                }
            }

            @Override
            public void onHelp() {
                // Help events keep the prompt open and only show the retry hint.
                showTryAgain();
            }

            @Override
            public void onError() {
                if(listening){
                    onSensorError();
                    PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_sensor_error), param.getScene(), String.valueOf(param.getProcess()));
                }
            }

            @Override
            public void onFailed() {
                // A non-matching finger ends the screen with result 13 instead of offering another
                // try.
                onVerifyFail();
            }
        }, param.getProcess(), param.getScene());

        return verifier != null && verifier.startListening();
    }

    @Override
    protected void onResume() {
        // Rebuilds the verifier after a pause if it is missing or became invalid; listening is set
        // only after this, so events arriving earlier are ignored.
        if ((verifier == null || needsReinit()) && !startFingerprintAuth()) {
            PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_init_error), param.getScene(), String.valueOf(param.getProcess()));
            onSensorError();
        }
        listening = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        // Cleared before stopping, so any callback delivered while the sensor shuts down is
        // dropped.
        listening = false;
        stopFingerprintAuth();
        super.onPause();
    }

    private void cancelVerify() {
        PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__btn_cancel), param.getScene(), String.valueOf(param.getProcess()));
        // Result 12 is shared with the back button; here an empty Intent is attached, while
        // onBackPressed sends none.
        setResult(12, new Intent());
        finish();
    }

    private void onVerifyFail() {
        PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), "fingerprintVerifyFail", param.getScene(), String.valueOf(param.getProcess()));
        setResult(13, new Intent());
        finish();
    }

    private void onAuthSuccess(FingerprintAuthResult authenticationResult) {

        if (authenticationResult != null) {
            authParams.put("auth_json", authenticationResult.getAuthJson());
            authParams.put("auth_json_signature", authenticationResult.getSignature());
        }

        authParams.put("is_fingerprint_verify_ok", "1");

        PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__verify_fingerprint_success), param.getScene(), String.valueOf(param.getProcess()));

        Intent intent = new Intent();
        intent.putExtra("verifyResult", authParams);
        // Result 10 carries authParams under "verifyResult"; with a null result the map holds just
        // the flag "1".
        setResult(10, intent);
        finish();
    }

    private void stopFingerprintAuth() {
        if (verifier != null) {
            verifier.stopListening();
        }
    }

    private void showTryAgain() {
        if (iconView != null) {
            FingerprintIconAnimator.animate(iconView);
        }
        // Switches the description to the retry text in the warning colour; nothing in this class
        // resets it.
        descView.setText(R.string.paybase__fingerprint_try_again);
        descView.setTextColor(getResources().getColor(R.color.paybase__warning_text));
    }

    private void onSensorError() {
        PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), "sensorError", param.getScene(), String.valueOf(param.getProcess()));
        // Result 18 covers both a failed start and a sensor error reported while listening.
        setResult(18, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), getString(R.string.paybase__btn_cancel), param.getScene(), String.valueOf(param.getProcess()));
        setResult(12);
        super.onBackPressed();
    }

    private boolean needsReinit() {
        // Precondition: verifier is non-null; both callers test for null first and rely on
        // short-circuit evaluation.
        return verifier.isInvalid();
    }

    private void onUploadKeyFail(){
        PayAnalytics.log(getString(R.string.paybase__verify_fingerprint_page), "onUpLoadKeyFail");
        // Result 17 is set without an Intent; this runs from onCreate before any verifier or view
        // is set up.
        setResult(17);
        finish();
    }
}
