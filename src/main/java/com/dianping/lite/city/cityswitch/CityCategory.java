/*
 * Holds one heading row of the overseas city picker: a title, a subtitle, the entries listed under
 * it, an id, an action string and a type. The four-argument constructor sets the subtitle to an
 * empty string.
 */
package com.dianping.lite.city.cityswitch;

import java.util.ArrayList;

public class CityCategory {
    String subtitle;
    String title;
    ArrayList cities;
    int categoryId;
    String action;
    int type;
    public CityCategory(String title, int categoryId, String action, int type) {
        this(title, categoryId, action, type, "");
    }

    public CityCategory(String title, int categoryId, String action, int type, String subtitle) {
        this.subtitle = subtitle;
        this.title = title;
        this.categoryId = categoryId;
        this.action = action;
        this.type=type;
    }
}
