package com.meituan.android.paybase.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The payment library's screen base: g() gives its title bar.
 */
public class BaseActivity extends AppCompatActivity {

    public TitleBar g() {
        return new TitleBar(getSupportActionBar());
    }

    /** The screen's title bar, where the theme gives it one; c() hides it. */
    public static class TitleBar {
        private final ActionBar actionBar;

        TitleBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void c() {
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
}
