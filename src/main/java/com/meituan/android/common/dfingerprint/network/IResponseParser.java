package com.meituan.android.common.dfingerprint.network;

import c.ac;
import c.e_2;

import java.io.IOException;

/**
 * Handles the outcome of a report request: either the response or the I/O error.
 */
public interface IResponseParser {
    /**
     * Returns true only when the response was accepted as a success.
     */
    boolean onResponse(ac response);

    boolean onError(e_2 call, IOException e);
}
