/*
 * Runs the voiceprint step of a payment. It reads its settings from the launching URI's query
 * string, shows a verify fragment, and sends the recorded voice to the server. It then turns the
 * reply into a pay token, which is returned as the activity result and optionally appended to a
 * callback link. A server failure or a denied recording permission moves the user to the password
 * page, whose token comes back through onActivityResult and ends the flow the same way. The shared
 * AudioRecorder singleton gets its limits while parsing, is initialised in onCreate and is
 * released in finish.
 */
package com.meituan.android.paybase.voiceprint;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.dialog.ErrorDialog;
import com.meituan.android.paybase.net.PayApiClient;
import com.meituan.android.paybase.net.PayBaseSerivce;
import com.meituan.android.paybase.password.PasswordErrorChecker;
import com.meituan.android.paybase.password.params.PasswordParams;
import com.meituan.android.paybase.net.ApiException;
import com.meituan.android.paybase.net.ResultCallback;
import com.meituan.android.paybase.utils.LinkUtils;
import com.meituan.android.paybase.utils.SecurityUtils;
import com.meituan.android.paybase.voiceprint.bean.VoicePrintPayData;
import com.meituan.android.paybase.voiceprint.bean.VoicePrintVerifyResult;
import com.meituan.android.paybase.voiceprint.fragment.VoicePrintVerifyFragment;
import com.meituan.android.paybase.voiceprint.fragment.VoiceRecordBaseFragment;
import com.meituan.android.paybase.voiceprint.utils.AudioRecorder;
import com.meituan.android.paybase.voiceprint.utils.CleanRecordFilesService;

import java.io.IOException;
import java.util.HashMap;

