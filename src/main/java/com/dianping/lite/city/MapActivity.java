/*
 * Displays one place on a map screen and can act as a point picker. onCreate reads the place as
 * strings, fills the name and address labels, wires the navigate button, and drops a marker and
 * centres the camera when both coordinates are present. With the select_point flag, each map tap
 * replaces the marker and the activity result. The remaining methods forward each lifecycle step
 * to the MapView so the map view keeps in step with the screen.
 */
package com.dianping.lite.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import okhttp3.OkHttpClient;

import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.navigation.NavigationHelper;
import com.dianping.lite.location.ShopLocation;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdate;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;

/**
 * Shows a single place from the intent params lat, lng, shopName and address, with a button that
 * starts navigation to it; with select_point, a tapped place is the screen's result.
 */
public class MapActivity extends BaseActivity {
    private MapView mapView;
    private TencentMap tencentMap;
    private TextView naviButton;
    private TextView shopNameView;
    private TextView shopAddressView;
    private OkHttpClient xInstance = new OkHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mapView = findViewById(R.id.map);
        naviButton = findViewById(R.id.daohang);
        shopNameView = findViewById(R.id.shop_name);
        shopAddressView = findViewById(R.id.shop_address);
        final String lat = getIntentParam("lat");
        final String lng = getIntentParam("lng");
        final String shopName = getIntentParam("shopName");
        final String address = getIntentParam("address");
        shopNameView.setText(shopName);
        shopAddressView.setText(address);
        naviButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation title is the address, not the shop name.
                ShopLocation shopLocation = new ShopLocation();
                shopLocation.setTitle(address);
                // If either coordinate fails to parse, the stack trace is printed and navigation
                // still starts with whatever was set, e.g. latitude set but longitude left unset.
                try {
                    shopLocation.setLatitude(Double.valueOf(Double.parseDouble(lat)));

                    shopLocation.setLongitude(Double.valueOf(Double.parseDouble(lng)));
                } catch (Exception e){
                    e.printStackTrace();
                }
                NavigationHelper.navigate(MapActivity.this, shopLocation, 3, false);
            }
        });
        tencentMap = mapView.getMap();
        getTitleBar().setTitle("位置信息");
        tencentMap.getUiSettings().setZoomGesturesEnabled(true);
        // Both strings must be non-empty; openLocation passes an empty string when its coordinate
        // was missing, and then no marker is placed and the camera does not move. A non-empty,
        // non-numeric value would make parseDouble throw.
        if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
            LatLng target = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
            tencentMap.addMarker(new MarkerOptions()
                    .position(target)
                    .title("")
                    .anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_dest))
                    .draggable(true)).showInfoWindow();
            // Centres on the same point at zoom level 15 with no tilt or rotation.
            CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(
                    new LatLng(Double.parseDouble(lat), Double.parseDouble(lng)), 15, 0, 0));
            tencentMap.moveCamera(cameraUpdate);
        }
        // Choosing a place: a tap marks the point, which the caller gets when the screen closes.
        if (getIntent().getBooleanExtra("select_point", false)) {
            tencentMap.setOnMapClickListener(point -> {
                // clear removes every marker, including the destination from the intent, so only
                // the latest tap stays marked.
                tencentMap.clear();
                tencentMap.addMarker(new MarkerOptions().position(point).anchor(0.5f, 0.5f)
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.map_dest)));
                // Each tap overwrites the result, so the last tap before closing wins; closing
                // without a tap leaves the default cancelled result.
                setResult(RESULT_OK, new Intent().putExtra("lat", point.latitude).putExtra("lng", point.longitude));
            });
        }
    }

    /**
     * onStart and the other lifecycle overrides call super first, then pass the same step to
     * mapView.
     */
    @Override
    protected void onStart() {
        super.onStart();
        mapView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mapView.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }
}
