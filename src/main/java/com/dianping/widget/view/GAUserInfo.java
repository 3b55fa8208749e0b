package com.dianping.widget.view;

/**
 * What a view's analytics events carry about where the view sits.
 */
public class GAUserInfo {
    public int category_id;
    public String title;
    public Integer index;
}
