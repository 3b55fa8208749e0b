package com.meituan.android.yoda.data;

import com.meituan.android.yoda.bean.YodaResult;

import org.json.JSONArray;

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

        /** Takes the groups of the server's answer, each a list of types; none when it sends none. */
        public void read(JSONArray answer) {
            groups.clear();
            for (int i = 0; answer != null && i < answer.length(); i++) {
                JSONArray group = answer.optJSONArray(i);
                List<Integer> types = new ArrayList<>();
                for (int j = 0; group != null && j < group.length(); j++) {
                    types.add(group.optInt(j));
                }
                groups.add(types);
            }
        }
    }
}
