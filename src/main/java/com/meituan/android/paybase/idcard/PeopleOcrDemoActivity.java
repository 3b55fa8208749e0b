/*
 * Shows the hand-held ID card example page: a title with the user's name highlighted, an example
 * image, and a button that logs analytics and opens PeopleCaptureActivity. The name is read from
 * OcrParams in onCreate, before the title is built from it. Intents carrying an upload_card extra
 * that reach the running instance through onNewIntent are sent on with submitImages. Pressing back
 * asks for confirmation, and dismissAndOpenResult logs the exit and returns to
 * IdCardOcrDemoActivity with a cancel result.
 */
package com.meituan.android.paybase.idcard;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.config.AppContextHolder;
import com.meituan.android.paybase.common.dialog.DialogFactory;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.idcard.utils.OcrParams;
import com.meituan.android.paybase.idcard.utils.CustomColorHelper;
import com.meituan.android.paybase.utils.FieldAnnotation;

import java.util.HashMap;

public class PeopleOcrDemoActivity extends OcrVerifyActivity {

    public static void launch(Activity activity) {
        Intent intent = new Intent(activity, PeopleOcrDemoActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses an instance already in the task and closes the
        // activities above it, so that instance gets onNewIntent instead of a fresh copy being
        // created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @FieldAnnotation
    private String personName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paybase__ocr_activity_id_card_hands_hold);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("身份验证");
        }

        // When OcrParams has no name, personName keeps its prior value, which is null on a fresh
        // instance.
        if (!TextUtils.isEmpty(OcrParams.getUserName())) {
            personName = OcrParams.getUserName();
        }

        // Must follow the name lookup above, since the title text is built from personName.
        openPeopleOcrDemo();

        // url is the example image view that is filled at the end of onCreate; the next statement
        // casts the start_capture background to GradientDrawable, so the layout must give that
        // view a shape drawable.
        ImageView url = (ImageView) findViewById(R.id.img_one);
        ((GradientDrawable) findViewById(R.id.start_capture).getBackground())
                .setColor(CustomColorHelper.getPrimaryColor());
        findViewById(R.id.start_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs the click twice, as a click event and as a page action, both tagged with
                // the business id from OcrParams, before opening the capture screen.
                AnalyseReporter.logEvent("b_7wfpdia3", "身份证手持示例页_开始拍摄",
                        new AnalyseReporter.Builder().add("item", OcrParams.getBizId()).build(),
                        AnalyseReporter.EventType.CLICK, -1);
                AnalyseReporter.logPageAction(
                        getPageId(), "点击开始拍照", OcrParams.getBizId(), OcrParams.getNeedHold());
                Intent intent = new Intent(PeopleOcrDemoActivity.this, PeopleCaptureActivity.class);
                startActivity(intent);
            }
        });
        // Loads the bundled example picture in ARGB_8888, the full 32-bit format, into the img_one
        // view.
        AppContextHolder.getInstance().getImageLoader().load(R.drawable.paybase__ocr_id_card_hands_hold)
                .config(Bitmap.Config.ARGB_8888).into(url);
    }

    protected void openPeopleOcrDemo() {
        TextView demoTitle = (TextView) findViewById(R.id.demo_title);
        TextView demoDesc = (TextView) findViewById(R.id.demo_desc);
        try {
            // With personName "Li" the text is "拍摄 Li 手持身份证照片", indexOf gives 3 and endIndex 5, so
            // only the name is colored; EXCLUSIVE_INCLUSIVE also colors text later inserted right
            // after the name.
            String contentText = String.format("拍摄 %1$s 手持身份证照片", personName);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(contentText);
            int startIndex = contentText.indexOf(personName);
            int endIndex = startIndex + personName.length();
            spannableString.setSpan(new ForegroundColorSpan(CustomColorHelper.getPrimaryColor()),
                    startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            demoTitle.setText(spannableString);
        } catch (Exception e) {
            AnalyseReporter.logException(e, "PeopleOcrDemoActivity", null);
        }
        // Set outside the try, so the description still appears when building the title fails.
        demoDesc.setText("请按照示例图拍摄，保持身份证信息清晰可见");
    }

    @Override
    public HashMap<String, Object> getAnalyseExtras() {
        // Puts the business id under "item" into the map the parent returns, keeping the parent's
        // extras.
        HashMap<String, Object> extra = super.getAnalyseExtras();
        extra.put("item", OcrParams.getBizId());
        return extra;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only intents carrying upload_card trigger a submit; other intents just pass through to
        // the parent.
        if (intent.getExtras() != null && intent.getExtras().containsKey("upload_card")) {
            int uploadCard = intent.getIntExtra("upload_card", 10);
            // The paths array is passed to submitImages as it is, null included when that extra is
            // absent.
            String[] extraStringArrayExtra = intent.getStringArrayExtra("paths");
            submitImages(extraStringArrayExtra, 2, uploadCard);
        }

    }

    @Override
    public void onBackPressed() {
        // Back never closes the page directly: the dialog cannot be cancelled or touched away, and
        // the cancel button has no listener, so leaving goes only through the confirm button.
        new DialogFactory.Builder(this)
                .setMessage("现在离开需重新上传身份证正反面照片，确认要离开吗？")
                .setLeftButton("取消", null)
                .setRightButton("确认", LeaveConfirmListener.create(this))
                .setRightButtonColor(CustomColorHelper.getPrimaryColor())
                .setCancelable(false).setCanceledOnTouchOutside(false)
                .build().show();
    }

    /**
     * If IdCardOcrDemoActivity is already in the task, the clear-top flag removes this page and
     * anything above it, and the single-top flag hands the result=cancel intent to the existing
     * instance.
     */
    final void dismissAndOpenResult(Dialog dialog) {
        AnalyseReporter.logPageAction(
                getPageId(), "点击返回确认退出", OcrParams.getBizId(), OcrParams.getNeedHold());
        Intent intent = new Intent(this, IdCardOcrDemoActivity.class);
        intent.putExtra("result", "cancel");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @Override
    public String getPageId() {
        // Fixed id that the analytics calls in this class pass as the page id.
        return "c_8o0s70rl";
    }
}
