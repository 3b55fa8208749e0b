/*
 * Shows search results from one public items list that mixes City rows and String header rows. A
 * City row shows the name in black, then the English name or area name in gray, at 45 dip height.
 * Any other item is shown as a 32 dip gray header with its string, or with empty text if it is not
 * a String. Only City rows are clickable, and every row reports id 0.
 */
package com.dianping.lite.city.cityswitch;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.util.DisplayUtils;
import com.dianping.widget.view.NovaTextView;

import java.util.ArrayList;
import java.util.Locale;

public class SearchResultAdapter extends BaseAdapter {
    /**
     * Public so callers can fill it directly and CitySectionAdapter can scan it for section
     * matches.
     */
    public ArrayList<Object> items = new ArrayList<Object>();
    private BaseActivity activity;

    public SearchResultAdapter(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Keeps a recycled NovaTextView, and saves the padding and puts it back around the background
     * change, as the city list adapter does.
     */
    private NovaTextView obtainTextView(View itemConvertView, ViewGroup parent, int backgroundResId,
                                        int minHeightDp) {
        NovaTextView textView =
                (itemConvertView instanceof NovaTextView) ? (NovaTextView) itemConvertView : null;
        if (textView == null) {
            textView = (NovaTextView) activity.getLayoutInflater().inflate(R.layout.city_item, parent, false);
        }
        int bottom = textView.getPaddingBottom();
        int top = textView.getPaddingTop();
        int right = textView.getPaddingRight();
        int left = textView.getPaddingLeft();
        textView.setBackgroundResource(backgroundResId);
        textView.setPadding(left, top, right, bottom);
        textView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, minHeightDp));
        return textView;
    }

    private NovaTextView bindTextItem(String item, View itemConvertView, ViewGroup parent,
                                      int backgroundResId, int colorResId, int minHeightDp) {
        NovaTextView latestView = obtainTextView(itemConvertView, parent, backgroundResId, minHeightDp);
        latestView.setPadding(latestView.getPaddingLeft(), latestView.getPaddingTop(),
                latestView.getPaddingRight(), latestView.getPaddingBottom());
        latestView.setText(item);
        latestView.setTextColor(activity.getResources().getColor(colorResId));
        return latestView;
    }

    private NovaTextView bindSpannableItem(Spannable item, View itemConvertView, ViewGroup parent,
                                           int backgroundResId, int minHeightDp) {
        NovaTextView latestView = obtainTextView(itemConvertView, parent, backgroundResId, minHeightDp);
        latestView.setText(item);
        return latestView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check, so a bad position throws here.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        Object obj = getItem(position);
        return obj instanceof City;
    }

    // use supplied convertView if it's not null, otherwise create a new one
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object item = getItem(position);
        if (item instanceof City) {
            City city = (City) item;
            StringBuilder builder = new StringBuilder(city.name);
            // The English name gets its first letter uppercased, so a two-character name with
            // beijing gives the name, a space and Beijing, 10 characters in all. The area name in
            // parentheses is used only when there is no English name.
            String sortKey = city.englishName;
            if (!TextUtils.isEmpty(sortKey)) {
                builder.append(" "
                        + sortKey.substring(0, 1).toUpperCase(Locale.US) + sortKey.substring(1));
            } else if (!TextUtils.isEmpty(city.areaName)) {
                builder.append(" (");
                builder.append(city.areaName);
                builder.append(")");
            }
            SpannableString spannableString = new SpannableString(builder);
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.black)),
                    0, city.name.length(), 17);
            // The gray span starts right at the end of the name, so it includes the separating
            // space.
            spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.light_gray)),
                    city.name.length(),
                    builder.length(), 17);
            return bindSpannableItem(spannableString, convertView, parent,
                    R.drawable.city_bottom_background, DisplayUtils.dip2px(activity, 45.0F));
        }
        // Items that are not City, including null or other objects, render as header text, and
        // isEnabled leaves those rows disabled.
        return bindTextItem((item instanceof String) ? (String) item : "", convertView, parent,
                R.drawable.white_bg, R.color.light_gray, DisplayUtils.dip2px(activity, 32.0F));
    }
}
