package com.dianping.lite.city.widgets;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.lite.R;

/**
 * A search box that is only a button: an icon and a hint; a click opens the real search.
 */
public class ButtonSearchBar extends LinearLayout {

    public interface ButtonSearchBarListener {
        void onSearchClicked();
    }

    public interface SearchBarListener extends ButtonSearchBarListener {
        void onSearchBarClick();

        @Override
        default void onSearchClicked() {
            onSearchBarClick();
        }
    }

    private final ImageView searchIcon;
    private final TextView searchText;

    public ButtonSearchBar(Context context) {
        super(context);
        LinearLayout inner = new LinearLayout(context);
        inner.setId(R.id.search_layout);
        searchIcon = new ImageView(context);
        searchText = new TextView(context);
        inner.addView(searchIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        inner.addView(searchText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(inner, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ImageView getSearchIconView() {
        return searchIcon;
    }

    public TextView getSearchTextView() {
        return searchText;
    }

    public void setHint(int resId) {
        searchText.setHint(resId);
    }

    public void setButtonSearchBarListener(final ButtonSearchBarListener listener) {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSearchClicked();
            }
        });
    }
}
