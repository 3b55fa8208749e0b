package com.dianping.lite.data.params;

import android.content.Intent;
import android.net.Uri;

/**
 * What the caller of the city picker asks for, from the link's query or the intent's extras:
 * tabType 0 shows the domestic list alone; any other value shows both tabs.
 */
public class CityPickerParams {
    public int tabType = 1;

    public CityPickerParams(Intent intent) {
        Uri data = intent.getData();
        String tab = data == null || data.isOpaque() ? null : data.getQueryParameter("tabType");
        if (tab != null) {
            try {
                tabType = Integer.parseInt(tab);
            } catch (NumberFormatException e) {
                // keeps the default
            }
        } else {
            tabType = intent.getIntExtra("tabType", tabType);
        }
    }
}
