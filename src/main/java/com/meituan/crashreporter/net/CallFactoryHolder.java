/*
 * Hands out the call factory for HTTP requests: overrideFactory wins when set, otherwise one
 * shared factory is created on first use and reused.
 */
package com.meituan.crashreporter.net;

import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class CallFactoryHolder {

    private static volatile RawCall.Factory sharedFactory;
    private static RawCall.Factory overrideFactory;

    public static RawCall.Factory getCallFactory() {
        if (overrideFactory != null) {
            return overrideFactory;
        } else if (sharedFactory == null) {
            synchronized (CallFactoryHolder.class) {
                // The second check under the lock, together with the volatile field, keeps racing
                // threads from building two factories.
                if (sharedFactory == null) {
                    sharedFactory = UrlConnectionCallFactory.create(30 * 1000, 30 * 1000);
                }
            }
        }
        return sharedFactory;
    }

}
