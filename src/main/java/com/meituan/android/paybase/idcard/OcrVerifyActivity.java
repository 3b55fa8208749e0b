/*
 * Uploads ID-card or handheld photos and then runs the identity check. submitImages records the
 * photo type and source, then compresses each non-empty local file and uploads the result, falling
 * back to the original file when compression fails. Each request carries its own request code, and
 * every reply lands in the single uploadCallback, which branches on that code. Front and back
 * uploads fill imageUrls and clear their uploading flags, and once both flags are clear and every
 * URL is present, authenticate2 starts the check. A handheld upload or a passed check returns to
 * IdCardOcrDemoActivity or opens the next step, while failures show retry or re-shoot dialogs, and
 * each outcome is reported to analytics.
 */
package com.meituan.android.paybase.idcard;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.meituan.android.paybase.R;
import com.meituan.android.paybase.common.dialog.DialogFactory;
import com.meituan.android.paybase.common.activity.PayBaseActivity;
import com.meituan.android.paybase.common.analyse.AnalyseReporter;
import com.meituan.android.paybase.common.analyse.cat.CatAnalytics;
import com.meituan.android.paybase.dialog.ErrorDialog;
import com.meituan.android.paybase.dialog.progressdialog.LoadingDialog;
import com.meituan.android.paybase.idcard.compress.CompressCallback;
import com.meituan.android.paybase.idcard.compress.ImageCompressor;
import com.meituan.android.paybase.idcard.bean.AuthenticationResult;
import com.meituan.android.paybase.idcard.bean.UploadImgResult;
import com.meituan.android.paybase.idcard.utils.CustomColorHelper;
import com.meituan.android.paybase.idcard.utils.OcrParams;
import com.meituan.android.paybase.idcard.request.IdCardOcrRequestService;
import com.meituan.android.paybase.net.ApiException;
import com.meituan.android.paybase.net.PayApiClient;
import com.meituan.android.paybase.net.ResultCallback;
import com.meituan.android.paybase.utils.SecurityUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * 上传身份证正反面照片或手持照片, 进行ocr身份验证的界面
 */
public class OcrVerifyActivity extends PayBaseActivity {

    /**
     * Local paths are kept so the retry dialog can resubmit the same photos; submitImages stores a
     * copy of the caller's array rather than the array itself.
     */
    private String[] imagePaths; // 照片的本地地址
    /**
     * Server URLs use the same index as imagePaths, and authenticate2 sends index 0 and index 1. A
     * retry replaces the whole array, so URLs from an earlier attempt are dropped.
     */
    private String[] imageUrls; // 照片上传后的地址
    /**
     * Any value other than 2 takes the ID-card path in uploadImage.
     */
    private int idCardType;  // 照片类型，1为身份证，2为手持照片
    /**
     * The value 10 selects "album" in getPickMethod and the dismiss-only button in
     * showRecognizeFailDialog; any other value counts as shooting.
     */
    private int pickSource; // 照片来源

    /**
     * Set when the index-0 request is sent, and cleared by its reply or by any ID-card upload
     * error; together with backUploading it decides when both sides have finished.
     */
    private boolean frontUploading = false;
    private boolean backUploading = false;

