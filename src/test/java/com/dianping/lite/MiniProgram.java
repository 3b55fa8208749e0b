package com.dianping.lite;

import static com.dianping.lite.MainThread.run;
import static org.robolectric.Shadows.shadowOf;

import com.meituan.mmp.lib.HeraActivity;
import com.meituan.mmp.lib.page.Page;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The mini-program as the launcher opens it, and its pages' calls through the script bridge. */
public final class MiniProgram {
    private MiniProgram() {
    }

    public static HeraActivity open() throws InterruptedException {
        Robolectric.buildActivity(MainActivity.class).setup();
        HeraActivity hera = Robolectric.buildActivity(HeraActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        run(200);
        return hera;
    }

    public static HeraActivity.JsBridge bridge(Page page) {
        return (HeraActivity.JsBridge) shadowOf(page.getWebView()).getJavascriptInterface("HeraJSCore");
    }
}
