/*
 * Looks up a platform class by reflection and asks whether one feature is supported; returns false
 * whenever the class or method is absent or the call fails.
 */
package com.meituan.mmp.lib.util;

import java.lang.reflect.Method;

public class FtFeatureUtils {
    public static boolean isFtFeatureSupported() {
        try {
            final Class<?> ftFeatureClass = Class.forName("android.util.FtFeature");
            final Method method = ftFeatureClass.getDeclaredMethod("isFeatureSupport", int.class);
            return (boolean) method.invoke(ftFeatureClass, 0x20);
        } catch (Exception e) {
            return false;
        }
    }
}
