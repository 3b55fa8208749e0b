/*
 * Registers guideApp, which opens a URL inside one fixed installed package. When that package is
 * missing, it shows a dialog that points the user to the store listing instead.
 * isDianpingInstalled does the package scan, and createUpdateDialog builds the dialog from views
 * found by UpdateDialogHolder. The script gets success only when the launch did not throw. The
 * missing-package path reports failure at once, before the user acts on the dialog.
 */
package com.dianping.lite.api;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.imagemanager.download.ImageDownloader;
import com.dianping.lite.LiteApplication;
import com.dianping.lite.R;
import com.dianping.richtext.BaseRichTextView;
import com.dianping.update.a.UpdateManager;
import com.dianping.update.c.UpdateInfo;
import com.dianping.util.DisplayUtils;
import com.meituan.mmp.main.CustomApi;
import com.meituan.mmp.main.IApiCallback;
import com.meituan.mmp.main.MMPEnvHelper;

import java.util.List;

import org.json.JSONObject;

public class GuideAppJsApi implements JsApiModule {

    @Override
    public void register() {
        MMPEnvHelper.registerCustomApi("guideApp", null, new CustomApi() {
            @Override
            public void invoke(String method, JSONObject data, IApiCallback callback) {

                // optString yields an empty string when url is absent; the launch is still
                // attempted, and any exception turns into onFail.
                final String url = data.optString("url");

                if (isDianpingInstalled()) {
                    try {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse(url));
                        intent.setPackage("com.dianping.v1");
                        // setFlags replaces all other flags with NEW_TASK, which lets the launch
                        // start from a context that is not an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        callback.onSuccess(new JSONObject());
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback.onFail(new JSONObject());
                    }
                } else {
                    // The dialog is built on the API context and shown; failure is sent
                    // immediately, without waiting for the dialog.
                    createUpdateDialog(getContext()).show();
                    callback.onFail(new JSONObject());
                }
            }
        });
    }

    /**
     * Linear scan of installed packages that returns true at the first match and false when the
     * list is null or has no match.
     */
    private boolean isDianpingInstalled() {
        PackageManager packageManager = LiteApplication.instance().getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packageName = packageInfos.get(i).packageName;
                if ("com.dianping.v1".equals(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Static, so the dialog can be built without an instance. The image URL comes from
     * UpdateManager's update info, while the title and body text are fixed strings.
     */
    public static Dialog createUpdateDialog(final Context context) {

        UpdateInfo updateInfo = UpdateManager.getInstance().getUpdateInfo();
        Dialog dialog = new Dialog(context,
                R.style.updatedialog);
        final UpdateDialogHolder holder = new UpdateDialogHolder(context);
        dialog.setContentView(holder.root);
        // Not cancelable, so the back key does not dismiss it; the close icon, which calls
        // cancel(), is the way out.
        dialog.setCancelable(false);

        if (!TextUtils.isEmpty(updateInfo.versionNote)) {
            String versionNote = updateInfo.versionNote;
        }
        String versionImg = updateInfo.versionImg;
        if (!TextUtils.isEmpty(updateInfo.versionTitle)) {
            String versionTitle = updateInfo.versionTitle;
        }

        // Converts 20 dp to pixels for the screen density, for example 60 px at density 3.0, and
        // uses it as the image corner radius.
        int defalutmargin = DisplayUtils.dip2px(context, 20f);
        holder.image.setCornerRadius(defalutmargin, true, true, false, false);
        // The image is hidden before setImage, so the loaded picture stays invisible unless the
        // visibility is changed elsewhere.
        holder.image.setVisibility(View.GONE);
        holder.panel.setBackground(context.getResources().getDrawable(R.drawable.update_background_bottomround_border));
        ImageDownloader downloader = new ImageDownloader(context);
        downloader.init();

        holder.image.setImage(versionImg);
        holder.title.setRichText("极速版暂不支持该功能"  + "\n请下载大众点评完整版 " );
        holder.info.setRichText("修改版本后，还将解锁下列更多功能");

        holder.updateButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("ApplySharedPref")
            @Override
            public void onClick(View view) {

                try {
                    // Opens the store details page in a new task; if no app handles it, the
                    // exception is logged and the dialog stays open.
                    Uri uri = Uri.parse("market://details?id=com.dianping.v1");
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        holder.closeIcon.setVisibility(View.VISIBLE);
        holder.closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures the dialog as an effectively final local, so this listener closes the
                // same instance that is returned.
                dialog.cancel();
            }
        });

        return dialog;

    }

    /**
     * Inflates the dialog layout once and keeps references to its child views so
     * createUpdateDialog can fill them without repeated lookups.
     */
    private static class UpdateDialogHolder {
        public View root;
        DPNetworkImageView image;
        BaseRichTextView title;
        BaseRichTextView info;
        Button updateButton;
        View panel;
        ImageView closeIcon;
        View moreFun;

        UpdateDialogHolder(final Context context) {
            root = LayoutInflater.from(context).inflate(R.layout.update_dialog_layout, null);
            panel = root.findViewById(R.id.update_panel);
            image = (DPNetworkImageView) root.findViewById(R.id.update_img);
            closeIcon = (ImageView) root.findViewById(R.id.update_cross_icon);
            title = (BaseRichTextView) root.findViewById(R.id.update_title);
            info = (BaseRichTextView) root.findViewById(R.id.update_info);
            updateButton = (Button) root.findViewById(R.id.update_btn);
            moreFun = root.findViewById(R.id.more_fun);

        }
    }
}
