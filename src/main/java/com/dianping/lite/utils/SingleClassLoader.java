/*
 * A ClassLoader that returns one given Class object for its exact name and sends every other name
 * through the normal ClassLoader.loadClass path.
 */
package com.dianping.lite.utils;

@SuppressWarnings("rawtypes")
public class SingleClassLoader extends ClassLoader {
    private final Class targetClass;
    private final String targetName;

    public SingleClassLoader(Class clazz) {
        this.targetClass = clazz;
        this.targetName = clazz.getName();
    }

    @Override
    public Class<?> loadClass(String name) throws ClassNotFoundException {
        // Matching is exact string equality with Class.getName(), so a nested class must be asked
        // for as "Outer$Inner".
        return targetName.equals(name) ? targetClass : super.loadClass(name);
    }
}
