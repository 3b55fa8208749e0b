/*
 * Stand-in for the locate SDK (an outside library that no registry serves). The HTTP clients and
 * the key it is given are for its location servers, which this stand-in does without.
 */
package com.meituan.android.common.locate;

import android.content.Context;

public class MasterLocatorFactoryImpl {
    public MasterLocator createMasterLocator(Context context, Object httpClient, Object callFactory, String authKey) {
        return new MasterLocator(context);
    }
}
