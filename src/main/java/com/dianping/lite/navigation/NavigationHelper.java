package com.dianping.lite.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dianping.lite.location.ShopLocation;

/**
 * Hands navigation to a place over to a map app on the device.
 */
public class NavigationHelper {
    /**
     * mode is the way of travel the map app is asked for: 1 walking, 2 transit, 3 driving.
     * isForeign is true for a place outside China, whose coordinates are GPS ones.
     */
    public static void navigate(Activity activity, ShopLocation target, int mode, boolean isForeign) {
        String travel = mode == 1 ? "w" : mode == 2 ? "r" : "d";
        Uri uri = Uri.parse("geo:" + target.getLatitude() + "," + target.getLongitude() + "?q="
                + target.getLatitude() + "," + target.getLongitude() + "(" + Uri.encode(target.getTitle() == null ? "" : target.getTitle())
                + ")&mode=" + travel);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到可以导航的地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}
