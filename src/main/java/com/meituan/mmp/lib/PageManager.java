package com.meituan.mmp.lib;

import com.meituan.mmp.lib.page.Page;

/**
 * Finds a page by its view id.
 */
public interface PageManager {
    Page getPage(int viewId);
}
