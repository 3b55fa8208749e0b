/*
 * Rewrites an intent so it targets the Activity class chosen by ActivityRouter. The result is
 * wrapped in this subclass, and resolve returns such intents unchanged, so they are never routed
 * twice. launchIfRedirected starts the rewritten intent only when routing produced a new one.
 */
package com.sankuai.meituan.android.knb.base;

import android.content.Context;
import android.content.Intent;

import com.sankuai.meituan.android.knb.KNBInitializer;

public class RoutedIntent extends Intent {

    private RoutedIntent(Intent intent) {
        super(intent);
    }

    /**
     * Initialises KNB with the context before routing. It hands back the original intent when the
     * router finds no target.
     */
    private static Intent redirect(Context context, Intent intent) {
        KNBInitializer.getInstance().init(context);
        // 按照URL找目标Activity
        Class<?> target = ActivityRouter.getInstance().findTargetClass(intent);
        if (target == null) {
            return intent;
        } else {
            Intent newIntent = new RoutedIntent(intent);
            // NEW_TASK is required because the caller may start this from a non-Activity context,
            // such as the application context PageNavigator passes.
            newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // An explicit component keeps its package and only its class is replaced; otherwise
            // the caller's package is used.
            if (newIntent.getComponent() != null) {
                String packageName = newIntent.getComponent().getPackageName();
                newIntent.setComponent(null);
                newIntent.setClassName(packageName, target.getName());
            } else {
                newIntent.setClassName(context.getPackageName(), target.getName());
            }
            return newIntent;
        }
    }

    public static Intent resolve(Context context, Intent intent) {
        if (intent instanceof RoutedIntent || intent == null) {
            return intent;
        }
        return redirect(context, intent);
    }

    public static final boolean launchIfRedirected(Context context, Intent intent) {
        Intent newIntent = resolve(context, intent);
        // Reference comparison: a different object means redirect built a new intent.
        if (intent != newIntent) {
            context.startActivity(newIntent);
            return true;
        }
        return false;
    }
}
