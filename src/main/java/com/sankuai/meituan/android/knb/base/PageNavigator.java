/*
 * A pass-through activity that re-launches its own intent at the routed target and finishes itself
 * when such a redirect happened.
 */
package com.sankuai.meituan.android.knb.base;

import android.app.Activity;
import android.os.Bundle;

public class PageNavigator extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (RoutedIntent.launchIfRedirected(getApplicationContext(), getIntent())) {
            finish();
        }
    }

}
