/*
 * Tracks, in a private SharedPreferences file, the app version code at which JS data and group
 * data were last saved. Callers can then tell whether the installed app is newer than that save.
 * Each has/save pair uses its own key, so the two are tracked independently. A has-method keeps
 * returning true until its save-method records the current version code. The version code comes
 * from the PackageManager, and 0 is used when that lookup fails.
 */
package com.dianping.picassocache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

class PicassoCacheVersions {
    private static final String PICSSO_CACHE_SP = "PICASSO_CACHE_SP";
    private static final String PICSSO_CACHE_SP_KEY_LAST_JS_VERSION = "LAST_SYNC_JS_VERSION";
    private static final String PICSSO_CACHE_SP_KEY_LAST_GROUP_VERSION = "LAST_SYNC_GROUP_VERSION";

    public static boolean hasNewJsVersion(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PICSSO_CACHE_SP, Context.MODE_PRIVATE);
        // The default of 0 applies before any save, so any positive version code reports a new
        // version.
        int lastJsVersion = sp.getInt(PICSSO_CACHE_SP_KEY_LAST_JS_VERSION, 0);
        return getVersionCode(ctx) > lastJsVersion;
    }

    public static void saveJsVersion(Context ctx) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences(PICSSO_CACHE_SP, Context.MODE_PRIVATE).edit();
        sp.putInt(PICSSO_CACHE_SP_KEY_LAST_JS_VERSION, getVersionCode(ctx));
        // apply() writes to disk asynchronously, but a read through SharedPreferences right after
        // sees the new value.
        sp.apply();
    }

    public static boolean hasNewGroupVersion(Context ctx) {
        SharedPreferences sp = ctx.getSharedPreferences(PICSSO_CACHE_SP, Context.MODE_PRIVATE);
        int lastGroupVersion = sp.getInt(PICSSO_CACHE_SP_KEY_LAST_GROUP_VERSION, 0);
        return getVersionCode(ctx) > lastGroupVersion;
    }

    public static void saveGroupVersion(Context ctx) {
        SharedPreferences.Editor sp = ctx.getSharedPreferences(PICSSO_CACHE_SP, Context.MODE_PRIVATE).edit();
        sp.putInt(PICSSO_CACHE_SP_KEY_LAST_GROUP_VERSION, getVersionCode(ctx));
        sp.apply();
    }

    /**
     * When the package lookup fails this returns 0, so both has-methods return false because 0 is
     * never greater than a stored or default 0.
     */
    public static int getVersionCode(Context context) {
        PackageInfo packageInfo = getPackageInfo2(context);
        return packageInfo == null ? 0 : packageInfo.versionCode;
    }

    private static PackageInfo getPackageInfo2(Context context) {
        PackageInfo packageInfo = null;
        try {
            String packageName = context.getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            // The exception is only printed, and null falls through to the caller.
            e.printStackTrace();
        }

        return packageInfo;
    }
}
