/*
 * Parser that counts any non-null response as handled whatever its status code, and returns false
 * for every transport error without acting on it.
 */
package com.meituan.android.common.dfingerprint.network;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;

/**
 * Empty response parser: accepts any non-null response and ignores errors.
 */
public class EmptyResponseParser implements IResponseParser {
    private final String TAG = "mtdfp";

    @Override
    public boolean onResponse(Response response) {
        if (response == null) return false;
        response.code();
        return true;
    }

    @Override
    public boolean onError(Call call, IOException e) {
        return false;
    }
}
