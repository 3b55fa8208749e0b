package com.sankuai.meituan.android.knb;

/**
 * Makes the web container's delegate for a screen that embeds it; type 0 is the plain web view.
 */
public class KNBWebContainerFactory {
    public static KNBWebContainer create(int type) {
        return new KNBWebContainer(KNBDelegateFactory.create(type));
    }
}