public class VoicePrintVerifyActivity extends PayBaseActivity implements ResultCallback,
        VoicePrintVerifyFragment.VoiceResultListener, VoiceRecordBaseFragment.PermissionDeniedListener {

    /**
     * Built in parseIntentParams and nulled by finish(), so a null here after parsing means the
     * page is already closing.
     */
    private VoicePrintPayData payData;
    /**
     * Raw query parameters; any of them is null when absent from the URI.
     */
    private String pageTitle, pageTip, merchantNo, callbackUrl, verifyPageTitle,
            verifyPageTip, verifyPageSubtip, payButtonText, minDb, minTime, maxTime;
    private String orderNo;
    private String verifyNo;
    private String partnerId;
    private String scene;
    private String readText;
    /**
     * Forwarded unchanged to the password page; stays 0 when pagetype fails to parse, in which
     * case the page finishes.
     */
    private int pageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__layout_content);
        parseIntentParams();
        // 参数缺失或校验失败时页面已关闭，不再继续初始化
        if (payData == null) {
            // When parsing already called finish() this is skipped. When the intent had no data
            // URI, payData was never built and this is the first finish.
            if (!isFinishing()) {
                finish();
            }
            return;
        }
        payData.setPage(6);
        VoicePrintVerifyFragment fragment = VoicePrintVerifyFragment.newInstance(payData);
        // replace leaves only this fragment in R.id.content, where getVerifyFragment and
        // setLoadingState look it up.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        if (getTitleBar() != null) {
            if (!TextUtils.isEmpty(pageTitle)) {
                getTitleBar().setTitle(pageTitle);
            } else {
                getTitleBar().setTitle(R.string.paybase__password_title1);
            }
        }
        AudioRecorder.getInstance().init();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Only delegates. Neither setIntent nor parseIntentParams is called, so a new intent
        // leaves the parsed fields unchanged.
        super.onNewIntent(newIntent);
    }

    @Override
    public String getPageId() {
        return "c_55r3q67a";
    }

    @Override
    public HashMap<String, Object> getAnalyseExtras() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("RECORD_TYPE", 3);
        return map;
    }

    private void parseIntentParams() {
        // Without a data URI nothing is parsed and payData stays null, so onCreate closes the
        // page.
        if (getIntent() != null && getIntent().getData() != null) {
            pageTitle = getIntent().getData().getQueryParameter("pagetitle");
            pageTip = getIntent().getData().getQueryParameter("pagetip");
            orderNo = getIntent().getData().getQueryParameter("order_no");
            merchantNo = getIntent().getData().getQueryParameter("merchant_no");
            verifyNo = getIntent().getData().getQueryParameter("verify_no");
            partnerId = getIntent().getData().getQueryParameter("partner_id");
            scene = getIntent().getData().getQueryParameter("scene");
            minDb = getIntent().getData().getQueryParameter("min_db");
            minTime = getIntent().getData().getQueryParameter("min_time");
            maxTime = getIntent().getData().getQueryParameter("max_time");
            readText = getIntent().getData().getQueryParameter("readtext");
            payButtonText = getIntent().getData().getQueryParameter("paybutton");
            callbackUrl = getIntent().getData().getQueryParameter("callback_url");
            verifyPageTitle = getIntent().getData().getQueryParameter("paypassword_verify_page_title");
            verifyPageTip = getIntent().getData().getQueryParameter("paypassword_verify_page_tip");
            verifyPageSubtip = getIntent().getData().getQueryParameter("paypassword_verify_page_subtip");
            // Only display text goes into payData; ids, scene and callback stay on the activity
            // for the API call and the password page.
            payData = new VoicePrintPayData();
            payData.setPageTip(pageTip);
            payData.setPageTitle(pageTitle);
            payData.setPayBtton(payButtonText);
            payData.setReadText(readText);
            AudioRecorder.getInstance().setRecordLimits(parseIntOrDefault(minDb), parseIntOrDefault(minTime), parseIntOrDefault(maxTime));
            try {
                // A missing pagetype makes parseInt(null) throw NumberFormatException as well, so
                // that case also finishes the page.
                pageType = Integer.parseInt(getIntent().getData().getQueryParameter("pagetype"));
            } catch (NumberFormatException e) {
                finish();
            }
            // At least one of merchant_no or verify_no is required, and scene and partner_id are
            // both required. Each failed check calls finish(), which nulls payData for onCreate to
            // detect.
            if (TextUtils.isEmpty(merchantNo) && TextUtils.isEmpty(verifyNo)) {
                finish();
            }
            if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(partnerId)) {
                finish();
            }
        }
    }


    /**
     * 跳转到支付密码验证页面
     *
     * @param logTip 密码页副提示
     */
    public void launchVerifyPassword(String logTip) {
        Uri.Builder builder = Uri.parse("examplepay://auth/verifypassword").buildUpon();
        builder.appendQueryParameter("partner_id", partnerId);
        builder.appendQueryParameter("merchant_no", merchantNo);
        builder.appendQueryParameter("verify_no", verifyNo);
        builder.appendQueryParameter("order_no", orderNo);
        builder.appendQueryParameter("scene", scene);
        if (!TextUtils.isEmpty(verifyPageTitle)) {
            builder.appendQueryParameter("pagetitle", verifyPageTitle);
        }
        if (!TextUtils.isEmpty(verifyPageTip)) {
            builder.appendQueryParameter("pagetip", verifyPageTip);
        }
        // A non-empty logTip wins over the subtip from the launch URI; an empty one, as
        // onPermissionDenied passes, falls back to it.
        if (!TextUtils.isEmpty(logTip)) {
            builder.appendQueryParameter("pagesubtip", logTip);
        } else if (!TextUtils.isEmpty(verifyPageSubtip)) {
            builder.appendQueryParameter("pagesubtip", verifyPageSubtip);
        }
        builder.appendQueryParameter("pagetype", String.valueOf(pageType));

        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If the password activity is already in this task, CLEAR_TOP closes the activities above
        // it and SINGLE_TOP hands this intent to that instance. setPackage limits resolution to
        // this app.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage(getPackageName());

        try {
            // Code 61 is matched in onActivityResult; if starting fails, the exception is only
            // logged and this page stays open.
            startActivityForResult(intent, 61);
        } catch (Exception e) {
            AnalyseReporter.logException(e, "VoicePrintVerifyActivity", null);
        }
    }

    /**
     * 验证成功，返回payToken
     *
     * @param payToken 密码token
     */
    public void finishWithPayToken(String payToken) {
        if (!TextUtils.isEmpty(callbackUrl)) {
            try {
                // Appends the token, so a callback ending in ?a=1 becomes ?a=1&payToken=T. If
                // building fails, the unmodified callback is opened.
                Uri.Builder builder = Uri.parse(callbackUrl).buildUpon();
                builder.appendQueryParameter("payToken", payToken);
                this.callbackUrl = builder.toString();
            } catch (Exception e) {
                AnalyseReporter.logException(e, "VoicePrintVerifyActivity", null);
            }
            // With navEnable false, a non-web callback goes to NativeRouter and a web one to
            // WebViewActivity.
            LinkUtils.openLink(this, callbackUrl, false);
        }
        Intent intent = new Intent();
        intent.putExtra("payToken", payToken);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Gives -1 for null, empty or non-numeric text, e.g. "12" gives 12 while "1.5" and "abc" give
     * -1; each recorder limit is parsed on its own.
     */
    public int parseIntOrDefault(String value) {
        if (TextUtils.isEmpty(value)) {
            return -1;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored. On success, password_token becomes the pay token; a
        // cancel or null data closes the page without setting a result here.
        if (requestCode == 61) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String password_token = data.getStringExtra("password_token");
                finishWithPayToken(password_token);
            } else {
                finish();
            }
        }
    }

    @Override
    public void onVoiceResult(String readText, String voiceData) {
        try {
            // The readText argument goes to SecurityUtils.readFile, whose IOException is logged.
            // The request is created with this activity and code 62, which onSuccess matches.
            PayApiClient.getInstance().create(PayBaseSerivce.class, this, 62).verifyVoicePrint(9, voiceData, SecurityUtils.readFile(readText), merchantNo,
                    verifyNo, 269, 904, PasswordParams.getParams());
        } catch (IOException e) {
            e.printStackTrace();
            AnalyseReporter.logException(e, "VoicePrintVerifyActivity", null);
        }
    }


    @Override
    public void onStart2(int requestCode) {
        // Turns on the fragment's loading state for any request start, whatever its code.
        setLoadingState(true);
    }

    @Override
    public void onSuccess(int requestCode, Object bizObj) {
        if (62 == requestCode && bizObj instanceof VoicePrintVerifyResult) {
            VoicePrintVerifyResult verifyResult = (VoicePrintVerifyResult) bizObj;
            VoicePrintVerifyFragment verifyFragment = getVerifyFragment();
            if (verifyResult.getPayToken() != null) { // 验证成功，关闭声纹支付页面
                if (verifyFragment != null) {
                    verifyFragment.voiceprintVerified(true, null);
                }
                finishWithPayToken(verifyResult.getPayToken());
            } else {
                // With no token, a non-null readText is passed to the fragment's three-argument
                // voiceprintVerified together with the message; otherwise loading is cleared. Any
                // message is then also shown in an error dialog.
                if (verifyResult.getReadText() != null) {
                    verifyFragment.voiceprintVerified(true, verifyResult.getReadText(), verifyResult.getMsg());
                } else {
                    setLoadingState(false);
                }
                if (verifyResult.getMsg() != null) {
                    ErrorDialog.show(this, verifyResult.getMsg());
                }
            }
        }
    }

    @Override
    public void onError(int requestCode, Exception error) {
        if (error instanceof ApiException) {
            ApiException apiException = (ApiException) error;
            int code = apiException.getCode();
            if (code == 122006) {
                //声纹验证失败，转入密码验证
                ErrorDialog.show(this, apiException.getMessage());
                launchVerifyPassword(getString(R.string.paybase__voiceprint_verify_failed));
            } else {
                // Level 5 goes to the fragment as a failed verification with the server message.
                // Every other level, like non-API errors below, resets the fragment and hands the
                // error to PasswordErrorChecker.
                if (apiException.getLevel() == 5) {
                    VoicePrintVerifyFragment fragment = getVerifyFragment();
                    if (fragment != null) {
                        fragment.voiceprintVerified(false, apiException.getMessage());
                    }
                } else {
                    VoicePrintVerifyFragment fragment = getVerifyFragment();
                    if (fragment != null) {
                        fragment.clearLoading();
                        fragment.restoreState();
                    }
                    PasswordErrorChecker.handleError(this, error);
                }
            }
        } else {
            VoicePrintVerifyFragment fragment = getVerifyFragment();
            if (fragment != null) {
                fragment.clearLoading();
                fragment.restoreState();
            }
            PasswordErrorChecker.handleError(this, error);
        }
    }

    @Override
    public void onFinish(int requestCode) {
    }

    /**
     * Null when the container is empty or holds another fragment type.
     */
    private VoicePrintVerifyFragment getVerifyFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof VoicePrintVerifyFragment) {
            return (VoicePrintVerifyFragment) fragment;
        }
        return null;
    }

    /**
     * Checks the broader VoiceRecordBaseFragment type, so loading toggles for any recording
     * fragment in the container.
     */
    private void setLoadingState(boolean loading) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.content);
        if (fragment != null && fragment instanceof VoiceRecordBaseFragment) {
            if (loading) {
                ((VoiceRecordBaseFragment) fragment).starLoading();
            } else {
                ((VoiceRecordBaseFragment) fragment).clearLoading();
            }
        }
    }

    @Override
    public void finish() {
        // Nulling payData lets onCreate see that parsing already finished the page. Every finish,
        // including those during onCreate, releases the shared recorder and starts the cleanup
        // service.
        payData = null;
        AudioRecorder.getInstance().release();
        startService(new Intent(this, CleanRecordFilesService.class));
        super.finish();
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // Only a denial with request code 6 falls back to password verification; other codes are
        // ignored.
        if (requestCode == 6) {
            launchVerifyPassword("");
        }
    }
}
