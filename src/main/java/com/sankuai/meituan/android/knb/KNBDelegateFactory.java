package com.sankuai.meituan.android.knb;

/**
 * Makes the delegate a web screen forwards to; type 0, the only one, is the plain web view.
 */
public class KNBDelegateFactory {
    public static KNBWebViewDelegate create(int type) {
        return new KNBWebViewDelegate();
    }
}
