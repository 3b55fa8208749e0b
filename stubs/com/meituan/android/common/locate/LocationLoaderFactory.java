/*
 * Stand-in for the locate SDK (an outside library that no registry serves).
 */
package com.meituan.android.common.locate;

import android.content.Context;
import android.support.v4.content.Loader;

import com.meituan.android.common.locate.loader.LoadConfig;

public interface LocationLoaderFactory {
    enum LoadStrategy {
        newest, instant
    }

    Loader<MtLocation> createMtLocationLoader(Context context, LoadStrategy strategy, LoadConfig config);
}
