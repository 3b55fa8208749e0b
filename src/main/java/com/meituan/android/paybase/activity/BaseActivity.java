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

    /** The screen's title bar, where the theme gives it one: a() sets its title, c() hides it. */
    public static class TitleBar {
        private final ActionBar actionBar;

        TitleBar(ActionBar actionBar) {
            this.actionBar = actionBar;
        }

        public void a(CharSequence title) {
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        public void a(int title) {
            if (actionBar != null) {
                actionBar.setTitle(title);
            }
        }

        public void c() {
            if (actionBar != null) {
                actionBar.hide();
            }
        }
    }
}
