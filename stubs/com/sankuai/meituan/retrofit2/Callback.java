/*
 * Stand-in for the maker's fork of Retrofit (outside code that no registry serves): hears how an
 * enqueued call ended.
 */
package com.sankuai.meituan.retrofit2;

public interface Callback<T> {
    void onResponse(Call<T> call, Response<T> response);

    void onFailure(Call<T> call, Throwable t);
}
