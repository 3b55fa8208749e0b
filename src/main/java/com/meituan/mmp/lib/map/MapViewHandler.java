/*
 * Exposes a native map as a page component that page script drives through named API calls. invoke
 * routes each call to a handler that finds the map view by page id and mapId, checks that the view
 * and its map exist, and then reads or changes the map. Overlays are kept per view in SparseArray
 * tags: markers are keyed by the caller's marker id, lines and circles by insertion order, and
 * polygons by their index in the request, so later calls can replace or remove them. insertMap
 * must run first for a mapId, since it creates the view, the tag arrays and the listeners that
 * forward taps, camera moves and load events to the page.
 */
package com.meituan.mmp.lib.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.meituan.mmp.lib.PageManager;
import com.meituan.mmp.lib.R;
import com.meituan.mmp.lib.api.ApiManager;
import com.meituan.mmp.lib.bridge.PageBridge;
import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.log.Logger;
import com.meituan.mmp.lib.page.view.CoverViewWrapper;
import com.meituan.mmp.lib.page.view.PageViewComponent;
import com.meituan.mmp.lib.util.ColorUtils;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.main.IApiCallback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory;
import com.tencent.tencentmap.mapsdk.maps.MapView;
import com.tencent.tencentmap.mapsdk.maps.TencentMap;
import com.tencent.tencentmap.mapsdk.maps.model.AnimationListener;
import com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory;
import com.tencent.tencentmap.mapsdk.maps.model.CameraPosition;
import com.tencent.tencentmap.mapsdk.maps.model.Circle;
import com.tencent.tencentmap.mapsdk.maps.model.CircleOptions;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import com.tencent.tencentmap.mapsdk.maps.model.LatLngBounds;
import com.tencent.tencentmap.mapsdk.maps.model.MapPoi;
import com.tencent.tencentmap.mapsdk.maps.model.Marker;
import com.tencent.tencentmap.mapsdk.maps.model.MarkerOptions;
import com.tencent.tencentmap.mapsdk.maps.model.MyLocationStyle;
import com.tencent.tencentmap.mapsdk.maps.model.Polygon;
import com.tencent.tencentmap.mapsdk.maps.model.PolygonOptions;
import com.tencent.tencentmap.mapsdk.maps.model.Polyline;
import com.tencent.tencentmap.mapsdk.maps.model.PolylineOptions;
import com.tencent.tencentmap.mapsdk.maps.model.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers map API calls for a page. Views are built through createView and found again with
 * findCoverView, using the page id and the key from getViewKey.
 */
public class MapViewHandler extends PageViewComponent {

    /**
     * Cached result of the probe in isMapSdkAvailable: 0 until the first check, then 1 when the
     * map class loads and 2 when it does not. It is static, so one probe serves every instance.
     */
    private static int sdkState;
    private final AppConfig appConfig;
    private final ApiManager mapApi;
    /**
     * Receives every page event and message sent from map callbacks. onDestroy clears it, which is
     * why each listener checks it for null before sending.
     */
    private PageBridge eventDispatcher;
    /**
     * Holds each pending marker icon target from addMarker until that target's load or failure
     * callback removes it.
     */
    private final java.util.Set<Target> iconLoads = new java.util.HashSet<>();

    public MapViewHandler(Context context, PageManager pageManager, PageBridge eventDispatcher, AppConfig appConfig, ApiManager mapApi) {
        super(context, pageManager);
        this.eventDispatcher = eventDispatcher;
        this.appConfig = appConfig;
        this.mapApi = mapApi;
    }

    @Override
    public final String getViewKey(JSONObject jsonObject) {
        // The mapId field of a request is the key under which a map view is stored and found
        // again.
        return jsonObject.optString("mapId");
    }

    @Override
    protected View createView(JSONObject jsonObject) {
        return createMapView(jsonObject);
    }

    /**
     * Builds a bare map view without reading the request. insertMap applies the settings later,
     * once the view is in place and has a map.
     */
    protected FrameLayout createMapView(JSONObject jsonObject) {
        MMPMapView mapView = new MMPMapView(getContext());
        return mapView;
    }

    @Override
    public String[] getApiNames() {
        // mapInsert and insertMap are aliases for the same handler, and updateMap reuses that
        // handler in update mode.
        return new String[]{
                "mapInsert", "insertMap", "getMapCenterLocation",
                "includeMapPoints", "addMapLines", "addMapPolygons", "getMapScale",
                "getMapRegion", "removeMap", "addMapMarkers", "addMapCircles", "removeMapMarkers",
                "addMapControls", "moveToMapLocation", "translateMapMarker",
        "updateMap"};
    }

