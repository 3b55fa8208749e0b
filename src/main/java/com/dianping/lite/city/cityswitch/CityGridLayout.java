/*
 * Shows a titled grid of cities, three per row, and hides the whole block when there is nothing to
 * show. setItems checks its input, clears old rows and cuts the list into chunks of three.
 * createRow pads each chunk to three equal cells, and createItemView builds each clickable city
 * cell. setItems stores the listener in a field before any row is built, and every cell reads it,
 * so one listener serves all cells and finds the clicked City through the view tag.
 */
package com.dianping.lite.city.cityswitch;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.lite.R;
import com.dianping.lite.data.City;
import com.dianping.util.DisplayUtils;
import com.dianping.widget.view.NovaTextView;

import java.util.ArrayList;
import java.util.List;

public class CityGridLayout extends LinearLayout {

    private LinearLayout rootLayout;
    private TextView titleView;

    private LinearLayout categoryContainer;
    private OnClickListener itemClickListener;

    public CityGridLayout(Context context) {
        this(context, null);
    }

    public CityGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with attachToRoot true puts the layout's views under this view, so the
        // findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.city_category_layout, this, true);
        rootLayout = (LinearLayout) findViewById(R.id.layout);
        titleView = (TextView) findViewById(R.id.city_title);
        categoryContainer = (LinearLayout) findViewById(R.id.recommend_category_container);
        categoryContainer.setBackgroundColor(getResources().getColor(R.color.white));
    }
    
    /**
     * colum caps how many cities are shown, and -1 means all. Whole rows of three are added while
     * the start index is below the cap, so a cap that is not a multiple of three rounds up: colum
     * 4 on 7 cities shows 6.
     */
    public void setItems(String titleName, ArrayList<City> citys, final View.OnClickListener listener, int colum, String title, int categoryId) {
        // A null or empty list, or colum 0, hides the block and leaves any earlier rows in place.
        if (citys == null || citys.size() == 0 || colum == 0) {
            rootLayout.setVisibility(View.GONE);
            return;
        }
        rootLayout.setVisibility(View.VISIBLE);
        titleView.setText(titleName);
        LayoutParams layoutParams = (LayoutParams) rootLayout.getLayoutParams();
        // Only the title equal to the literal compared here gets a 10dp bottom margin and 10dp
        // padding. Any other title sets both to zero, which clears values left by an earlier call.
        layoutParams.bottomMargin = "国内热门城市".equals(titleName) ? DisplayUtils.dip2px(getContext(), 10) : 0;
        rootLayout.setLayoutParams(layoutParams);
        categoryContainer.setPadding(categoryContainer.getPaddingLeft(), categoryContainer.getPaddingTop(), categoryContainer.getPaddingRight(), DisplayUtils.dip2px(getContext(), "国内热门城市".equals(titleName) ? 10 : 0));
        categoryContainer.removeAllViews();
        itemClickListener = listener;
        if (colum == -1) {
            // Any other negative value runs the loop zero times, leaving the block visible but
            // empty.
            colum = citys.size();//-1 表示显示全部
        }
        for (int i = 0; i < citys.size() && i < colum; ) {
            // With 7 cities all shown, i=0 gives [0,3), i=3 gives [3,6) and i=6 gives [6,7), so
            // the last row holds one city.
            int to = i + 3 > citys.size() ? citys.size() : i + 3;
            //数组截取，left-closed, right-open interval
            List<City> roots = citys.subList(i, to);
            LinearLayout layout = createRow(roots, title, categoryId);
            categoryContainer.addView(layout);
            i += 3;
        }

    }

    private LinearLayout createRow(List<City> roots, String title, int categoryId) {
        LinearLayout rowView = new LinearLayout(getContext());
        rowView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        rowView.setOrientation(HORIZONTAL);
        rowView.setBackgroundResource(R.color.transparent);

        // Runs max(roots.size(), 3) times, so a one-city chunk gets two blank cells.
        for (int i = 0; i < roots.size() || i < 3; i++) {
            if (i < roots.size()) {
                NovaTextView categoryInfoView = createItemView(roots.get(i), title, categoryId);
                rowView.addView(categoryInfoView);
            } else {
                // Blanks copy the cells' zero width, weight 1 and 4dp margins, so columns line up
                // even in a short last row.
                LayoutParams divider = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                divider.weight = 1;
                View blankView = new View(getContext());
                blankView.setLayoutParams(divider);
                divider.leftMargin = DisplayUtils.dip2px(getContext(), 4);
                divider.rightMargin = DisplayUtils.dip2px(getContext(), 4);
                divider.topMargin = DisplayUtils.dip2px(getContext(), 4);
                divider.bottomMargin = DisplayUtils.dip2px(getContext(), 4);

                rowView.addView(blankView);
            }
        }
        return rowView;
    }

    private NovaTextView createItemView(City root, String title, int categoryId) {
        NovaTextView categoryInfoView = new NovaTextView(getContext());
        categoryInfoView.setGAString(title, root.getName());
        categoryInfoView.gaUserInfo.category_id = categoryId;
        categoryInfoView.setClickable(true);
        LayoutParams divider = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
        divider.weight = 1;
        divider.leftMargin = DisplayUtils.dip2px(getContext(), 4);
        divider.rightMargin = DisplayUtils.dip2px(getContext(), 4);
        divider.topMargin = DisplayUtils.dip2px(getContext(), 4);
        divider.bottomMargin = DisplayUtils.dip2px(getContext(), 4);
        divider.gravity = Gravity.CENTER;

        categoryInfoView.setLayoutParams(divider);
        categoryInfoView.setPadding(0, DisplayUtils.dip2px(getContext(), 10), 0, DisplayUtils.dip2px(getContext(), 8));
        categoryInfoView.setBackgroundResource(R.drawable.city_recommend_categroy_bkg);
        categoryInfoView.setGravity(Gravity.CENTER);
        categoryInfoView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        categoryInfoView.setText(root.getName());
        categoryInfoView.setSingleLine(true);
        categoryInfoView.setEllipsize(TextUtils.TruncateAt.END);
        // A City with id -1 is drawn in light red and all others in deep gray.
        if (root.getId() == -1) {
            categoryInfoView.setTextColor(getResources().getColor(R.color.light_red));
        } else {
            categoryInfoView.setTextColor(getResources().getColor(R.color.deep_gray));
        }
        // The tag carries the City so the shared listener can tell which cell was clicked.
        categoryInfoView.setTag(root);
        categoryInfoView.setOnClickListener(itemClickListener);
        return categoryInfoView;
    }
}
