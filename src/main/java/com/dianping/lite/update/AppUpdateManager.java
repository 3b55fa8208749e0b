/*
 * Drives the in-app update prompt. init hands a download listener to the update library's manager
 * and runs an update check on an IO thread. When the check ends on the main thread with a usable
 * version, an update dialog is shown. showUpdateDialog, also used for manual checks, reads the
 * manager's stored update info, picks a dialog type from download state, network and update flags,
 * and builds the dialog with createDialog. Download status changes go through downloadListener
 * into handleState, which shows a shared progress or failure dialog. The listener-driven dialogs
 * use the context stored by init.
 */
package com.dianping.lite.update;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.download.ImageDownloader;
import com.dianping.update.a.DownloadType;
import com.dianping.update.b.UpdateListener;
import com.dianping.update.c.UpdateInfo;
import com.dianping.lite.R;
import com.dianping.lite.data.UpdateConfig;
import com.dianping.lite.utils.UpdateChecker;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.util.DisplayUtils;
import com.dianping.util.NetworkUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AppUpdateManager {

    /**
     * INSTANCE is created on the first getInstance call, during class initialization, which the
     * JVM runs only once even under concurrent access.
     */
    private static class SingletonHolder {
        private static AppUpdateManager INSTANCE = new AppUpdateManager();

    }

    private AppUpdateManager(){
    }

    public static AppUpdateManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Calling init again resets isProgressShown, so the progress dialog can appear once more, and
     * starts another check.
     */
    public void init(Context context) {
        this.context = context;
        isProgressShown = false;
        //subscribe the download progress event
        com.dianping.update.a.UpdateManager.getInstance().setUpdateInfo(downloadListener);
        //check for update info asynchronously
        UpdateSubscriber mUpdateSubscriber = new UpdateSubscriber();
        // subscribeOn runs fetch on an IO thread, while observeOn delivers onNext on the main
        // thread, where dialogs may be shown.
        Observable.create(new Observable.OnSubscribe<UpdateConfig>() {
            @Override
            public void call(Subscriber<? super UpdateConfig> g) {
                UpdateChecker.getInstance().fetch(true, g);
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(mUpdateSubscriber);
    }

    //dialog type
    public static int TYPE_NONE = -1;                // unknown type
    /**
     * Type codes are compared only by equality, so they just need to differ from each other and
     * from TYPE_NONE; the fields are not final, so reassigning one changes every comparison.
     */
    public static int TYPE_OPTIONAL = 242;           // optional type
    public static int TYPE_INSTALL_READY = 243;      // ready to install type
    public static int TYPE_MANDATORY = 244;          // mandatory type
    public static int TYPE_SILENT_WIFI = 252;

    private Dialog progressDialog;
    private Dialog failDialog;
    /**
     * Set back to false only in init, so the progress dialog is shown at most once per init call.
     */
    private boolean isProgressShown = false;
    private Context context;


    /**
     * The delivered config is not read; only the update info held by the library's manager
     * afterwards is used, and a failed check shows nothing.
     */
    class UpdateSubscriber extends Subscriber<UpdateConfig> {

        protected UpdateSubscriber() {}

        @Override
        public void onNext(UpdateConfig config) {
            if (com.dianping.update.a.UpdateManager.getInstance() == null) {
                return;
            }

            if (!hasVersionInfo()) {
                return;
            }

            // false marks the check as automatic, which lets decideDialogType skip a mandatory
            // update on networks other than Wi-Fi and 4G.
            showUpdateDialog(context, false);
        }

        @Override
        public void onError(Throwable throwable) {

        }

        @Override
        public void onCompleted() {

        }

    }

    public static void showUpdateDialog(Context context, boolean isManual) {

        // stop and return if there is no application version info available
        if (!hasVersionInfo()) {
            return;
        }

        // hasVersionInfo above ensures this info is non-null, which decideDialogType and
        // createDialog both dereference.
        int dialogType = decideDialogType(context, isManual, com.dianping.update.a.UpdateManager.getInstance().getUpdateInfo());

        // stop and return if dialog type is not decided
        if (dialogType == TYPE_NONE) {
            return;
        }

        Dialog d = createDialog(context, dialogType);

        // show dialog if dialog is created
        if (d != null) {
            d.show();
        }
    }

    /**
     * Returns null only for TYPE_NONE; an unknown code gets a dialog with the default title, the
     * version note and no image.
     */
    public static Dialog createDialog(final Context context, final int type) {

        if (TYPE_NONE == type) {
            return null;
        }

        // Dereferenced without a null check, so callers must make sure the manager holds update
        // info.
        final UpdateInfo version = com.dianping.update.a.UpdateManager.getInstance().getUpdateInfo();

        // basic dialog
        final Dialog dialog = new Dialog(context, R.style.updatedialog);

        // include update_dialog_layout views
        final UpdateDialogViews dialogViews = new UpdateDialogViews(context);
        dialog.setContentView(dialogViews.rootView);
        // Not cancelable, so neither back press nor outside taps close it; only the buttons wired
        // below do.
        dialog.setCancelable(false);

        // update information, which will be enriched when there is update information
        String title = "版本更新";
        String version_title = TextUtils.isEmpty(version.versionTitle) ? "" : version.versionTitle;
        String version_desc = TextUtils.isEmpty(version.versionNote) ? "" : version.versionNote;
        String image_url = version.versionImg;

        // is device automatically upgrading in Wi-Fi
        boolean wifiAutoDlAndInstall = isWifiAutoDownload(version);

        // fill in update info content in different update status
        if (TYPE_INSTALL_READY == type) {
            title = "等待安装";
            StringBuilder sb = new StringBuilder();
            // With no version note the text is only the short new-version label and the version
            // title is dropped; otherwise it is the note, a newline, the title and the install
            // question. Example: updateType 2 and an empty note give the label, a blank line and
            // the Wi-Fi note.
            sb.append(TextUtils.isEmpty(version_desc) ? "新版本" : (version_desc + "\n" + version_title + "已下载完成，是否现在安装"));
            if (wifiAutoDlAndInstall) {
                sb.append("\n\n");
                sb.append("Wi-Fi下已为您自动下载安装包");
            }
            version_desc = sb.toString();
            dialogViews.confirmButton.setText(wifiAutoDlAndInstall ? "一键安装" : "立即安装");
        } else if (TYPE_MANDATORY == type) {
            // Without a server label the button keeps its text from the layout.
            if (!TextUtils.isEmpty(version.updatePopButtonName)) {
                dialogViews.confirmButton.setText(version.updatePopButtonName);
            }
        } else if(TYPE_SILENT_WIFI == type) {
            // The version note is replaced, not extended: a forced update with its own text shows
            // that text, anything else a fixed low-version message, each followed by the version
            // title.
            if (version.forceUpdate && !TextUtils.isEmpty(version.forceUpdateDesc)) {
                version_desc = version.forceUpdateDesc + version_title;
            } else {
                version_desc = "您的版本过低，为了更好的功能和体验，请升级到最新版本" + version_title;
            }

        }

        // show the image in mandatory update or optional update
        if (!TextUtils.isEmpty(image_url) && (TYPE_MANDATORY == type || TYPE_OPTIONAL == type)) {
            // Only optional and mandatory dialogs with an image URL get the image, with a 20 dp
            // radius converted to pixels and a different panel background; an ImageDownloader is
            // initialized before the image is requested.
            dialogViews.imageView.setCornerRadius(DisplayUtils.dip2px(context, 20.0F), true, true, false, false);
            dialogViews.imageView.setVisibility(View.VISIBLE);
            dialogViews.panelView.setBackground(context.getResources().getDrawable(R.drawable.update_background_bottomround_border));
            new ImageDownloader(context).init();
            dialogViews.imageView.setImage(image_url);
        }

        // update title info
        if (!TextUtils.isEmpty(title)) {
            dialogViews.titleView.setRichText(title);
        }

        // update content
        if (!TextUtils.isEmpty(version_desc)) {
            // If the text is empty, as for an optional dialog without a version note, the layout's
            // own text stays.
            dialogViews.infoView.setRichText(version_desc);

        }

        // action for confirm button
        dialogViews.confirmButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View v) {
                // install the downloaded package if it's ready, otherwise start the download
                if (TYPE_INSTALL_READY == type) {
                    // Install is used only for TYPE_INSTALL_READY, which decideDialogType picks
                    // after a successful download; every other type starts a visible download of
                    // version.url.
                    com.dianping.update.a.UpdateManager.getInstance().install(context);
                } else {
                    String updateUrl = version.url;
                    com.dianping.update.a.UpdateManager.getInstance().startDownload(updateUrl, DownloadType.Visibility);
                }
                dialog.cancel();
            }
        });

        // action for close button
        if (TYPE_SILENT_WIFI != type) {
            // The silent Wi-Fi dialog gets no close listener and is not cancelable, so the confirm
            // button is its only way out.
            dialogViews.closeButton.setVisibility(View.VISIBLE);
            dialogViews.closeButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();

                }
            });
        }
        return dialog;
    }

    /**
     * Inflated without a parent and used by both createDialog and createProgressDialog, which hide
     * the parts they don't need.
     */
    private static class UpdateDialogViews {
        public View rootView;
        View panelView;
        DPNetworkImageView imageView;
        ImageView closeButton;
        BaseRichTextView titleView;
        BaseRichTextView infoView;
        Button confirmButton;
        View moreFunView;

        UpdateDialogViews(Context context){
            rootView = LayoutInflater.from(context).inflate(R.layout.update_dialog_layout, null);
            panelView = rootView.findViewById(R.id.update_panel);
            imageView = (DPNetworkImageView)rootView.findViewById(R.id.update_img);
            closeButton= (ImageView)rootView.findViewById(R.id.update_cross_icon);
            titleView = (BaseRichTextView)rootView.findViewById(R.id.update_title);
            infoView = (BaseRichTextView)rootView.findViewById(R.id.update_info);
            confirmButton= (Button)rootView.findViewById(R.id.update_btn);
            moreFunView = rootView.findViewById(R.id.more_fun);
        }
    }

    // decide the update type according to the update status of current version
    private static int decideDialogType(Context context, boolean isManual, UpdateInfo versionBean) {
        // Checks run in priority order: a downloaded package, then not up to date, then
        // forceUpdate, then updateType 0, else optional. Example: an automatic check with no
        // downloaded package, isUpToDate true, forceUpdate false and updateType 0 on a network
        // reported as neither WIFI nor 4G returns TYPE_NONE; the same manual check returns
        // TYPE_MANDATORY.
        boolean wifiAutoDlAndInstall = isPackageReady();
        boolean isCurrentVersionFast = !com.dianping.update.a.UpdateManager.getInstance().isUpToDate();

        if (wifiAutoDlAndInstall) {
            return TYPE_INSTALL_READY;
        }
        if (isCurrentVersionFast) {
            // Both the not-up-to-date and forceUpdate cases pick the silent Wi-Fi dialog on Wi-Fi
            // and the optional one on any other network.
            if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {
                return TYPE_SILENT_WIFI;
            }
            return TYPE_OPTIONAL;
        }

        if (versionBean.forceUpdate) {
            if ("WIFI".equals(NetworkUtils.getNetworkType(context))) {
                return TYPE_SILENT_WIFI;
            }
            return TYPE_OPTIONAL;
        }

        if (isMandatory(versionBean)) {
            if (isManual) {
                return TYPE_MANDATORY;
            } else {
                if ("WIFI".equals(NetworkUtils.getNetworkType(context)) || "4G".equals(NetworkUtils.getNetworkType(context))) {
                    return TYPE_MANDATORY;
                }
            }
            return TYPE_NONE;
        }
        return TYPE_OPTIONAL;
    }

    /**
     * The last check named a version to update to.
     */
    private static boolean hasVersionInfo() {
        com.dianping.update.c.UpdateInfo info = com.dianping.update.a.UpdateManager.getInstance().getUpdateInfo();
        return info != null && info.versionCode > 0;
    }

    /**
     * The downloaded package is ready when the last download of this update succeeded.
     */
    private static boolean isPackageReady() {
        com.dianping.update.c.UpdateState state = com.dianping.update.a.UpdateManager.getInstance().getProgressState();
        return state != null && state.getStatus() == UpdateListener.UpdateStatus.DOWNLOAD_SUCCESS;
    }

    /**
     * Update type 2 is downloaded silently on Wi-Fi (UpdateSettings.typeNames).
     */
    private static boolean isWifiAutoDownload(UpdateInfo version) {
        return version.updateType == 2;
    }

    /**
     * Update type 0 is the update the user is asked for (UpdateSettings.typeNames).
     */
    private static boolean isMandatory(UpdateInfo version) {
        return version.updateType == 0;
    }

    // download listener, update the dialog UI according to the current download progress
    private com.dianping.update.b.UpdateListener downloadListener = new com.dianping.update.b.UpdateListener() {

        @Override
        public void onUpdateStatusChanged(com.dianping.update.b.UpdateListener.UpdateStatus updateStatus, int errorCode) {
            // The status and error code passed in are ignored; the manager's current progress
            // state is read instead and handed on without a null check.
            com.dianping.update.c.UpdateState progressState = com.dianping.update.a.UpdateManager.getInstance().getProgressState();
            handleState(progressState);
        }
    };

    /**
     * Both dialogs are built once on first use and reused for every later status, so init must
     * have stored a context before the first download event.
     */
    private void handleState(com.dianping.update.c.UpdateState progressState) {

        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }

        if (failDialog == null) {
            failDialog = createFailDialog();
        }

        switch (progressState.getStatus()) {
            case DOWNLOADING:
                if (!isProgressShown) {
                    progressDialog.show();
                    isProgressShown = true;
                }
                break;

            // The failure dialog is shown on every failure event, not only the first.
            case DOWNLOAD_FAIL:
                failDialog.show();
                break;
            // Any other status, such as DOWNLOAD_SUCCESS, closes a shown progress dialog, but
            // isProgressShown stays true.
            default:
                if (isProgressShown) {
                    progressDialog.cancel();
                }
                break;

        }
    }

    /**
     * Not cancelable, so its close button, which also cancels the download, is the only way out.
     */
    private Dialog createFailDialog() {
        final Dialog dialog = new Dialog(context, R.style.updatedialog);

        FailDialogViews dialogViews = new FailDialogViews(context);

        dialog.setContentView(dialogViews.rootView);

        dialog.setCancelable(false);

        dialogViews.titleView.setText("抱歉，更新失败，你可以去应用市场更新");

        dialogViews.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
                com.dianping.update.a.UpdateManager.getInstance().cancelDownload();
            }
        });

        return dialog;
    }

    private static class FailDialogViews {
        public View rootView;
        ImageView closeButton;
        BaseRichTextView titleView;

        FailDialogViews(Context context){
            rootView = LayoutInflater.from(context).inflate(R.layout.fail_dialog_layout, null);
            closeButton= (ImageView)rootView.findViewById(R.id.update_cross_icon);
            titleView = (BaseRichTextView)rootView.findViewById(R.id.update_title);
        }
    }

    /**
     * Reuses the update layout with info text, image and extra view hidden. Closing cancels the
     * download, while the confirm button only dismisses the dialog and never calls cancelDownload.
     */
    private Dialog createProgressDialog() {
        final Dialog dialog = new Dialog(context, R.style.updatedialog);

        UpdateDialogViews dialogViews = new UpdateDialogViews(context);

        dialog.setContentView(dialogViews.rootView);

        dialog.setCancelable(false);

        dialogViews.infoView.setVisibility(View.GONE);
        dialogViews.titleView.setText("版本更新中");
        dialogViews.confirmButton.setText("在后台更新");
        dialogViews.imageView.setVisibility(View.GONE);
        dialogViews.moreFunView.setVisibility(View.GONE);

        dialogViews.closeButton.setVisibility(View.VISIBLE);

        dialogViews.closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                com.dianping.update.a.UpdateManager.getInstance().cancelDownload();
            }
        });

        dialogViews.confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        return dialog;
    }
}
