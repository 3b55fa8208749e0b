/*
 * Forwards each item tap from an action sheet dialog to the demo activity's handleSpecialAction,
 * passing the tapped index and item unchanged.
 */
package com.meituan.android.paybase.idcard;

import com.meituan.android.paybase.widgets.actionsheetdialog.ActionItem;
import com.meituan.android.paybase.widgets.actionsheetdialog.ActionSheetDialog;

final class ActionItemClickListener implements ActionSheetDialog.OnItemClickListener {
    private final IdCardOcrDemoActivity activity;

    private ActionItemClickListener(IdCardOcrDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * Each call builds a new listener bound to the given activity; the private constructor makes
     * this factory the only way to get one.
     */
    public static ActionSheetDialog.OnItemClickListener create(IdCardOcrDemoActivity activity) {
        return new ActionItemClickListener(activity);
    }

    @Override
    public void onItemClick(int i, ActionItem actionItem) {
        activity.handleSpecialAction(i, actionItem);
    }
}
