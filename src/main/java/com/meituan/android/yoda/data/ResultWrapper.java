package com.meituan.android.yoda.data;

import com.meituan.android.yoda.bean.YodaResult;

public class ResultWrapper {
    public YodaResult result;
}
