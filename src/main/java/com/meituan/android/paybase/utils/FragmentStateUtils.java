package com.meituan.android.paybase.utils;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;
import java.lang.reflect.Field;

/**
 * Keeps a screen's state across its recreation: the fields marked with FieldAnnotation, of a class
 * whose hierarchy is marked with TypeAnnotation, go into the saved bundle (Serializable and
 * Parcelable values) and come back from it.
 */
public final class FragmentStateUtils {
    private FragmentStateUtils() {
    }

    public static void saveState(Object target, Class<?> type, Bundle outState) {
        for (Field field : fields(type)) {
            try {
                Object value = field.get(target);
                String key = field.getDeclaringClass().getName() + "." + field.getName();
                if (value instanceof Parcelable) {
                    outState.putParcelable(key, (Parcelable) value);
                } else if (value instanceof Serializable) {
                    outState.putSerializable(key, (Serializable) value);
                }
            } catch (IllegalAccessException ignored) {
                // setAccessible made every marked field readable.
            }
        }
    }

    public static void restoreState(Object target, Class<?> type, Bundle savedState) {
        for (Field field : fields(type)) {
            String key = field.getDeclaringClass().getName() + "." + field.getName();
            if (savedState.containsKey(key)) {
                try {
                    field.set(target, savedState.get(key));
                } catch (IllegalAccessException | IllegalArgumentException ignored) {
                    // A value of another type than the field's is left out.
                }
            }
        }
    }

    private static java.util.List<Field> fields(Class<?> type) {
        java.util.List<Field> marked = new java.util.ArrayList<>();
        boolean typeMarked = false;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            typeMarked |= c.isAnnotationPresent(TypeAnnotation.class);
        }
        for (Class<?> c = type; typeMarked && c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(FieldAnnotation.class)) {
                    field.setAccessible(true);
                    marked.add(field);
                }
            }
        }
        return marked;
    }
}