    @Override
    public void invoke(String event, JSONObject data, IApiCallback callback) {
        // When the map classes cannot be loaded, every call fails here with an errMsg and never
        // reaches code that needs them.
        if (!isMapSdkAvailable()) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("errMsg", "map sdk not found!");
            } catch (JSONException e) {
            }
            callback.onFail(ret);
            return;
        }
        // A name not matched here falls through without the callback being called at all.
        switch (event) {
            case "mapInsert":
            case "insertMap":
                insertMap(data, callback, false);
                break;
            case "updateMap":
                insertMap(data, callback, true);
                break;
            case "getMapCenterLocation":
                getCenterLocation(data, callback);
                break;
            case "includeMapPoints":
                includePoints(data, callback);
                break;
            case "addMapLines":
                addLines(data, callback);
                break;
            case "addMapCircles":
                addCircles(data, callback);
                break;
            case "getMapScale":
                getScale(data, callback);
                break;
            case "getMapRegion":
                getRegion(data, callback);
                break;
            case "removeMap":
                removeMap(data, callback);
                break;
            case "addMapMarkers":
                addMarkers(data, callback);
                break;
            case "removeMapMarkers":
                removeMapMarkers(data, callback);
                break;
            case "addMapControls":
                addMapControls(data, callback);
                break;
            case "moveToMapLocation":
                moveToLocation(data, callback);
                break;
            case "translateMapMarker":
                translateMarker(data, callback);
                break;
            case "addMapPolygons":
                addPolygons(data, callback);
                break;
            default:
                break;
        }
    }

    /**
     * Replaces all polygons when the request has a polygons array. Without that key nothing
     * changes, and the call still reports success.
     */
    private void addPolygons(JSONObject param, IApiCallback callback) {
        final String id = getViewKey(param);
        final int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, id);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        if (param.has("polygons")) {
            // Clearing first also creates the polygon tag array if it is absent. addPolygon
            // depends on this, because insertMap never creates that array.
            clearPolygons(mapView);
            JSONArray polygons = param.optJSONArray("polygons");
            // Each polygon is stored under its index i, so entries without points leave gaps:
            // entries 0 and 2 with points and entry 1 without give keys 0 and 2.
            for (int i = 0; i < polygons.length(); i++) {
                JSONObject polygon = polygons.optJSONObject(i);
                JSONArray points = polygon.optJSONArray("points");
                if (points != null) {
                    ArrayList<LatLng> pointList = new ArrayList<>(points.length());
                    for (int j = 0; j < points.length(); j++) {
                        JSONObject point = points.optJSONObject(j);
                        // A point missing latitude or longitude falls back to 0 for that
                        // coordinate.
                        LatLng latLng = new LatLng(point.optDouble("latitude", 0), point.optDouble("longitude", 0));
                        pointList.add(latLng);
                    }
                    // An absent or empty color leaves 0, which as an ARGB int is fully
                    // transparent. A polygon sent without fillColor therefore has no visible fill,
                    // and one sent without strokeColor has no visible outline.
                    int fillColor = 0;
                    String strFillColor = polygon.optString("fillColor");
                    if (!TextUtils.isEmpty(strFillColor)) {
                        fillColor = ColorUtils.parseArgbColor(polygon.optString("fillColor", "#00000000"));
                    }
                    int strokeColor = 0;
                    String strStrokeColor = polygon.optString("strokeColor");
                    if (!TextUtils.isEmpty(strStrokeColor)) {
                        strokeColor = ColorUtils.parseArgbColor(polygon.optString("strokeColor", "#000000"));
                    }
                    // strokeWidth arrives in dp and is converted to whole pixels before it reaches
                    // the polygon options.
                    float strokeWidth = DisplayUtils.dpToPxInt((float) polygon.optDouble("strokeWidth", 0));
                    addPolygon(mapView, pointList, fillColor, strokeColor, strokeWidth, polygon.optInt("zIndex", 0), i);
                }
            }
        }
        callback.onSuccess(null);
    }

    /**
     * Removes every stored polygon from the map and empties the array. On first use it creates the
     * array and stores it on the view so that addPolygon finds it. It locks on the array itself,
     * as addPolygon does.
     */
    private void clearPolygons(FrameLayout view) {
        MMPMapView mv = (MMPMapView) view;
        SparseArray<Polygon> polygons = (SparseArray<Polygon>) mv.getTag(R.id.mmp_map_view_polygons);
        if (polygons == null) {
            polygons = new SparseArray<>();
            mv.setTag(R.id.mmp_map_view_polygons, polygons);
        }
        synchronized (polygons) {
            for (int i = 0; i < polygons.size(); i++) {
                Polygon polygon = polygons.valueAt(i);
                if (polygon != null) {
                    polygon.remove();
                }
            }
            polygons.clear();
        }
    }

    /**
     * Adds one polygon built from the point list made by addPolygons and stores it under tag. It
     * returns false, adding nothing, when the view has no map.
     */
    private boolean addPolygon(FrameLayout view, Object points, int fillColor, int strokeColor, float strokeWidth, int zIndex, int tag) {
        MMPMapView mv = (MMPMapView) view;
        ArrayList<LatLng> ps = (ArrayList<LatLng>) points;
        PolygonOptions polygonOptions = new PolygonOptions();
        polygonOptions.addAll(ps);
        polygonOptions.fillColor(fillColor);
        polygonOptions.strokeColor(strokeColor);
        polygonOptions.strokeWidth(strokeWidth);
        polygonOptions.zIndex(zIndex);
        SparseArray<Polygon> polygons = (SparseArray<Polygon>) mv.getTag(R.id.mmp_map_view_polygons);
        TencentMap map = mv.getMap();
        if (map == null) {
            return false;
        }
        Polygon pg = map.addPolygon(polygonOptions);
        synchronized (polygons) {
            polygons.put(tag, pg);
        }
        return true;
    }

    /**
     * Removes only the markers whose ids are listed. The markers key must be present, or the call
     * fails.
     */
    private void removeMapMarkers(JSONObject param, IApiCallback callback) {
        final String id = getViewKey(param);
        final int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, id);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        final TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }
        if (param.has("markers")) {
            removeMarkers(param, mapView, false);
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }
    }

    /**
     * Synchronized on this handler. With removeAll every stored marker is removed and param is
     * never read, so it may be null. Otherwise listed ids that are not stored are skipped: markers
     * [3, 7] with only 3 stored removes 3 and ignores 7. It returns at once when the view has no
     * marker array.
     */
    private synchronized void removeMarkers(JSONObject param, FrameLayout view, boolean removeAll) {
        MMPMapView mv = (MMPMapView) view;
        SparseArray<Marker> markers = (SparseArray<Marker>) mv.getTag(R.id.mmp_map_view_marker);
        if (markers == null) {
            return;
        }
        if (removeAll) {
            for (int i = 0; i < markers.size(); i++) {
                Marker marker = markers.get(markers.keyAt(i));
                marker.remove();
            }
            markers.clear();
        } else {
            JSONArray markerIds = param.optJSONArray("markers");
            if (markerIds != null) {
                for (int i = 0; i < markerIds.length(); i++) {
                    int markerId = markerIds.optInt(i);
                    Marker marker = markers.get(markerId);
                    if (marker != null) {
                        marker.remove();
                        markers.remove(markerId);
                    }
                }
            }
        }
    }

    /**
     * Animates one stored marker to a new position and tells the page when the move ends.
     */
    private void translateMarker(JSONObject param, IApiCallback callback) {
        final String id = getViewKey(param);
        final int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, id);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        final TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        // markerId is required here because optInt alone would turn a missing key into 0 and act
        // on marker 0.
        if (!param.has("markerId")) {
            callback.onFail();
            return;
        }
        final int markerId = param.optInt("markerId");

        SparseArray<Marker> markers = (SparseArray<Marker>) mapView.getTag(R.id.mmp_map_view_marker);
        // A view with no marker array, or no marker under this id, fails the call.
        final Marker marker = markers == null ? null : markers.get(markerId);
        if (marker == null) {
            callback.onFail();
            return;
        }
        final String mapId = id;
        JSONArray keyFrames = param.optJSONArray("keyFrames");
        // Only a single key frame is animated. With none or several the marker stays where it is
        // and success is still reported. Duration defaults to 1000 ms.
        if (keyFrames != null && keyFrames.length() == 1) {
            JSONObject keyFrame = keyFrames.optJSONObject(0);
            TranslateAnimation animation = new TranslateAnimation(new LatLng(keyFrame.optDouble("latitude"), keyFrame.optDouble("longitude")));
            animation.setDuration(keyFrame.optInt("duration", 1000));
            animation.setAnimationListener(new AnimationListener() {
                @Override
                public void onAnimationStart() {

                }

                @Override
                public void onAnimationEnd() {
                    // The end is reported on the main thread, through a Handler on the main
                    // looper, as a mapMarkerTransAnimEnd event carrying markerId and mapId.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            JSONObject callBackData = new JSONObject();
                            try {
                                callBackData.put("markerId", markerId);
                                callBackData.put("mapId", mapId);

                            } catch (JSONException e) {
                            }
                            if(eventDispatcher != null){
                                eventDispatcher.onPageEvent("mapMarkerTransAnimEnd", callBackData.toString(), pageId);
                            }
                        }
                    });
                }
            });
            marker.setAnimation(animation);
            marker.startAnimation();

        }
        // Success is sent as soon as the animation starts, not when it ends.
        callback.onSuccess(null);
    }

    private void moveToLocation(JSONObject param, IApiCallback callback) {
        final String id = getViewKey(param);
        final int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, id);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        // This uses the view's plain tag, not a keyed tag: the map view keeps its located position
        // there (showLocation). Until the map has been located, the call fails.
        LatLng latLngBs = (LatLng) mapView.getTag();
        if (latLngBs != null) {
            map.moveCamera(CameraUpdateFactory.newLatLng(latLngBs));
            callback.onSuccess(null);
        } else {
            callback.onFail();
        }
    }

    /**
     * Overlays image controls on the map as child views placed by a pixel rectangle. Each call
     * adds new views, and controls added earlier stay.
     */
    private void addMapControls(JSONObject param, IApiCallback callback) {
        final String id = getViewKey(param);
        final int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, id);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        if (param.has("controls")) {
            JSONArray controls = param.optJSONArray("controls");
            for (int i = 0; i < controls.length(); i++) {
                JSONObject control = controls.optJSONObject(i);
                // Indices 0 and 1 of the returned array become the left and top margins, and
                // indices 2 and 3 the width and height, each cast to int.
                float[] ltwh = DisplayUtils.parseRect(control);

                final int controlId = control.optInt("id");
                boolean clickable = control.optBoolean("clickable");
                final String data = control.optString("data");

                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) ltwh[2], (int) ltwh[3]);
                lp.setMargins((int) ltwh[0], (int) ltwh[1], 0, 0);
                ImageView imageView = new ImageView(getContext());

                String iconPath = control.optString("iconPath");
                // The icon path is resolved against the app config, and Picasso scales the image
                // to fit inside the control's box.
                String realPath = FileUtils.resolvePath(getContext(), iconPath, appConfig);
                Picasso.with(getContext()).load(realPath).fit().centerInside().into(imageView);
                mapView.addView(imageView, lp);

                // Only clickable controls get a listener. A tap sends onMapControlClick with the
                // control's data string parsed as JSON, or null when that string does not parse.
                if (clickable) {
                    imageView.setClickable(true);
                    imageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            JSONObject clickData = null;
                            try {
                                clickData = new JSONObject(data);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (eventDispatcher != null) {
                                eventDispatcher.onPageMessage("onMapControlClick", clickData, pageId);
                            }
                        }
                    });
                }
            }
        }
        callback.onSuccess(null);
    }
    
    /**
     * Replaces circles with those in the request. A missing circles array fails the call, while an
     * empty one leaves the existing circles and succeeds.
     */
    private void addCircles(JSONObject param, IApiCallback callback){
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        JSONArray circles = param.optJSONArray("circles");
        if (circles==null) {
            callback.onFail();
            return;
        }

        // This array is created only by insertMap on the insert path.
        SparseArray<Circle> circleSparseArray = (SparseArray<Circle>) mapView.getTag(R.id.mmp_map_view_circle);
        if(circles.length()>0){
            // Clearing happens only when new circles arrive: an empty array keeps the current
            // circles on the map.
            clearCircles(circleSparseArray);
        }
        for (int i = 0; i < circles.length(); i++) {
            CircleOptions circleOptions = new CircleOptions();
            JSONObject jsonObject = circles.optJSONObject(i);
            circleOptions.center(new LatLng(jsonObject.optDouble("latitude"), jsonObject.optDouble("longitude")));
            // color sets the stroke and fillColor sets the fill. A color left out keeps whatever
            // the map SDK uses by default.
            String color = jsonObject.optString("color");
            if(!TextUtils.isEmpty(color)){
                circleOptions.strokeColor(ColorUtils.parseArgbColor(color));
            }
            color = jsonObject.optString("fillColor");
            if(!TextUtils.isEmpty(color)){
                circleOptions.fillColor(ColorUtils.parseArgbColor(color));
            }
            // strokeWidth is read as an int in dp, so fractions are dropped; radius is passed
            // through unchanged.
            circleOptions.strokeWidth(DisplayUtils.dpToPxInt((float) jsonObject.optInt("strokeWidth")));
            circleOptions.radius(jsonObject.optDouble("radius"));
            Circle circle = map.addCircle(circleOptions);
            // Keys follow insertion order by using the current size. After clearing, three circles
            // get keys 0, 1 and 2, which are the keys clearCircles walks.
            circleSparseArray.put(circleSparseArray.size(), circle);
        }
        callback.onSuccess(null);
    }

    /**
     * 获取当前地图中心的经纬度
     *
     * @param callback function
     */
    private void getCenterLocation(JSONObject param, IApiCallback callback) {
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        CameraPosition camera = map.getCameraPosition();
        LatLng latLngBs = camera.target;

        // Reports the camera target as the center. A JSON error here is ignored and success is
        // still sent.
        JSONObject res = new JSONObject();
        try {
            res.put("latitude", latLngBs.latitude);
            res.put("longitude", latLngBs.longitude);
        } catch (JSONException e) {
        }
        callback.onSuccess(res);
    }

    /**
     * Animates the camera so every given point is in view. Without a points key the camera does
     * not move, and success is still reported.
     */
    private void includePoints(JSONObject param, IApiCallback callback) {
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        if (param.has("points")) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            JSONArray points = param.optJSONArray("points");
            for (int i = 0; i < points.length(); i++) {
                JSONObject point = points.optJSONObject(i);
                builder.include(new LatLng(point.optDouble("latitude"), point.optDouble("longitude")));
            }
            int padding = 0;
            // padding is an array, but only its first value is used as the padding for the bounds:
            // [20, 10] gives 20.
            JSONArray paddingArr = param.optJSONArray("padding");
            if (paddingArr != null && paddingArr.length() > 0) {
                padding = paddingArr.optInt(0);
            }
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding));
        }
        callback.onSuccess(null);
    }

    /**
     * Replaces all lines when the request has a lines array. Each line is stored under the count
     * of lines before it, as circles are.
     */
    public void addLines(JSONObject param, IApiCallback callback) {
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        final TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        if (param.has("lines")) {
            SparseArray<Polyline> lineSparseArray = (SparseArray<Polyline>) mapView.getTag(R.id.mmp_map_view_line);
            clearPolylines(lineSparseArray);
            JSONArray lines = param.optJSONArray("lines");
            for (int i = 0; i < lines.length(); i++) {
                JSONObject polyline = lines.optJSONObject(i);
                PolylineOptions options = new PolylineOptions();
                // A line without points is still added, with default options, so it still takes a
                // key.
                if (polyline.has("points")) {
                    JSONArray points = polyline.optJSONArray("points");
                    if (!TextUtils.isEmpty(polyline.optString("color"))) {
                        options.color(ColorUtils.parseArgbColor(polyline.optString("color")));
                    }
                    if (polyline.optBoolean("dottedLine", false)) {
                        // dotted line type
                        options.setLineType(2);
                    }
                    // width is read as an int in dp and converted to pixels.
                    options.width(DisplayUtils.dpToPxInt((float) polyline.optInt("width")));
                    for (int j = 0; j < points.length(); j++) {
                        JSONObject point = points.optJSONObject(j);
                        options.add(new LatLng(point.optDouble("latitude"), point.optDouble("longitude")));
                    }
                }
                Polyline polylineObj = map.addPolyline(options);
                lineSparseArray.put(lineSparseArray.size(), polylineObj);
            }
        }
        callback.onSuccess(null);
    }

    public void getScale(JSONObject param, IApiCallback callback) {
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        CameraPosition camera = map.getCameraPosition();
        JSONObject res = new JSONObject();
        try {
            // The camera zoom level is returned under the name scale.
            res.put("scale", camera.zoom);
        } catch (JSONException e) {
            callback.onFail();
            return;
        }
        callback.onSuccess(res);
    }

    /**
     * Fails the callback when no wrapper was found. Callers return as soon as this is true, so the
     * callback is completed only once.
     */
    private boolean isWrapperMissing(IApiCallback callback, CoverViewWrapper wrapper) {
        if (wrapper == null) {
            callback.onFail();
            return true;
        }
        return false;
    }

    /**
     * Tears down a map: clears the map's overlays, destroys the view and releases its wrapper. It
     * then empties the marker, line, circle and polygon arrays so no overlay objects remain
     * referenced from the view's tags.
     */
    public void removeMap(JSONObject param, IApiCallback callback) {
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        map.clear();
        mapView.onDestroy();
        wrapper.release();
        //清空数据
        removeMarkers(null, mapView, true);
        SparseArray<Polyline> lineSparseArray = (SparseArray<Polyline>) mapView.getTag(R.id.mmp_map_view_line);
        clearPolylines(lineSparseArray);
        SparseArray<Circle> circleSparseArray = (SparseArray<Circle>) mapView.getTag(R.id.mmp_map_view_circle);
        clearCircles(circleSparseArray);
        clearPolygons(mapView);
        callback.onSuccess(null);
    }

    public void getRegion(JSONObject param, IApiCallback callback) {
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }

        // Only the southwest and northeast corners of the visible region are reported.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        Map<String, Object> southwest = new HashMap<>();
        southwest.put("latitude", bounds.southwest.latitude);
        southwest.put("longitude", bounds.southwest.longitude);
        Map<String, Object> northeast = new HashMap<>();
        northeast.put("latitude", bounds.northeast.latitude);
        northeast.put("longitude", bounds.northeast.longitude);
        Map<String, Object> res = new HashMap<>();
        res.put("southwest", southwest);
        res.put("northeast", northeast);
        try {
            // Gson turns the nested maps into JSON text, which is parsed back into a JSONObject
            // shaped like {"southwest":{latitude,longitude},"northeast":{latitude,longitude}}.
            callback.onSuccess(new JSONObject(new Gson().toJson(res)));
        } catch (JSONException e) {
            callback.onFail();
        }
    }

    public void addMarkers(JSONObject param, IApiCallback callback) {
        String mapId = getViewKey(param);
        int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        if (isWrapperMissing(callback, wrapper)) return;
        MMPMapView mapView = wrapper.getContentView(MMPMapView.class);
        if (mapView == null) {
            callback.onFail();
            return;
        }
        TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            return;
        }
        // With clear set to true, every stored marker is removed first. Otherwise new ids are
        // added next to existing markers, and repeated ids are replaced inside addMarker.
        if (param.optBoolean("clear", false)) {
            removeMarkers(null, mapView, true);
        }

        if (param.has("markers")) {
            JSONArray markers = param.optJSONArray("markers");
            if (markers != null) {
                for (int i = 0; i < markers.length(); i++) {
                    JSONObject markerJson = markers.optJSONObject(i);
                    addMarker(mapView, markerJson);
                }
            }
        }
        callback.onSuccess(null);
    }

    /**
     * Builds the options for one marker, skipping entries without an id. Anchor x and y are passed
     * as floats, and the label content becomes the marker title.
     */
    private void addMarker(FrameLayout view, JSONObject markerJson) {
        if (!markerJson.has("id")) {
            return;
        }
        MMPMapView mapView = (MMPMapView) view;
        final MarkerOptions options = new MarkerOptions();
        JSONObject anchor = markerJson.optJSONObject("anchor");
        if (anchor != null) {
            options.anchor((float) anchor.optDouble("x"), (float) anchor.optDouble("y"));
        }
        options.position(new LatLng(markerJson.optDouble("latitude"), markerJson.optDouble("longitude")));

        if (markerJson.has("label")) {
            JSONObject label = markerJson.optJSONObject("label");
            options.title(label.optString("content"));
        }

        // The marker is only created in this callback: at once without an icon, else once the
        // icon bitmap is delivered. By then the view may be destroyed, hence the map re-check.
        // Picasso holds a target weakly, so each is kept here until its icon arrives or fails.
        Target target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom loadedFrom) {
                iconLoads.remove(this);
                TencentMap map = mapView.getMap();
                if (map == null) {
                    Logger.w("maybe map has destroy!");
                    return;
                }
                if (bitmap != null) {
                    options.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }
                // Every marker is made clickable, so the marker click listener from insertMap sees
                // each one.
                Marker marker = map.addMarker(options);
                marker.setClickable(true);
                // The tag keeps the marker's data string, which the marker click and callout tap
                // listeners parse into their page messages.
                marker.setTag(markerJson.optString("data"));
                int markerId = markerJson.optInt("id");
                SparseArray<Marker> markers = (SparseArray<Marker>) mapView.getTag(R.id.mmp_map_view_marker);
                // A marker already stored under the same id is removed and replaced, so sending an
                // id again updates that marker.
                Marker oldMarker = markers.get(markerId);
                if (oldMarker != null) {
                    oldMarker.remove();
                }
                markers.put(markerId, marker);

                // The callout JSON is stored as the options tag. The info window adapter in
                // setupMapListeners reads it to build the bubble, and the bubble shows only for
                // markers that have a callout.
                if (markerJson.has("callout")) {
                    marker.getOptions().tag(markerJson.optString("callout"));
                    marker.showInfoWindow();
                } else {
                    marker.hideInfoWindow();
                }
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
                iconLoads.remove(this);
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {

            }
        };
        String iconPath = markerJson.optString("iconPath");
        if (!TextUtils.isEmpty(iconPath)) {
            String realPath = FileUtils.resolvePath(getContext(), iconPath, appConfig);
            final RequestCreator creator = Picasso.with(getContext()).load(realPath);
            // width and height are in dp; a missing value is read as 0, so no resize is applied.
            int width = DisplayUtils.dpToPx(markerJson.optInt("width"));
            int height = DisplayUtils.dpToPx(markerJson.optInt("height"));
            // Size is applied only when both width and height are positive, after conversion from
            // dp; Picasso centers inside a size only.
            if (width > 0 && height > 0) {
                creator.resize(width, height).centerInside();
            }
            iconLoads.add(target);
            creator.into(target);
        } else {
            // With no icon path, the callback is called directly with a null bitmap, which skips
            // setting an icon on the options.
            target.onBitmapLoaded(null, null);
        }
    }

    /**
     * Serves both insert and update. Insert fails when this mapId already has a view on the page;
     * update fails when it has none. Both then apply the settings present in param, add any
     * markers and handle showLocation, but only insert attaches the event listeners.
     */
    private void insertMap(JSONObject param, IApiCallback callback, final boolean isUpdate) {
        final String mapId = getViewKey(param);
        final int pageId = getViewId(param);
        CoverViewWrapper wrapper = findCoverView(pageId, mapId);
        MMPMapView mapView;
        if (isUpdate) {
            if (wrapper == null || wrapper.getContentView(MMPMapView.class) == null) {
                callback.onFail();
                return;
            }
            // The update path passes the new param to the view first; the settings below are then
            // applied to its existing map.
            updateView(param, mapId);
        } else {
            if (wrapper != null) {
                callback.onFail();
                return;
            }
            mapView = (MMPMapView) insertView(pageId, param);
            if (mapView == null) {
                callback.onFail();
                return;
            }
            // On insert the new view's parent is used as its wrapper for the shared steps below.
            wrapper = (CoverViewWrapper) mapView.getParent();
        }
        mapView = wrapper.getContentView(MMPMapView.class);
        final TencentMap map = mapView.getMap();
        if (map == null) {
            callback.onFail();
            Logger.w("maybe map has destroy!");
            return;
        }
        // An update keeps the existing overlay arrays and only makes sure a marker array exists.
        // An insert always starts with fresh marker, line and circle arrays. The polygon array is
        // created later, by clearPolygons.
        if (isUpdate) {
            if (((SparseArray<Marker>) mapView.getTag(R.id.mmp_map_view_marker)) == null) {
                mapView.setTag(R.id.mmp_map_view_marker, new SparseArray<Marker>());
            }
        } else {
            mapView.setTag(R.id.mmp_map_view_marker, new SparseArray<Marker>());
            mapView.setTag(R.id.mmp_map_view_line, new SparseArray<Polyline>());
            mapView.setTag(R.id.mmp_map_view_circle, new SparseArray<Circle>());
        }

        // Each setting is applied only when its key is present, so an update changes just the keys
        // it sends and leaves the rest as they were.
        if (param.has("enable3D")) {
            map.setBuildingEnable(param.optBoolean("enable3D", false));
        }
        if (param.has("theme")) {
            // A theme of handDraw turns on the hand-drawn style, and any other theme value turns
            // it off.
            map.setHandDrawMapEnable(param.optString("theme", "normal").equals("handDraw"));
        }
        if (param.has("enableTraffic")) {
            map.setTrafficEnabled(param.optBoolean("enableTraffic", false));
        }
        if (param.has("enableZoom")) {
            map.getUiSettings().setZoomGesturesEnabled(param.optBoolean("enableZoom", true));
        }
        if (param.has("enableScroll")) {
            map.getUiSettings().setScrollGesturesEnabled(param.optBoolean("enableScroll", true));
        }
        if (param.has("enableRotate")) {
            map.getUiSettings().setRotateGesturesEnabled(param.optBoolean("enableRotate", false));
        }
        if (param.has("showCompass")) {
            map.getUiSettings().setCompassEnabled(param.optBoolean("showCompass", false));
        }
        if (param.has("enableOverlooking")) {
            map.getUiSettings().setTiltGesturesEnabled(param.optBoolean("enableOverlooking", false));
        }
        if (param.has("enableSatellite")) {
            map.setSatelliteEnabled(param.optBoolean("enableSatellite", false));
        }
        // Listeners are installed on insert only, so an update never replaces or duplicates them.
        if (!isUpdate) {
            map.setOnCameraChangeListener(new TencentMap.OnCameraChangeListener() {
                // cameraMoving limits onMapMovedStart to once per move: five onCameraChange calls
                // during one drag send a single start, and onCameraChangeFinished resets the flag
                // and sends onMapMovedEnd.
                boolean cameraMoving = false;

                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (cameraMoving) return;
                    cameraMoving = true;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("mapId", mapId);
                    } catch (JSONException e) {
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.onPageMessage("onMapMovedStart", data, pageId);
                    }
                }

                @Override
                public void onCameraChangeFinished(CameraPosition cameraPosition) {
                    cameraMoving = false;
                    JSONObject data = new JSONObject();
                    try {
                        data.put("mapId", mapId);
                    } catch (JSONException e) {
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.onPageMessage("onMapMovedEnd", data, pageId);
                    }
                }
            });
            map.setOnMapLoadedCallback(new TencentMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("mapId", mapId);
                    } catch (JSONException e) {
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.onPageMessage("onMapLoaded", data, pageId);
                    }
                }
            });
            // A tap on the map forwards the tapped coordinates together with mapId.
            map.setOnMapClickListener(new TencentMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    JSONObject data = new JSONObject();
                    try {
                        data.put("mapId", mapId);
                        data.put("latitude", latLng.latitude);
                        data.put("longitude", latLng.longitude);
                    } catch (JSONException e) {
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.onPageMessage("onMapClick", data, pageId);
                    }
                }
            });
            // A tap on a point of interest forwards its name, position and mapId.
            map.setOnMapPoiClickListener(new TencentMap.OnMapPoiClickListener() {
                @Override
                public void onClicked(MapPoi mapPoi) {
                    JSONObject data = null;
                    try {
                        data = new JSONObject();
                        data.put("name", mapPoi.getName());
                        data.put("latitude", mapPoi.getPosition().latitude);
                        data.put("longitude", mapPoi.getPosition().longitude);
                        data.put("mapId", mapId);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.onPageMessage("onMapPoiClick", data, pageId);
                    }
                }
            });
            map.setOnMarkerClickListener(new TencentMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    // A marker without a tag takes the click silently. Returning true on every
                    // path marks the click as handled here.
                    if (marker.getTag() == null) {
                        return true;
                    }
                    // Each tap raises the marker's z-index by one, so a tapped marker is drawn
                    // above markers that were level with it before.
                    marker.setZIndex(marker.getZIndex() + 1);
                    JSONObject data = null;
                    try {
                        data = new JSONObject(marker.getTag().toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (eventDispatcher != null) {
                        eventDispatcher.onPageMessage("onMapMarkerClick", data, pageId);
                    }
                    return true;
                }
            });
            setupMapListeners(map, pageId);
        }
        // The camera moves only when centerLongitude is present. scale gives the zoom level and
        // defaults to 14.
        if (param.has("centerLongitude")) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(param.optDouble("centerLatitude"), param.optDouble("centerLongitude")), param.optInt("scale", 14)));
        }
        if (param.has("markers")) {
            JSONArray markers = param.optJSONArray("markers");
            for (int i = 0; i < markers.length(); i++) {
                JSONObject markerJson;
                try {
                    // getJSONObject throws for entries that are not objects, so those entries are
                    // skipped.
                    markerJson = markers.getJSONObject(i);
                } catch (JSONException e) {
                    continue;
                }
                addMarker(mapView, markerJson);
            }
        }
        // Success is reported before location is set up, so the caller hears back before the
        // location layer starts.
        callback.onSuccess(null);
        if (param.has("showLocation")) {
            // When true, the view's location starts and the map's location layer is shown with a
            // transparent, zero-width circle. When false, both are stopped. An absent key leaves
            // location as it was.
            if (param.optBoolean("showLocation", false)) {
                mapView.startLocation();
                MyLocationStyle myLocationStyle = new MyLocationStyle();
                myLocationStyle.strokeWidth(0);
                myLocationStyle.fillColor(Color.TRANSPARENT);
                myLocationStyle.strokeColor(Color.TRANSPARENT);
                myLocationStyle.myLocationType(1);
                map.setMyLocationStyle(myLocationStyle);
                map.setMyLocationEnabled(true);
            } else {
                mapView.stopLocation();
                map.setMyLocationEnabled(false);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Clearing the dispatcher makes later callbacks, such as animation ends, clicks and camera
        // moves, skip sending, since each one checks for null.
        eventDispatcher = null;
        super.onDestroy();
    }

    /**
     * Lets several info windows show at once and builds each window from the callout JSON that
     * addMarker stores as the marker's options tag. A tap on a window sends onMapCalloutTap with
     * the marker's data parsed as JSON, or does nothing when the marker has no tag.
     */
    private void setupMapListeners(final Object mapObj, final int pageId) {
        final TencentMap map = (TencentMap) mapObj;
        map.enableMultipleInfowindow(true);
        map.setInfoWindowAdapter(new TencentMap.InfoWindowAdapter() {
            // One creator serves every window built for this map.
            final CalloutViewCreator infoWindowAdapter = new CalloutViewCreator();

            @Override
            public View getInfoWindow(Marker marker) {
                String calloutJson = marker.getOptions().getTag().toString();
                return infoWindowAdapter.create(calloutJson, getContext());
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });

        map.setOnInfoWindowClickListener(new TencentMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                if (marker.getTag() == null) {
                    return;
                }
                JSONObject data = null;
                try {
                    data = new JSONObject(marker.getTag().toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (eventDispatcher != null) {
                    eventDispatcher.onPageMessage("onMapCalloutTap", data, pageId);
                }
            }

            @Override
            public void onInfoWindowClickLocation(int i, int i1, int i2, int i3) {

            }
        });
    }

    /**
     * Walks keys 0 to size minus 1 with get(i), which matches the size-based keys that addLines
     * assigns. A null or empty array is left alone.
     */
    private void clearPolylines(Object lineSparseArray) {
        SparseArray<Polyline> polylines = (SparseArray<Polyline>) lineSparseArray;
        if (polylines != null && polylines.size() > 0) {
            for (int i = 0; i < polylines.size(); i++) {
                Polyline polyline = polylines.get(i);
                if (polyline != null) {
                    polyline.remove();
                }
            }
            polylines.clear();
        }
    }

    /**
     * Same walk as clearPolylines, over the size-based keys that addCircles assigns.
     */
    private void clearCircles(Object circleObj) {
        SparseArray<Circle> polylines = (SparseArray<Circle>) circleObj;
        if (polylines != null && polylines.size() > 0) {
            for (int i = 0; i < polylines.size(); i++) {
                Circle polyline = polylines.get(i);
                if (polyline != null) {
                    polyline.remove();
                }
            }
            polylines.clear();
        }
    }

    /**
     * Loads the map class once and caches the outcome in sdkState. Catching Throwable also covers
     * linkage errors as well as a missing class. Only while sdkState is still 0 is a new check
     * made.
     */
    public static boolean isMapSdkAvailable() {
        if (sdkState == 0) {
            try {
                Class.forName(MapView.class.getName());
                sdkState = 1; //available
            } catch (Throwable e) {
                sdkState = 2; //unavailable
            }
        }
        return sdkState == 1;
    }
}
