package com.meituan.android.common.dfingerprint.network;

import okhttp3.Response;
import okhttp3.Call;

import java.io.IOException;

/**
 * Handles the outcome of a report request: either the response or the I/O error.
 */
public interface IResponseParser {
    /**
     * Returns true only when the response was accepted as a success.
     */
    boolean onResponse(Response response);

    boolean onError(Call call, IOException e);
}
