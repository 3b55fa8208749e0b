package com.meituan.android.yoda.data;

import com.meituan.android.yoda.bean.YodaResult;

import java.util.ArrayList;
import java.util.List;

public class ResultWrapper {
    public YodaResult result;
    /** The groups of other verification types the server offers for the code. */
    public VerifyTypes verifyTypes = new VerifyTypes();

    public static class VerifyTypes {
        public final List<List<Integer>> groups = new ArrayList<>();

        /** The position of the group of exactly these types, or -1. */
        public int findIndex(List<Integer> types) {
            return groups.indexOf(types);
        }
    }
}
