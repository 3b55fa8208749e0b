package com.meituan.mmp.lib;

/**
 * The name the cover view and camera APIs give the page manager.
 */
public interface PageHost extends PageManager {
}
