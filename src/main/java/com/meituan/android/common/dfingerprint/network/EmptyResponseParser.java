package com.meituan.android.common.dfingerprint.network;

import c.ac;
import c.e_2;

import java.io.IOException;

/**
 * Empty response parser: accepts any non-null response and ignores errors.
 */
public class EmptyResponseParser implements IResponseParser {
    private final String TAG = "mtdfp";

    @Override
    public boolean onResponse(ac response) {
        // Success means only that a response arrived; its content is not checked.
        if (response == null) return false;
        response.b();
        return true;
    }

    @Override
    public boolean onError(e_2 call, IOException e) {
        // Errors always count as unhandled.
        return false;
    }
}
