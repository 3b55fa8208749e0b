/*
 * Backs the city-switch list with a mixed item list in which the shared gpsMarker object becomes a
 * GPS location row and each CityCategory becomes a grid of cities. getView picks the row kind from
 * the item. The location row reads the activity's location service state and shows the located
 * city, a failure message with a retry button, or a locating message. Recycled views are reused
 * only when their class matches, and a text view's background and height are reset on every bind.
 * Only the location row is enabled, and grid cells get retryListener as their click listener.
 */
package com.dianping.lite.city.cityswitch;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.dianping.diting.DitingLogger;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.lite.data.LocationInfo;
import com.dianping.util.DisplayUtils;
import com.dianping.widget.view.NovaTextView;

import java.util.ArrayList;

class CityListAdapter
        extends BaseAdapter {
    /**
     * Sentinel that marks the location row; it is compared by identity, so callers must add this
     * exact instance to items.
     */
    static final Object gpsMarker = new Object();
    /**
     * getView hands this to every grid as the click listener for its cells, so it must be set
     * before rows are built.
     */
    View.OnClickListener retryListener;
    /**
     * Holds gpsMarker and CityCategory entries in display order; it is package-visible so the
     * owning code can fill it directly.
     */
    ArrayList<Object> items = new ArrayList();
    private BaseActivity activity;
    /**
     * Mode 0 selects CityGridLayout; modes 1 and 2 select OverseaCityGridLayout with different
     * constructor arguments.
     */
    private int mode = 0;

    CityListAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    CityListAdapter(BaseActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    private View buildCityGrid(String title, ArrayList cities, View.OnClickListener onItemClickListener, View itemConvertView, ViewGroup parent, int categoryId, String action, int type, String subTitle) {
        // Mode 2 builds the oversea grid with 3 and 30 and mode 1 with 2 and 10. A recycled
        // OverseaCityGridLayout is kept as it is, so it keeps the arguments it was first built
        // with.
        if (this.mode == 1 || this.mode == 2) {
            OverseaCityGridLayout overseaLayout = itemConvertView instanceof OverseaCityGridLayout ? (OverseaCityGridLayout) itemConvertView : null;
            if (overseaLayout == null) {
                overseaLayout = new OverseaCityGridLayout(parent.getContext(), this.mode == 2 ? 3 : 2, this.mode == 2 ? 30 : 10);
            }
            overseaLayout.setItems(title, cities, onItemClickListener, categoryId, action, type, subTitle);
            return overseaLayout;
        }
        CityGridLayout gridLayout = itemConvertView instanceof CityGridLayout ? (CityGridLayout) itemConvertView : null;
        if (gridLayout == null) {
            gridLayout = new CityGridLayout(parent.getContext());
        }
        gridLayout.setItems(title, cities, onItemClickListener, categoryId, action, type);
        return gridLayout;
    }

    private View buildLocatingView(View itemConvertView, ViewGroup parent) {
        LocationInfo location = this.activity.getLocation();
        // The located city is shown only when the state is 3 or 0 and the city is flagged as
        // located. State -1 shows the failure row, and every other case, including 3 or 0 without
        // a located city, shows the locating row.
        if (((this.activity.getLocationService().getState() == 3) || (this.activity.getLocationService().getState() == 0)) && location.city.located) {
            // The two spaces separate the name from the label, and the label spans start one past
            // the name, so the first space stays unstyled. A two-character name gives 9
            // characters: bold black size 19 dip on 0..2 and gray size 13 dip on 3..9.
            String text = location.city.name + "  GPS定位";
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.black)), 0, location.city.name.length(), 17);
            spannableString.setSpan(new StyleSpan(1), 0, location.city.name.length(), 17);
            spannableString.setSpan(new AbsoluteSizeSpan(19, true), 0, location.city.name.length(), 17);
            spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.light_gray)), location.city.name.length() + 1, text.length(), 17);
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), location.city.name.length() + 1, text.length(), 17);
            NovaTextView latestView = bindSpannableWithIcon(spannableString, itemConvertView, parent, R.drawable.city_bottom_background, DisplayUtils.dip2px(this.activity, 55.0F));
            DitingLogger.logEvent(this.activity, "b_dianping_nova_switchcity_gpscity_lite_mv", null, 1);
            return latestView;
        } else if (this.activity.getLocationService().getState() == -1) {
            // Locating failed: show the message with a retry button on the right
            RelativeLayout layout = new RelativeLayout(this.activity);
            String text = "定位失败" + "  GPS定位";
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.black)), 0, "定位失败".length(), 17);
            spannableString.setSpan(new StyleSpan(1), 0, "定位失败".length(), 17);
            spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, "定位失败".length(), 17);
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), "定位失败".length() + 1, text.length(), 17);
            NovaTextView latestView = bindSpannableWithColor(spannableString, null, parent, R.drawable.city_bottom_background, R.color.light_gray, DisplayUtils.dip2px(this.activity, 55.0F));
            NovaTextView retry = createRetryView(this.activity);
            // The retry view wraps its content and is placed by layout rules at the right, inset
            // by the main_length dimension.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-2, -2);
            lp.rightMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.main_length);
            lp.addRule(11);
            lp.addRule(15);
            retry.setLayoutParams(lp);
            layout.addView(latestView);
            layout.addView(retry);
            DitingLogger.logEvent(this, "b_dianping_nova_switchcity_reviewpgscity_lite_mv", null, 1);
            return layout;
        } else {
            // This branch covers every state except -1 when no located city is shown, and its
            // status text is gray rather than black.
            String text = "正在定位城市..." + "  GPS定位";
            SpannableString spannableString = new SpannableString(text);
            spannableString.setSpan(new ForegroundColorSpan(this.activity.getResources().getColor(R.color.main_light_gray)), 0, "正在定位城市...".length(), 17);
            spannableString.setSpan(new StyleSpan(1), 0, "正在定位城市...".length(), 17);
            spannableString.setSpan(new AbsoluteSizeSpan(15, true), 0, "正在定位城市...".length(), 17);
            spannableString.setSpan(new AbsoluteSizeSpan(13, true), "正在定位城市...".length() + 1, text.length(), 17);
            return bindSpannableWithColor(spannableString, itemConvertView, parent, R.drawable.city_bottom_background, R.color.light_gray, DisplayUtils.dip2px(this.activity, 55.0F));
        }
    }

    /**
     * Returns a city_item text view at full width, with the given value applied as the row's fixed
     * layout height.
     */
    private NovaTextView obtainTextView(View itemConvertView, ViewGroup parent, int backgroundResId, int minHeightDp) {
        NovaTextView textView = (itemConvertView instanceof NovaTextView) ? (NovaTextView) itemConvertView : null;
        if (textView == null) {
            textView = (NovaTextView) this.activity.getLayoutInflater().inflate(R.layout.city_item, parent, false);
        }
        // Padding is read before the background is set because a background drawable can replace
        // the view's padding; it is put back right after.
        int bottom = textView.getPaddingBottom();
        int top = textView.getPaddingTop();
        int right = textView.getPaddingRight();
        int left = textView.getPaddingLeft();
        textView.setBackgroundResource(backgroundResId);
        textView.setPadding(left, top, right, bottom);
        textView.setLayoutParams(new AbsListView.LayoutParams(-1, minHeightDp));
        return textView;
    }

    private NovaTextView bindSpannableWithColor(Spannable item, View itemConvertView, ViewGroup parent, int backgroundResId, int colorResId, int minHeightDp) {
        NovaTextView latestView = obtainTextView(itemConvertView, parent, backgroundResId, minHeightDp);
        latestView.setText(item);
        latestView.setTextColor(this.activity.getResources().getColor(colorResId));
        return latestView;
    }

    /**
     * Places the city_location_switch drawable left of the text with 5 dip spacing. The text color
     * is not set here.
     */
    private NovaTextView bindSpannableWithIcon(Spannable item, View itemConvertView, ViewGroup parent, int backgroundResId, int minHeightDp) {
        NovaTextView latestView = obtainTextView(itemConvertView, parent, backgroundResId, minHeightDp);
        latestView.setText(item);
        latestView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_location_switch, 0, 0, 0);
        latestView.setCompoundDrawablePadding(DisplayUtils.dip2px(this.activity, 5.0F));
        return latestView;
    }

    private NovaTextView createRetryView(Context context) {
        NovaTextView textView = new NovaTextView(context);
        textView.setText("重试");
        textView.setTextSize(15.0F);
        textView.setTextColor(context.getResources().getColor(R.color.main_normal_orange));
        textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.city_location_retry, 0, 0, 0);
        textView.setCompoundDrawablePadding(DisplayUtils.dip2px(context, 4.0F));
        return textView;
    }

    /**
     * Must be false because isEnabled differs from row to row.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    public Object getItem(int position) {
        // Positions at or past the end give null instead of throwing; negative positions are not
        // checked.
        if (position >= getCount()) return null;
        return this.items.get(position);
    }

    public long getItemId(int position) {
        Object item = getItem(position);
        if ((item instanceof City)) return ((City) item).id;
        // Rows that are not cities get an id made from their position; for example, position 2
        // gives 4294967296.
        return (long) position << 31;
    }

    public int getItemViewType(int position) {
        // Returns 1 for the location row and 2 for every other row, both within the three types
        // from getViewTypeCount.
        return getItem(position) == gpsMarker ? 1 : 2;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        // Only gpsMarker and CityCategory items produce a view; any other item returns null.
        if (item == gpsMarker) return buildLocatingView(convertView, parent);
        if ((item instanceof CityCategory)) {
            CityCategory categoryItem = (CityCategory) item;
            return buildCityGrid(categoryItem.title, categoryItem.cities, this.retryListener, convertView, parent, categoryItem.categoryId, categoryItem.action, categoryItem.type, categoryItem.subtitle);
        }
        return null;
    }

    public int getViewTypeCount() {
        return 3;
    }

    public boolean hasStableIds() {
        return true;
    }

    public boolean isEnabled(int position) {
        // Only the location row takes list clicks; grid cells use their own listener.
        return getItem(position) == gpsMarker;
    }
}
