package com.meituan.android.yoda.bean;

import java.util.List;

/**
 * The countries under one index letter of the country code list.
 */
public class CountryGroup {
    private String title;
    private List<CountryItem> countries;

    public String getIndexTitle() {
        return title;
    }

    public List<CountryItem> getCountries() {
        return countries;
    }

    /** A country's name and its calling code ("+852"). */
    public static class CountryItem {
        private String name;
        private String code;

        public String getZhName() {
            return name;
        }

        public String getBelongNum() {
            return code;
        }
    }
}
