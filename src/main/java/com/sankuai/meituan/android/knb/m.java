package com.sankuai.meituan.android.knb;

/**
 * Makes the web container's delegate for a screen that embeds it; type 0 is the plain web view.
 */
public class m {
    public static n a(int type) {
        return new n(KNBDelegateFactory.create(type));
    }
}
