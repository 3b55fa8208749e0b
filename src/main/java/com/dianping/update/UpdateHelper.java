/*
 * Builds, but does not show, the dialog for how an update download ended, chosen by the
 * UpdateChoice passed in. A COMPLETE choice gets a two-button dialog whose install button passes
 * the activity to the shared UpdateManager's install. Every other choice gets the one-button
 * cancelled dialog.
 */
package com.dianping.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.dianping.update.a.UpdateManager;
import com.dianping.update.b.UpdateListener.UpdateChoice;

/**
 * The dialogs of a download's outcome: COMPLETE offers to install the downloaded package,
 * CANCEL tells that the download was stopped.
 */
public class UpdateHelper {
    public static Dialog createDialog(final Activity activity, UpdateChoice choice) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Only COMPLETE is tested, so any other value, null included, gets the cancelled dialog.
        if (choice == UpdateChoice.COMPLETE) {
            builder.setTitle("新版本已下载完成").setMessage("是否现在安装？")
                    .setPositiveButton("安装", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Runs on click, after createDialog has returned, which is why the
                            // activity parameter is declared final for capture here.
                            UpdateManager.getInstance().install(activity);
                        }
                    })
                    .setNegativeButton("稍后", null);
        } else {
            // A null listener makes the button only dismiss the dialog, as the 稍后 button above
            // does.
            builder.setTitle("下载已取消").setPositiveButton("知道了", null);
        }
        return builder.create();
    }
}
