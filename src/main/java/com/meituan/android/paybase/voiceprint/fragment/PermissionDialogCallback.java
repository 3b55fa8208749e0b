/*
 * Turns a dialog's dismiss event into a call on the voice-record fragment. The factory captures
 * the fragment and a request code, and dismissing the dialog hands that code and the dismissed
 * dialog to the fragment's openAppSettings.
 */
package com.meituan.android.paybase.voiceprint.fragment;

import android.app.Dialog;

import com.meituan.android.paybase.dialog.DialogListeners;

final class PermissionDialogCallback implements DialogListeners.DialogDismissListener {
    private final VoiceRecordBaseFragment fragment;
    /**
     * Stored unchanged and passed back to openAppSettings on dismiss.
     */
    private final int requestCode;

    private PermissionDialogCallback(VoiceRecordBaseFragment voiceRecordBaseFragment, int i) {
        this.fragment = voiceRecordBaseFragment;
        this.requestCode = i;
    }

    public static DialogListeners.DialogDismissListener create(VoiceRecordBaseFragment voiceRecordBaseFragment, int i) {
        return new PermissionDialogCallback(voiceRecordBaseFragment, i);
    }

    @Override // com.meituan.android.paybase.dialog.DialogListeners.DialogDismissListener
    public void onDismiss(Dialog dialog) {
        this.fragment.openAppSettings(this.requestCode, dialog);
    }
}
