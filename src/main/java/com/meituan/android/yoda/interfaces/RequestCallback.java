package com.meituan.android.yoda.interfaces;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The answer to a screen's request for its request code.
 */
public interface RequestCallback<T> {
    void onSuccess(String requestCode, T response);

    void onError(String requestCode, Error error);
}
