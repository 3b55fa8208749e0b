package com.meituan.android.paybase.activity;

import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The payment library's screen base: getTitleBar() gives its title bar.
 */
public class BaseActivity extends AppCompatActivity {

    public TitleBar getTitleBar() {
        return new TitleBar(getSupportActionBar());
    }

    /** The screen's title bar, where the theme gives it one. */
    public static class TitleBar {
        private final ActionBar actionBar;

        TitleBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void setTitle(CharSequence title) {
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        public void setTitle(int title) {
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        public void hide() {
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
}
