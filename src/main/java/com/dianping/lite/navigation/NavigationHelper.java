package com.dianping.lite.navigation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.dianping.lite.location.ShopLocation;
import com.meituan.android.common.locate.util.LocationUtils;

/**
 * Hands navigation to a place over to a map app on the device.
 */
public class NavigationHelper {
    /**
     * mode is the way of travel the map app is asked for: 1 walking, 2 transit, 3 driving.
     * isForeign is true for a place outside China, whose coordinates are GPS ones. Those of a place
     * in China are mars ones, and go to the map app as GPS ones, as a geo URI takes.
     */
    public static void navigate(Activity activity, ShopLocation target, int mode, boolean isForeign) {
        String travel = mode == 1 ? "w" : mode == 2 ? "r" : "d";
        Double latitude = target.getLatitude();
        Double longitude = target.getLongitude();
        if (!isForeign && latitude != null && longitude != null) {
            double[] gps = LocationUtils.mars2gps(new double[]{latitude, longitude});
            latitude = gps[0];
            longitude = gps[1];
        }
        Uri uri = Uri.parse("geo:" + latitude + "," + longitude + "?q="
                + latitude + "," + longitude + "(" + Uri.encode(target.getTitle() == null ? "" : target.getTitle())
                + ")&mode=" + travel);
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "没有找到可以导航的地图应用", Toast.LENGTH_SHORT).show();
        }
    }
}
