package com.meituan.android.paybase.widgets.actionsheetdialog;

/**
 * One choice of an action sheet: its title, an optional tip under it, and the action it stands for.
 */
public class ActionItem {
    private final String title;
    private final String tip;
    private final String specialAction;

    public ActionItem(String title, String tip, String specialAction) {
        this.title = title;
        this.tip = tip;
        this.specialAction = specialAction;
    }

    public String getTitle() {
        return tip == null ? title : title + "\n" + tip;
    }

    public String getSpecialAction() {
        return specialAction;
    }
}
