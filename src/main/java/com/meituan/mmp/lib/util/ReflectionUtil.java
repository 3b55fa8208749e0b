/*
 * Looks up a method declared directly on clazz and invokes it on instance, printing the stack
 * trace and returning null if lookup or invocation fails.
 */
package com.meituan.mmp.lib.util;

import java.lang.reflect.Method;

public final class ReflectionUtil {
    public static <T> T invokeMethod(Class clazz, String methodName, Object instance, Class<?>[] parameterTypes, Object[] args) {
        if (instance == null) {
            throw new IllegalArgumentException("instance cannot be null");
        }
        Method method = null;
        if (clazz != null) {
            try {
                method = clazz.getDeclaredMethod(methodName, parameterTypes);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (method != null) {
            try {
                method.setAccessible(true);
                // Unchecked cast: a wrong T fails with ClassCastException at the caller's
                // assignment, not here; void methods yield null.
                return (T) method.invoke(instance, args);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