    private LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 提交证件照片
     */
    public void submitImages(final String[] filePath, int idCardType, int pickSource) {
        this.idCardType = idCardType;
        this.pickSource = pickSource;
        // The array length fixes the size of imageUrls. The ID-card path needs at least two
        // entries, because authenticate2 reads indexes 0 and 1.
        this.imagePaths = filePath.clone();
        this.imageUrls = new String[filePath.length];

        // Empty entries are skipped and leave their URL slot empty. For example, {"front.jpg", ""}
        // with type 1 uploads only index 0; when that reply arrives, imageUrls[1] is still empty,
        // so progress is dismissed and no check starts.
        for (int i = 0; i < filePath.length; i++) {
            String path = filePath[i];
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                // A missing file stops the loop at once, but compressions already started for
                // earlier indexes keep running, and their replies still reach uploadCallback.
                if (!file.exists()) {
                    AnalyseReporter.trackEvent("b_fz3ub6e7", null);
                    ErrorDialog.show(OcrVerifyActivity.this, "文件不存在，请重新拍摄");
                    dismissProgress();
                    CatAnalytics.reportCommand("paybiz_upload_ocr", -9753);
                    return;
                }
                compressAndUpload(path, i);
            }
        }
    }

    /**
     * 压缩并上传
     */
    private void compressAndUpload(final String filePath, final int index) {
        // This runs once per image, but showProgress only builds a dialog when none is showing, so
        // the second image reuses the first image's loader.
        showProgress(true, R.drawable.paybase__orc_upload_loading, "照片上传中");

        ImageCompressor.getInstance(this).compress(filePath, new CompressCallback() {

            @Override
            public void onCompressSuccess(String absoluteFilePath, String destFilePath) {
                AnalyseReporter.logPageAction(getPageId(), "图片压缩成功", OcrParams.getBizId(), OcrParams.getNeedHold());
                // The compressed output, not the source file, is what gets uploaded.
                uploadImage(destFilePath, index);
            }

            @Override
            public void onCompressStart(String absoluteFilePath) {
            }

            @Override
            public void onCompressFailure(String absoluteFilePath, Exception e) {
                AnalyseReporter.trackEvent("b_rciyhe42", new AnalyseReporter.Builder().add("bizID", OcrParams.getBizId()).add("message", e.getMessage()).build());
                // 压缩失败时上传原图
                uploadImage(filePath, index);
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadImage(String path, int index) {
        // Each branch passes its own request code to create (60 for handheld, 56 for front, 57 for
        // back), and uploadCallback tells the replies apart by that code.
        if (idCardType == 2) {
            // 上传手持照片
            try {
                IdCardOcrRequestService service = PayApiClient.getInstance().create(IdCardOcrRequestService.class, uploadCallback, 60);
                // The file bytes are read here, so an unreadable file fails right away in the
                // catch below rather than through onError.
                service.uploadHandheldImg(SecurityUtils.readFile(path), buildRequestParams());
            } catch (IOException e) {
                AnalyseReporter.logException(e, "OcrVerifyActivity_upload", null);
                CatAnalytics.reportCommand("paybiz_upload_ocr", -9753);
                dismissProgress();
                // Type 1 selects the photo wording of the failure message.
                showUploadErrorDialog(1, null);
            }

        } else {
            // 上传身份证
            if (index == 0) {
                // Index 0 is the front; any other index is sent as the back with code 57. The flag
                // is set before the request so the reply handler sees this side as pending.
                frontUploading = true;
                try {
                    IdCardOcrRequestService service = PayApiClient.getInstance().create(IdCardOcrRequestService.class, uploadCallback, 56);
                    service.uploadIDImg(SecurityUtils.readFile(path), buildRequestParams());
                } catch (IOException e) {
                    AnalyseReporter.logException(e, "OcrVerifyActivity_upload", null);
                    CatAnalytics.reportCommand("paybiz_upload_ocr", -9753);
                    dismissProgress();
                    showUploadErrorDialog(0, null);
                    // Clearing both flags means a later error reply for the other side shows no
                    // second dialog.
                    frontUploading = false;
                    backUploading = false;
                }
            } else {
                backUploading = true;
                try {
                    IdCardOcrRequestService service = PayApiClient.getInstance().create(IdCardOcrRequestService.class, uploadCallback, 57);
                    service.uploadIDImg(SecurityUtils.readFile(path), buildRequestParams());
                } catch (IOException e) {
                    AnalyseReporter.logException(e, "OcrVerifyActivity_upload", null);
                    CatAnalytics.reportCommand("paybiz_upload_ocr", -9753);
                    dismissProgress();
                    showUploadErrorDialog(0, null);
                    frontUploading = false;
                    backUploading = false;
                }
            }

        }
    }

    /**
     * One callback serves every request this activity sends; requestCode identifies the sender: 56
     * front, 57 back, 60 handheld, 59 the check.
     */
    private ResultCallback uploadCallback = new ResultCallback() {
        @Override
        public void onSuccess(int requestCode, Object result) {
            //  上传身份证正面，或者反面
            if (requestCode == 56 || requestCode == 57) {
                // A null front or back result is ignored, and that side's flag and URL stay
                // unchanged.
                if (result == null) return;
                UploadImgResult uploadImgResult = (UploadImgResult) result;

                if (requestCode == 56) {
                    AnalyseReporter.logPageAction(getPageId(), "身份证正面上传成功", OcrParams.getBizId(), OcrParams.getNeedHold());
                    frontUploading = false;
                    imageUrls[0] = uploadImgResult.getUrl();
                } else {
                    AnalyseReporter.logPageAction(getPageId(), "身份证背面上传成功", OcrParams.getBizId(), OcrParams.getNeedHold());
                    backUploading = false;
                    imageUrls[1] = uploadImgResult.getUrl();
                }

                // 上传完成，识别验证身份信息
                if (!backUploading && !frontUploading) {
                    AnalyseReporter.logEvent("b_ovpbqv5w", "身份验上传成功", new AnalyseReporter.Builder().add("item", OcrParams.getBizId()).add("method", getPickMethod()).build(),
                            AnalyseReporter.EventType.VIEW, -1);
                    CatAnalytics.reportCommand("paybiz_upload_ocr", 200);
                    // Clear flags do not prove both URLs exist, because a side's flag is only set
                    // after its compression finishes. So every slot is checked before the check
                    // starts; progress is dismissed either way, and authenticate2 shows its own
                    // loader.
                    boolean allImagesUploaded = true;
                    for (String url : imageUrls) {
                        if (TextUtils.isEmpty(url)) {
                            allImagesUploaded = false;
                            break;
                        }
                    }
                    dismissProgress();
                    if (allImagesUploaded) {
                        AnalyseReporter.logPageAction(getPageId(), "身份认证开始", OcrParams.getBizId(), OcrParams.getNeedHold());
                        authenticate2(imageUrls);
                    }

                }
            }
            // 上传手持照
            if (requestCode == 60) {
                // Progress is dismissed first; a null or URL-less result then ends with no
                // navigation and no dialog.
                dismissProgress();
                UploadImgResult uploadImgResult = (UploadImgResult) result;

                if (uploadImgResult != null && !TextUtils.isEmpty(uploadImgResult.getUrl())) {
                    AnalyseReporter.logEvent("b_dlvsb96k", "手持上传成功", new AnalyseReporter.Builder().add("item", OcrParams.getBizId()).add("method", getPickMethod()).build(),
                            AnalyseReporter.EventType.VIEW, -1);
                    AnalyseReporter.logPageAction(getPageId(), "手持照片上传成功", OcrParams.getBizId(), OcrParams.getNeedHold());
                    CatAnalytics.reportCommand("paybiz_upload_ocr", 200);
                    Intent intent = new Intent(OcrVerifyActivity.this, IdCardOcrDemoActivity.class);
                    intent.putExtra("result", "success");
                    // CLEAR_TOP with SINGLE_TOP returns to an IdCardOcrDemoActivity already in the
                    // task, clearing the activities above it, and hands it the success extra as a
                    // new intent.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivity(intent);
                }
            }
            // 身份证验证结果
            if (requestCode == 59) {
                dismissProgress();
                AuthenticationResult authenticationResult = (AuthenticationResult) result;
                // Only an isAccessed value of 1 counts as passed; any other value shows the
                // recognize-failure dialog.
                if (authenticationResult.getIsAccessed() == 1) {
                    AnalyseReporter.trackEvent("b_hlsy0cjz", new AnalyseReporter.Builder().add("type", idCardType == 2 ? "手持" : (idCardType == 1 ? "身份证" : "not found"))
                            .add("bizID", OcrParams.getBizId()).add("needHold", OcrParams.getNeedHold()).build());
                    AnalyseReporter.logEvent("b_fwy8rxct", "身份识别成功", new AnalyseReporter.Builder().add("item", OcrParams.getBizId()).add("method", getPickMethod()).build(),
                            AnalyseReporter.EventType.VIEW, -1);
                    AnalyseReporter.logEvent("b_owzg355y", "身份验证成功", new AnalyseReporter.Builder().add("item", OcrParams.getBizId()).add("method", getPickMethod()).build(),
                            AnalyseReporter.EventType.VIEW, -1);
                    CatAnalytics.reportCommand("paybiz_verified_ocr", 200);
                    CatAnalytics.reportCommand("paybiz_verify_recognise_ocr", 200);
                    // When needHold is exactly "0", the flow returns to IdCardOcrDemoActivity with
                    // success; any other value, null included, goes on through openPeopleOcrDemo.
                    if ("0".equals(OcrParams.getNeedHold())) {
                        Intent intent = new Intent(OcrVerifyActivity.this, IdCardOcrDemoActivity.class);
                        intent.putExtra("result", "success");
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        openPeopleOcrDemo();
                    }

                } else {
                    AnalyseReporter.trackEvent("b_dlnalo4q", new AnalyseReporter.Builder().add("bizID", OcrParams.getBizId()).add("needHold", OcrParams.getNeedHold()).build());
                    showRecognizeFailDialog(null);
                }
            }
        }

        @Override
        public void onError(int requestCode, Exception ex) {
            if (requestCode == 56 || requestCode == 57) {
                dismissProgress();
                // A failure shows the dialog only while its own side is still marked uploading;
                // clearing both flags then keeps the pair's other failure from showing a second
                // dialog.
                if (requestCode == 56 ? frontUploading : backUploading) {
                    AnalyseReporter.logPageAction(getPageId(), "身份证上传失败", OcrParams.getBizId(), OcrParams.getNeedHold());
                    reportUploadError("paybiz_upload_ocr", ex);
                    showUploadErrorDialog(0, ex instanceof ApiException ? ex.getMessage() : null);
                    frontUploading = false;
                    backUploading = false;
                }
            }

            if (requestCode == 60) {
                AnalyseReporter.logPageAction(getPageId(), "手持照片上传失败", OcrParams.getBizId(), OcrParams.getNeedHold());
                reportUploadError("paybiz_upload_ocr", ex);
                dismissProgress();
                // Type 1 selects the photo wording. An ApiException's message replaces the default
                // text, while other exceptions fall back to it.
                showUploadErrorDialog(1, ex instanceof ApiException ? ex.getMessage() : null);
            }

            if (requestCode == 59) {
                // Failures that are not ApiExceptions get code 0, which takes the else branch
                // below.
                int failurecode = ex instanceof ApiException ? ((ApiException) ex).getCode() : 0;
                // These two codes are still reported as a successful recognition step, while the
                // verification counter below records a failure for every code.
                if (failurecode == 160701 || failurecode == 160702) {
                    AnalyseReporter.logEvent("b_fwy8rxct", "身份识别成功", new AnalyseReporter.Builder().add("item", OcrParams.getBizId()).add("method", getPickMethod()).build(),
                            AnalyseReporter.EventType.VIEW, -1);
                    CatAnalytics.reportCommand("paybiz_verify_recognise_ocr", 200);
                } else {
                    reportUploadError("paybiz_verify_recognise_ocr", ex);
                }
                AnalyseReporter.trackEvent("b_dlnalo4q", new AnalyseReporter.Builder().add("code", failurecode).add("message", ex.getMessage()).add("bizID", OcrParams.getBizId()).add("needHold", OcrParams.getNeedHold()).build());
                reportUploadError("paybiz_verified_ocr", ex);
                dismissProgress();
                // The exception's message is shown as it is; when it is empty, the dialog uses its
                // default text.
                showRecognizeFailDialog(ex.getMessage());
            }
        }

        @Override
        public void onStart2(int what) {

        }

        @Override
        public void onFinish(int what) {

        }
    };

    /**
     * 调用ocr的接口，识别身份证
     */
    private void authenticate2(String[] imageUrls) {
        // The loader is cancelable. The request uses code 59 and sends imageUrls[0] first and
        // imageUrls[1] second.
        showProgress(true, R.drawable.paybase__ocr_authentication_loading, "身份证验证中");
        IdCardOcrRequestService service = PayApiClient.getInstance().create(IdCardOcrRequestService.class, uploadCallback, 59);
        service.authenticate(imageUrls[0], imageUrls[1], buildRequestParams());
    }

    /**
     * 打开 PeopleOcrDemoActivity
     */
    private void openPeopleOcrDemo() {
        PeopleOcrDemoActivity.launch(this);
    }

    /**
     * 显示上传失败对话框
     */
    private void showUploadErrorDialog(int type, String message) {
        // Type 0 selects the ID-card wording and any other value the photo wording; a non-empty
        // message from the server wins over both.
        String finalMessage;
        if (TextUtils.isEmpty(message)) {
            if (type == 0) finalMessage = "由于网络原因，您的身份证上传失败，请重试";
            else finalMessage = "由于网络原因，您的照片上传失败，请重试";
        } else {
            finalMessage = message;
        }
        // Cancel only dismisses the dialog, while retry goes through retryUpload and restarts from
        // compression.
        new DialogFactory.Builder(this)
                .setMessage(finalMessage)
                .setLeftButton("取消", OcrVerifyActivity::dismissDialog)
                .setRightButton("重试", this::retryUpload)
                .setRightButtonColor(CustomColorHelper.getPrimaryColor())
                .build().show();
    }

    static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }

    /**
     * Resubmits the stored paths with the stored type and source, so every photo is compressed and
     * uploaded again, starting with an empty imageUrls.
     */
    final void retryUpload(Dialog dialog) {
        dialog.dismiss();
        submitImages(imagePaths, idCardType, pickSource);
    }

    /**
     * 识别失败的对话框
     */
    private void showRecognizeFailDialog(String msg) {
        String finalMessage;
        if (TextUtils.isEmpty(msg)) finalMessage = "无法识别您的身份证，请重新上传";
        else finalMessage = msg;

        // Album picks (10) get a button that only closes the dialog; otherwise the button reopens
        // IdCardOcrDemoActivity and finishes this screen.
        if (pickSource == 10) {
            new DialogFactory.Builder(this)
                    .setMessage(finalMessage)
                    .setLeftButton("重新上传", OcrVerifyActivity::dismissDialogQuietly)
                    .setLeftButtonColor(CustomColorHelper.getPrimaryColor())
                    .build().show();
        } else {
            new DialogFactory.Builder(this)
                    .setMessage(finalMessage)
                    .setLeftButton("重新拍摄", this::dismissAndOpenResult)
                    .setLeftButtonColor(CustomColorHelper.getPrimaryColor())
                    .build().show();
        }
    }

    private static void dismissDialogQuietly(Dialog dialog) {
        dialog.dismiss();
    }

    private void dismissAndOpenResult(Dialog dialog) {
        dialog.dismiss();
        // Relaunches with the current OcrParams values, and finish() then removes this activity
        // from the stack.
        IdCardOcrDemoActivity.launch(this, OcrParams.getBizId(), OcrParams.getNeedHold(), OcrParams.getCustomerId());
        finish();
    }

    /**
     * A fresh map is built for each request. bizId is always put, even when null, while customerId
     * is added only when it is non-empty.
     */
    private HashMap<String, String> buildRequestParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("bizId", OcrParams.getBizId());
        String customerId = OcrParams.getCustomerId();
        if (!TextUtils.isEmpty(customerId))
            params.put("customerId", customerId);

        return params;
    }

    private String getPickMethod() {
        // 10 表示从相册选取
        if (pickSource == 10) {
            return "album";
        } else {
            return "shoot";
        }
    }

    private void showProgress(boolean cancelable, int resId, String info) {
        // No dialog is shown once the activity is finishing or destroyed.
        if (isFinishing() || destroyed)
            return;
        // A dialog that is already showing is kept, so a later call changes neither its icon nor
        // its text.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new LoadingDialog(this, resId,
                    TextUtils.isEmpty(info) ? getString(R.string.paybase__progress_dialog_text_1) : info);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(cancelable);
            progressDialog.show();
        }
    }

    public void dismissProgress() {
        if (isFinishing() || destroyed) return;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            // Nulling the reference lets the next showProgress build a new dialog with its own
            // icon and text.
            progressDialog = null;
        }
    }

    private void reportUploadError(String catTag, Exception ex) {
        // Failures that are not ApiExceptions are reported as -9753, the same code used above for
        // local file errors.
        int code = ex instanceof ApiException ? ((ApiException) ex).getCode() : -9753;
        CatAnalytics.reportCommand(catTag, code);
    }
}
