/*
 * Forwards view clicks to the demo activity's onStartCaptureClicked, passing the clicked view
 * along.
 */
package com.meituan.android.paybase.idcard;

import android.view.View;

final class OcrClickListener implements View.OnClickListener {
    private final IdCardOcrDemoActivity activity;

    private OcrClickListener(IdCardOcrDemoActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns a new listener per call, each bound to the given activity.
     */
    public static View.OnClickListener create(IdCardOcrDemoActivity activity) {
        return new OcrClickListener(activity);
    }

    @Override
    public void onClick(View view) {
        activity.onStartCaptureClicked(view);
    }
}
