/*
 * Checks under Robolectric that an info-error dialog, shown with two buttons and their click
 * listeners, is no longer in the fragment manager after its activity is recreated. The test looks
 * it up by its "info" tag before and after the recreation.
 */
package com.meituan.android.yoda.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InfoErrorDialogFragmentTest {

    @Test
    public void aDialogThatLostItsButtonsOnRecreationCloses() {
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
        InfoErrorDialogFragment.newInstance("获取验证信息错误，请点击重试刷新", "取消", v -> { }, "重试", v -> { })
                .show(screen.get().getSupportFragmentManager(), "info");
        // Idling the main looper lets the pending show transaction commit, so the tag lookup can
        // find the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(screen.get().getSupportFragmentManager().findFragmentByTag("info"));
        screen.recreate();
        // The recreated activity restores its fragments during the idle, so the lookup runs only
        // after that has happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("info"));
    }
}
