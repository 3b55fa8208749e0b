/*
 * Supplies the Class object that an implementation is bound to, through one accessor.
 */
package com.meituan.crashreporter;

/**
 * 提供绑定的类
 */
public interface ClassProvider {

    Class getTargetClass();
}
