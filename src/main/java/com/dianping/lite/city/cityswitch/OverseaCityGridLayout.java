/*
 * Builds one category block of the picker: a header with title and subtitle above a grid of label
 * cells, columnCount per row. setItems clears and rebuilds the rows, and createRow pads a short
 * row with empty weighted views. createLabelItem inflates each cell, renders it by the item's
 * type, and tags it with the item so the shared click listener can tell which item was tapped.
 */
package com.dianping.lite.city.cityswitch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.lite.data.Destination;
import com.dianping.util.DisplayUtils;
import com.dianping.widget.view.NovaRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class OverseaCityGridLayout extends LinearLayout {

    private TextView titleView;
    private TextView subtitleView;
    private LinearLayout container;
    private LinearLayout recommendContainer;
    /**
     * Cells per row; two unless the three-argument constructor sets it.
     */
    private int columnCount = 2;
    private OnClickListener clickListener;

    public OverseaCityGridLayout(Context context) {
        this(context, null);
    }

    public OverseaCityGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.city_oversea_category_layout, this, true);
        container = (LinearLayout) this.findViewById(R.id.layout);
        titleView = (TextView) this.findViewById(R.id.city_title);
        subtitleView = (TextView) this.findViewById(R.id.city_subtitle);
        recommendContainer = (LinearLayout) this.findViewById(R.id.recommend_category_container);
    }

    /**
     * Sets the column count and pads the cell area 10dp on the left and rightMargin dp on the
     * right.
     */
    public OverseaCityGridLayout(Context context, int columnCount, int rightMargin) {
        this(context, null);
        this.columnCount = columnCount;
        recommendContainer.setPadding(DisplayUtils.dip2px(context, 10), 0, DisplayUtils.dip2px(context, rightMargin), 0);
    }

    /**
     * count selects the mode: -2 shows only the header, 0 or a null or empty list hides the whole
     * block, and -1 shows every item. A positive count stops new rows once that many items are
     * reached. Rows are whole, so with 5 items, 2 columns and count 3, rows start at i=0 and i=2
     * and show 4 items.
     */
    public void setItems(String title, ArrayList items, OnClickListener listener, int count,
                         String gaUserInfo, int categoryId, String subtitle) {
        // -2 returns before items are checked, so the header shows even with no items.
        if(count == -2) {
            container.setVisibility(View.VISIBLE);
            recommendContainer.setVisibility(View.GONE);
            titleView.setText(title);
            subtitleView.setText(subtitle);
            return;
        }

        if (items == null || items.size() == 0 || count == 0) {
            container.setVisibility(View.GONE);
            return;
        } else {
            container.setVisibility(View.VISIBLE);
            recommendContainer.setVisibility(View.VISIBLE);
        }

        titleView.setText(title);
        subtitleView.setText(subtitle);

        // Old rows are removed so repeated calls do not stack grids.
        recommendContainer.removeAllViews();

        this.clickListener = listener;

        if (count == -1) {
            count = items.size();
        }

        for (int i = 0; i < items.size() && i < count; i += columnCount) {

            // The subList end is clamped to the list size; e.g. 5 items in 2 columns give [0,2),
            // [2,4) and [4,5).
            List objList = items.subList(i, (i + columnCount) > items.size() ? items.size() : i + (columnCount));
            LinearLayout ll = createRow(objList, gaUserInfo, categoryId);
            recommendContainer.addView(ll);
        }

    }


    /**
     * Fills one horizontal row. It loops to the larger of the item count and columnCount, so a
     * short last row gets blank weight-1 views and its cells keep the width of cells in full rows.
     */
    private LinearLayout createRow(List objList, String gaUserInfo, int categoryId) {

        LinearLayout rowLayout = new LinearLayout(getContext());

        rowLayout.setLayoutParams(
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rowLayout.setOrientation(LinearLayout.HORIZONTAL);

        rowLayout.setBackgroundResource(R.color.transparent);

        for (int i = 0; i < objList.size() || i < columnCount; i++) {
            if (i >= objList.size()) {
                LinearLayout.LayoutParams p
                        = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
                p.weight = 1;

                View view = new View(getContext());

                view.setLayoutParams(p);

                // The margins go on the params object already set on the view, matching the 4dp
                // margins of real cells.
                p.leftMargin = DisplayUtils.dip2px(getContext(), 4);
                p.rightMargin = DisplayUtils.dip2px(getContext(), 4);
                p.topMargin = DisplayUtils.dip2px(getContext(), 4);
                p.bottomMargin = DisplayUtils.dip2px(getContext(), 4);

                rowLayout.addView(view);

            } else {

                FrameLayout item = createLabelItem(objList.get(i), gaUserInfo, categoryId);

                rowLayout.addView(item);

            }
        }

        return rowLayout;

    }

    /**
     * Inflates one label cell with weight 1 and 4dp margins and renders it by type: City,
     * Destination or String. Other types keep the layout's defaults.
     */
    private <T> FrameLayout createLabelItem(T obj, String gaUserInfo, int categoryId) {

        FrameLayout f = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.city_main_label_item, null);

        LinearLayout.LayoutParams p
                = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
        p.weight = 1;
        p.leftMargin = DisplayUtils.dip2px(getContext(), 4);
        p.rightMargin = DisplayUtils.dip2px(getContext(), 4);
        p.topMargin = DisplayUtils.dip2px(getContext(), 4);
        p.bottomMargin = DisplayUtils.dip2px(getContext(), 4);
        p.gravity = Gravity.CENTER;
        f.setLayoutParams(p);

        NovaRelativeLayout layout = (NovaRelativeLayout) f.findViewById(R.id.main_city_label_item_layout);
        TextView name = (TextView) f.findViewById(R.id.main_city_label_item_name);
        TextView extraInfo = (TextView) f.findViewById(R.id.main_city_label_item_extra_info);
        ImageView tag = (ImageView) f.findViewById(R.id.main_city_label_item_tag);

        if (obj instanceof City) {

            City city = (City) obj;
            layout.setGAString(gaUserInfo, city.name);
            // Cities in groups 1 and 2 show a fixed region name. In group 3, id 340 shows the
            // region name, and other ids show their own name with the region as extra info.
            switch (CityIdGroups.getGroupType(city.id)) {
                case 1:
                    name.setText("中国香港");
                    break;
                case 2:
                    name.setText("中国澳门");
                    break;
                case 3:
                    if (city.id == 340) {
                        name.setText("中国台湾");
                    } else {
                        extraInfo.setText("(中国台湾)");
                        name.setText(city.name);
                    }
                    break;
                default:
                    name.setText(city.name);
            }

            // A city id of -1 is drawn light red, all others deep gray.
            if (city.id == (-1)) {
                name.setTextColor(getResources().getColor(R.color.light_red));
            } else {
                name.setTextColor(getResources().getColor(R.color.deep_gray));
            }
        } else if (obj instanceof Destination) {
            Destination desCity = (Destination) obj;
            layout.setGAString(gaUserInfo, desCity.name);
            name.setText(desCity.name);
            extraInfo.setText(desCity.extraInfo);
            // Tags "hot" and "new" match case-insensitively and show their badge; any other value
            // hides the badge.
            if ("hot".equalsIgnoreCase(desCity.tag)) {
                tag.setVisibility(View.VISIBLE);
                tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_hot_tag));
            } else if ("new".equalsIgnoreCase(desCity.tag)) {
                tag.setVisibility(View.VISIBLE);
                tag.setBackgroundDrawable(getResources().getDrawable(R.drawable.city_new_tag));
            } else {
                tag.setVisibility(View.GONE);
            }
        } else if (obj instanceof String) {
            name.setTextColor(getResources().getColor(R.color.light_gray));
            name.setText((String) obj);
        }

        // The category id goes into the layout's analytics info. The item itself becomes the
        // clickable layout's tag, which is how a listener such as OverseaCityFragment.onClick
        // tells which item was tapped.
        layout.gaUserInfo.category_id = categoryId;
        layout.setTag(obj);

        layout.setOnClickListener(clickListener);

        return f;

    }
}
