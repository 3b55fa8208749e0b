/*
 * Tab bar item that inflates an icon, a name, a badge and a red dot. setInfo stores the item's
 * TabItemInfo. setSelected then applies the selected or unselected colour, text and icon. setTop
 * picks the text size and whether the icon shows. Call setInfo before setSelected, or setSelected
 * only updates the base selected state. Icon paths are resolved against the AppConfig and loaded
 * with Picasso.
 */
package com.meituan.mmp.lib.page.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.mmp.lib.config.AppConfig;
import com.meituan.mmp.lib.model.TabItemInfo;
import com.meituan.mmp.lib.util.ColorUtils;
import com.meituan.mmp.lib.util.FileUtils;
import com.meituan.mmp.lib.hera.R;
import com.squareup.picasso.Picasso;

public class TabItemView extends LinearLayout {
    private TabItemInfo info;
    private ImageView iconView;
    private TextView nameView;
    private TextView badgeView;
    private View redDotView;
    private AppConfig pageHost;

    /**
     * initViews may run before pageHost is set because it does not read it.
     */
    public TabItemView(Context context, AppConfig pageHost) {
        super(context);
        initViews(context);
        this.pageHost = pageHost;
    }

    private void initViews(Context context) {
        setGravity(Gravity.CENTER);
        inflate(context, R.layout.hera_tab_item_new, this);
        iconView = (ImageView) findViewById(R.id.item_icon);
        nameView = (TextView) findViewById(R.id.item_name);
        badgeView = (TextView) findViewById(R.id.mmp_badge);
        redDotView = findViewById(R.id.mmp_red_dot);
    }

    public void setInfo(TabItemInfo info) {
        this.info = info;
    }

    public TabItemInfo getInfo() {
        return this.info;
    }

    public String getPagePath() {
        // An empty string is returned when no info has been set.
        return this.info != null ? this.info.pagePath : "";
    }

    /**
     * Top tabs show larger text with no icon; other tabs show the icon with smaller text.
     */
    public void setTop(boolean isTop) {
        int textSizeResID;
        if (isTop) {
            textSizeResID = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_l);
            iconView.setVisibility(View.GONE);
        } else {
            textSizeResID = getResources().getDimensionPixelSize(R.dimen.tab_bar_text_size_s);
            iconView.setVisibility(View.VISIBLE);
        }

        // The value is already in pixels, so COMPLEX_UNIT_PX stops the size from being scaled a
        // second time.
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeResID);
    }

    public TextView getBadge() {
        return badgeView;
    }

    public View getRedDot() {
        return redDotView;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Without info there is nothing to draw, so only the selected state changes.
        if (info == null) {
            return;
        }

        String color;
        String iconUrl;

        if (selected) {
            color = info.selectedColor;
            iconUrl = info.selectedIconPath;
            // A default colour is used when the config gives no selected colour.
            if (TextUtils.isEmpty(color)) {
                color = "#FFC300";
            }
        } else {
            color = info.color;
            iconUrl = info.iconPath;
            if (TextUtils.isEmpty(color)) {
                color = "#7A7E83";
            }
        }
        nameView.setTextColor(ColorUtils.parseColor(color));
        nameView.setText(info.text);
        // Without an icon the tab shows text only
        if (TextUtils.isEmpty(iconUrl)) {
            setTop(true);
        }
        // Loading depends on setTop, so a top tab or an item without an icon path skips the
        // network or file load.
        if (iconView.getVisibility() == View.VISIBLE) {
            // The path is resolved against the app config first; fit().centerInside() scales the
            // image into the view's bounds.
            iconUrl = FileUtils.resolvePath(getContext(), iconUrl, pageHost);
            Picasso.with(getContext()).load(iconUrl).fit().centerInside().into(iconView);
        }
    }
}
