/*
 * Looks up SearchManager's searchable info and an object's hint id through reflection, so callers
 * need no compile-time access to those methods. Each reflected Method is cached in a static field
 * on first use and reused by later calls. getSearchableInfo tries the one-argument
 * getSearchableInfo first and falls back to a two-argument form; if both fail it returns null.
 * getHintId returns 0 for a null object or on any reflection error.
 */
package com.dianping.lite.utils;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Parcelable;

import java.lang.reflect.Method;
import java.util.HashMap;

public class SearchUtils {

    /**
     * Set lazily by getSearchableInfo and stays null until the one-argument lookup succeeds.
     */
    private static Method searchableInfoMethod;
    private static Method searchableInfoWithBoolMethod;
    private static HashMap<String, Method> methodCache = new HashMap<>();
    /**
     * Resolved from the class of the first non-null object passed to getHintId, then reused for
     * every later call whatever the argument's class.
     */
    private static Method hintIdMethod;

    /**
     * 获取SearchableInfo
     *
     * @param context       上下文
     * @param componentName ComponentName
     * @return SearchableInfo
     */
    public static Parcelable getSearchableInfo(Context context, ComponentName componentName) {
        SearchManager searchManager = (SearchManager) context.getSystemService(Context.SEARCH_SERVICE);

        try {
            if (searchableInfoMethod == null) {
                searchableInfoMethod = SearchManager.class.getMethod("getSearchableInfo", ComponentName.class);
            }
            // Any exception here, including NoSuchMethodException from the lookup, is printed and
            // control moves on to the two-argument attempt below.
            return (Parcelable) searchableInfoMethod.invoke(searchManager, componentName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (searchableInfoWithBoolMethod == null) {
                searchableInfoWithBoolMethod = SearchManager.class.getMethod("getSearchableInfo", ComponentName.class, boolean.class);
            }
            // The extra boolean argument is always passed as false.
            return (Parcelable) searchableInfoWithBoolMethod.invoke(searchManager, componentName, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static int getHintId(Object o) {
        if (o == null) {
            return 0;
        }
        try {
            if (hintIdMethod == null) {
                hintIdMethod = o.getClass().getMethod("getHintId");
            }
            // Unboxing a null result throws NullPointerException, which the catch below turns into
            // a return of 0.
            return (Integer) hintIdMethod.invoke(o);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
}
