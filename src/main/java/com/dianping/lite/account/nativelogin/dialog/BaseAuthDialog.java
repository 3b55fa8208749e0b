/*
 * Base dialog fragment for auth popups that the user cannot close by tapping outside or pressing
 * back. A subclass sets its layout with setLayoutId before the view is built. onCreateView then
 * inflates that layout and runs initViews, bindData and bindListeners in that order, so each hook
 * can use contentView and the views found by the one before it.
 */
package com.dianping.lite.account.nativelogin.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.lite.R;

public class BaseAuthDialog extends DialogFragment implements DialogInterface.OnKeyListener {

    private int layoutId;
    protected Dialog dialog;
    protected View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.dialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turning off cancel and outside taps, and sending key events to onKey, means the dialog
        // closes only when code calls dismiss.
        dialog = getDialog();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(this);
        // layoutId must already be set, as subclasses do in onCreate. attachToRoot is false so the
        // dialog attaches the view itself.
        contentView = inflater.inflate(layoutId, container, false);
        initViews();
        bindData();
        bindListeners();
        return contentView;
    }

    public void setLayoutId(int id) {
        layoutId = id;
    }

    protected void initViews() {
    }

    protected void bindData() {
    }

    protected void bindListeners() {
    }

    // 拦截返回键，弹窗不能通过返回键关闭
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Returning true consumes the back key. Every other key returns false and gets default
        // handling.
        return keyCode == KeyEvent.KEYCODE_BACK;
    }
}
