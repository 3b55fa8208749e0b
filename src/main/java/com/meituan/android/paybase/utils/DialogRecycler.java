/*
 * Recycles the Message objects an Android Dialog holds for its cancel, dismiss and show callbacks
 * by reading private fields of android.app.Dialog through reflection. recycleDialog ignores null
 * input and API levels 21 to 25. Otherwise it passes each field to recycleMessageField, which
 * makes the field accessible and recycles its value if that value is a Message. Failures go to
 * AnalyseReporter instead of being thrown.
 */
package com.meituan.android.paybase.utils;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Message;

import com.meituan.android.paybase.common.analyse.AnalyseReporter;

import java.lang.reflect.Field;

public final class DialogRecycler {

    /**
     * 回收 Dialog 持有的 Message，仅在 5.0 以下或 8.0 及以上版本执行
     */
    public static void recycleDialog(DialogInterface dialogInterface) {
        if (dialogInterface == null) {
            return;
        }

        // Returns early for API 21 through 25 inclusive. For example, API 19 and API 26 go on to
        // recycle, while API 23 returns here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        try {
            // Each getDeclaredField runs before its call, so a missing field jumps to the outer
            // catch and the fields after it are not tried.
            recycleMessageField(Dialog.class.getDeclaredField("mCancelMessage"), dialogInterface);
            recycleMessageField(Dialog.class.getDeclaredField("mDismissMessage"), dialogInterface);
            recycleMessageField(Dialog.class.getDeclaredField("mShowMessage"), dialogInterface);
        } catch (Throwable e) {
            AnalyseReporter.trackEvent("b_an74lgy8", new AnalyseReporter.Builder()
                    .add("scene", "DialogUtil_recycleDialog")
                    .add("message", e.getMessage())
                    .build());
        }
    }

    private static void recycleMessageField(Field field, DialogInterface dialogInterface) {
        try {
            field.setAccessible(true);
            Object mCancelMessageObject = field.get(dialogInterface);
            // instanceof also rejects a null field value, so a callback that was never set is left
            // alone.
            if (mCancelMessageObject instanceof Message) {
                ((Message) mCancelMessageObject).recycle();
            }
        } catch (Throwable e) {
            AnalyseReporter.trackEvent("b_an74lgy8", new AnalyseReporter.Builder()
                    .add("scene", "DialogUtil_recycle")
                    .add("message", e.getMessage())
                    .build());
        }
    }

    private DialogRecycler() {
        //no instance
    }
}
