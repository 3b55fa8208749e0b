/*
 * Runs the sample screen for ID-card photo verification, launched by a deep link that carries
 * bizId, needHandIdPhoto and customerId. onCreate first clears the shared static OcrParams session
 * and fills it from the link, then shows sample card images and asks IdCardOcrRequestService for
 * the user's authentication state, with this activity as the ResultCallback for request id 1. If
 * the user is authenticated, the start button is enabled and tinted; tapping it opens an action
 * sheet to shoot a photo or pick one from the album. Otherwise the screen finishes with a "fail"
 * result. Capture results come back through onNewIntent or onActivityResult and go to
 * submitImages, and this class's finish() starts a cache-cleaning service each time it is called.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.net.ResultCallback;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.common.analyse.cat.CatAnalytics;
import com.meituan.android.paybase.config.AppContextHolder;
import com.meituan.android.paybase.idcard.bean.AuthenticationInfo;
import com.meituan.android.paybase.idcard.request.IdCardOcrRequestService;
import com.meituan.android.paybase.idcard.utils.CustomColorHelper;
import com.meituan.android.paybase.idcard.utils.OcrParams;
import com.meituan.android.paybase.idcard.widgets.CircleImageView;
import com.meituan.android.paybase.net.PayApiClient;
import com.meituan.android.paybase.widgets.actionsheetdialog.ActionItem;
import com.meituan.android.paybase.widgets.actionsheetdialog.ActionSheetDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IdCardOcrDemoActivity extends OcrVerifyActivity implements ResultCallback {

    /**
     * Base deep link; launch appends the three PARAM_ names to it and getPickMethod reads the same
     * names back, so they must stay in step.
     */
    private static final String SCHEME_VERIFY_IDCARD = "meituanpayment://identify/idcard";
    private static final String PARAM_BIZID = "bizId";
    private static final String PARAM_NEED_HOLD = "needHandIdPhoto";
    private static final String PARAM_CUSTOMER_ID = "customerId";

    private static final String TYPE_CAPTURE = "capture";
    private static final String TYPE_UPLOAD = "upload";

    public static void launch(Activity activity, String bizId, String needHold, String customerId) {
        Uri.Builder builder = Uri.parse(SCHEME_VERIFY_IDCARD).buildUpon();
        builder.appendQueryParameter(PARAM_BIZID, bizId)
                .appendQueryParameter(PARAM_NEED_HOLD, needHold)
                .appendQueryParameter(PARAM_CUSTOMER_ID, customerId);

        // setPackage keeps this implicit VIEW intent inside the calling app's own package.
        Intent intent = new Intent(Intent.ACTION_VIEW, builder.build());
        // With CLEAR_TOP and SINGLE_TOP, an instance already on top of the task gets onNewIntent
        // instead of a new copy being created, which is how later screens can hand results back
        // here.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setPackage(activity.getPackageName());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getPickMethod();
        // Session values are reset and read from the deep link before super.onCreate runs, so
        // anything reading OcrParams during setup sees this launch's values, not those
        // of an earlier launch.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__ocr_activity_id_card_demo);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("身份验证");
        }
        openPeopleOcrDemo();

        ImageView frontImage = (ImageView) findViewById(R.id.ocr_img_front);
        ImageView backImage = (ImageView) findViewById(R.id.ocr_img_back);
        CircleImageView cv_two = (CircleImageView) findViewById(R.id.circle_two);
        cv_two.setCicleColor(getResources().getColor(R.color.paybase__ocr_color_demo_negative));
        CircleImageView cv_three = (CircleImageView) findViewById(R.id.circle_three);
        cv_three.setCicleColor(getResources().getColor(R.color.paybase__ocr_color_demo_negative));
        CircleImageView cv_four = (CircleImageView) findViewById(R.id.circle_four);
        cv_four.setCicleColor(getResources().getColor(R.color.paybase__ocr_color_demo_negative));

        AppContextHolder.getInstance()
                .getImageLoader()
                .load(R.drawable.paybase__ocr_id_card_front)
                .config(Bitmap.Config.ARGB_8888)
                .into(frontImage);

        AppContextHolder.getInstance()
                .getImageLoader()
                .load(R.drawable.paybase__ocr_id_card_back)
                .config(Bitmap.Config.ARGB_8888)
                .into(backImage);

        // bizId is always sent; it is "0" when the link had none, and null when the intent had no
        // data at all. customerId is sent only when it is non-empty.
        HashMap<String, String> params = new HashMap<>();
        params.put(PARAM_BIZID, OcrParams.getBizId());
        if (!TextUtils.isEmpty(OcrParams.getCustomerId())) {
            params.put(PARAM_CUSTOMER_ID, OcrParams.getCustomerId());
        }
        // Request id 1 is passed back to onStart2, onSuccess or onError, and onFinish on this
        // activity.
        PayApiClient.getInstance().create(IdCardOcrRequestService.class, this, 1).getAuthentication(params);
        AnalyseReporter.trackEvent("b_0dcbpo90", new AnalyseReporter.Builder()
                .add("bizID", OcrParams.getBizId())
                .add("needHold", OcrParams.getNeedHold())
                .build());
        CatAnalytics.reportCommand("paybiz_dispatch_verify_ocr", 200);
    }

    /**
     * All four fields are cleared first, so a launch without data leaves them null instead of
     * keeping a previous session's values. Example: "...?bizId=&needHandIdPhoto=1" gives bizId
     * "0", needHold "1", and customerId null. customerId is stored as given, empty or null
     * included.
     */
    private void getPickMethod() {
        OcrParams.setBizId(null);
        OcrParams.setNeedHold(null);
        OcrParams.setUserName(null);
        OcrParams.setCustomerId(null);

        Uri data = getIntent().getData();
        if (data != null) {
            String bizId = data.getQueryParameter(PARAM_BIZID);
            OcrParams.setBizId(TextUtils.isEmpty(bizId) ? "0" : bizId);

            String needHold = data.getQueryParameter(PARAM_NEED_HOLD);
            OcrParams.setNeedHold(TextUtils.isEmpty(needHold) ? "0" : needHold);

            String customerId = data.getQueryParameter(PARAM_CUSTOMER_ID);
            OcrParams.setCustomerId(customerId);
        }
    }

    @Override
    public String getPageId() {
        return "c_8q3178yy";
    }

    /**
     * Sets the generic title; onSuccess may replace it with a title that names the user.
     */
    protected void openPeopleOcrDemo() {
        TextView tv = (TextView) findViewById(R.id.demo_title);
        tv.setText(R.string.paybase__ocr_card_demo_title);
    }

    /**
     * Back reports a cancel and returns RESULT_CANCELED with no data intent.
     */
    @Override
    public void onBackPressed() {
        AnalyseReporter.trackEvent("b_vygb3gbw", (Map) null);
        AnalyseReporter.logPageAction("b_yachudc1", getPageId(), "身份验证取消", OcrParams.getBizId(), OcrParams.getNeedHold());
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * The third ActionItem argument is the tag that handleSpecialAction switches on.
     */
    public void buildRequestParams() {
        List<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem("拍照", null, TYPE_CAPTURE));
        items.add(new ActionItem("从相册上传", null, TYPE_UPLOAD));

        new ActionSheetDialog.Builder(this)
                .setItems(items)
                .setOnItemClickListener(ActionItemClickListener.create(this))
                .setOnCancelListener(CancelDismissListener.getInstance())
                .create().show();
    }

    /**
     * Tags other than the two known types fall to default and do nothing.
     */
    void handleSpecialAction(int position, ActionItem item) {
        switch (item.getSpecialAction()) {
            case TYPE_CAPTURE:
                AnalyseReporter.trackEvent("b_u507sqb9", new AnalyseReporter.Builder()
                        .add("type", "拍照").build());
                AnalyseReporter.logEvent("b_btzsic5m", "身份证示例页_选择上传方式", new AnalyseReporter.Builder()
                        .add("item", OcrParams.getBizId())
                        .add("button_id", "shoot")
                        .build(), AnalyseReporter.EventType.CLICK, -1);
                Intent intent = new Intent(this, IdCardCaptureActivity.class);
                startActivity(intent);
                break;
            case TYPE_UPLOAD:
                AnalyseReporter.trackEvent("b_u507sqb9", new AnalyseReporter.Builder()
                        .add("type", "相册").build());
                AnalyseReporter.logEvent("b_btzsic5m", "身份证示例页_选择上传方式", new AnalyseReporter.Builder()
                        .add("item", OcrParams.getBizId())
                        .add("button_id", "album")
                        .build(), AnalyseReporter.EventType.CLICK, -1);
                PhotoSelectorActivity.launch(this, 2, 2, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Logs the same event as the item clicks, with button_id "cancel".
     */
    static void reportPickerCancel(DialogInterface dialog) {
        AnalyseReporter.logEvent("b_btzsic5m", "身份证示例页_选择上传方式", new AnalyseReporter.Builder()
                .add("item", OcrParams.getBizId())
                .add("button_id", "cancel")
                .build(), AnalyseReporter.EventType.CLICK, -1);
    }

    /**
     * The response is cast straight to AuthenticationInfo. Only an isAuthenticated value of 1
     * counts as authenticated; any other value takes the else branch.
     */
    @Override
    public void onSuccess(int i, Object o) {
        final AuthenticationInfo response = (AuthenticationInfo) o;
        if (response.getIsAuthenticated() == 1) {
            CustomColorHelper.apply(this, response.getCustomColorInfo());

            // The start button's background must be a GradientDrawable in the layout, or this cast
            // throws. The button is enabled and given its click listener only on this path.
            GradientDrawable gradientDrawable = (GradientDrawable) findViewById(R.id.start_capture).getBackground();
            gradientDrawable.setColor(CustomColorHelper.getPrimaryColor());

            findViewById(R.id.start_capture).setEnabled(true);
            findViewById(R.id.start_capture).setOnClickListener(OcrClickListener.create(this));

            if (response.getIdentityCardInfo() != null) {
                String userName = response.getIdentityCardInfo().getUserName();
                if (!TextUtils.isEmpty(userName)) {
                    OcrParams.setUserName(userName);
                    TextView tv = (TextView) findViewById(R.id.demo_title);

                    // Example: userName "张三" gives "请上传 张三 本人身份证正反面照片". indexOf finds the name at
                    // start 4, so end is 6, and only those two characters take the primary colour.
                    String placeholder = "请上传 %1$s 本人身份证正反面照片";
                    String title = String.format(placeholder, userName);
                    SpannableStringBuilder builder = new SpannableStringBuilder(title);
                    int start = title.indexOf(userName);
                    int end = start + userName.length();
                    int primaryColor = CustomColorHelper.getPrimaryColor();
                    // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted at the end of the name would
                    // also take the colour, but text inserted at its start would not.
                    builder.setSpan(new ForegroundColorSpan(primaryColor), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    tv.setText(builder);

                    // The circles are recoloured only when a name is present. Otherwise circles
                    // two to four keep the negative colour set in onCreate.
                    CircleImageView cv_one = (CircleImageView) findViewById(R.id.circle_one);
                    cv_one.setCicleColor(CustomColorHelper.getSecondaryColor());
                    CircleImageView cv_two = (CircleImageView) findViewById(R.id.circle_two);
                    cv_two.setCicleColor(CustomColorHelper.getTertiaryColor());
                    CircleImageView cv_three = (CircleImageView) findViewById(R.id.circle_three);
                    cv_three.setCicleColor(CustomColorHelper.getTertiaryColor());
                    CircleImageView cv_four = (CircleImageView) findViewById(R.id.circle_four);
                    cv_four.setCicleColor(CustomColorHelper.getTertiaryColor());
                }
            }
        } else {
            // Posting through a Handler runs the runnable after this callback returns. The
            // RESULT_OK set here has no data intent.
            setResult(RESULT_OK);
            new Handler().post(OcrRefreshRunnable.create(this));
        }
    }

    /**
     * Logs two click events and then shows the capture or upload sheet.
     */
    void onStartCaptureClicked(View v) {
        AnalyseReporter.logEvent("b_am5z1w74", "身份证示例页_去上传", new AnalyseReporter.Builder()
                .add("item", OcrParams.getBizId())
                .build(), AnalyseReporter.EventType.CLICK, -1);
        AnalyseReporter.logPageAction(getPageId(), "点击开始拍摄", OcrParams.getBizId(), OcrParams.getNeedHold());
        buildRequestParams();
    }

    /**
     * Failure is reported as RESULT_OK with extra result="fail", so callers must read the extra,
     * not the result code.
     */
    final void finishAsUnverified() {
        AnalyseReporter.logPageAction("b_li7hhcsq", getPageId(), "身份验证失败", OcrParams.getBizId(), "未实名");
        Intent intent = new Intent();
        intent.putExtra("result", "fail");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onError(int requestId, Exception e) {
        // This data-less result is replaced when the posted finishWithRealNameRequestFailure sets
        // RESULT_OK with result="fail".
        setResult(RESULT_OK);
        new Handler().post(this::finishWithRealNameRequestFailure);
    }

    /**
     * The same as finishAsUnverified except for the last analytics value.
     */
    final void finishWithRealNameRequestFailure() {
        AnalyseReporter.logPageAction("b_li7hhcsq", getPageId(), "身份验证失败", OcrParams.getBizId(), "实名请求失败");
        Intent intent = new Intent();
        intent.putExtra("result", "fail");
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onStart2(int requestId) {
        // onStart2 and onFinish show and hide a progress dialog around each request.
        showProgressDialog();
    }

    @Override
    public void onFinish(int requestId) {
        hideProgressDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The "result" extra maps as follows: "cancel" gives RESULT_CANCELED, "success" gives
        // RESULT_OK, and anything else, null included, gives RESULT_OK logged as a failure. The
        // incoming intent is returned as data, so the caller sees the same extras.
        if (intent.getExtras() != null && intent.getExtras().containsKey("result")) {
            String result = intent.getStringExtra("result");
            if ("cancel".equals(result)) {
                AnalyseReporter.logPageAction("b_yachudc1", getPageId(), "身份验证取消", OcrParams.getBizId(), OcrParams.getNeedHold());
                setResult(RESULT_CANCELED, intent);
            } else if ("success".equals(result)) {
                AnalyseReporter.logPageAction("b_kx5y6qd5", getPageId(), "身份验证成功", OcrParams.getBizId(), OcrParams.getNeedHold());
                setResult(RESULT_OK, intent);
            } else {
                AnalyseReporter.logPageAction("b_li7hhcsq", getPageId(), "身份验证失败", OcrParams.getBizId(), OcrParams.getNeedHold());
                setResult(RESULT_OK, intent);
            }
            finish();
        }
        // This check is separate from the one above, so an intent carrying both keys calls finish
        // and still submits images. The paths array is null if "paths" is missing.
        if (intent.getExtras() != null && intent.getExtras().containsKey("upload_card")) {
            int uploadCardResult = intent.getIntExtra("upload_card", 10);
            submitImages(intent.getStringArrayExtra("paths"), 1, uploadCardResult);
        }
    }

    @Override
    public HashMap<String, Object> getAnalyseExtras() {
        // Adds the session's bizId under "item" to the map the superclass builds.
        HashMap<String, Object> extras = super.getAnalyseExtras();
        extras.put("item", OcrParams.getBizId());
        return extras;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data is read without a null check when resultCode is 20. It goes through the same
        // submitImages call as the upload_card path in onNewIntent.
        if (resultCode == 20) {
            submitImages(data.getStringArrayExtra("paths"), 1, data.getIntExtra("upload_card", 10));
        }
    }

    @Override
    public void finish() {
        // Each call to this finish(), from back, from a result or from a failure, starts
        // CleanOcrCacheService before the activity closes.
        startService(new Intent(this, CleanOcrCacheService.class));
        super.finish();
    }
}
