package com.dianping.lite.city.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.dianping.lite.R;

/**
 * A screen's title bar: a back button, a title and a subtitle. BaseActivity puts it above the
 * content, except a bar of style 2, which the screen lays out itself.
 */
public class TitleBar {
    public final int style;
    private final View view;

    private TitleBar(View view, int style) {
        this.view = view;
        this.style = style;
    }

    public static TitleBar create(Activity activity, int style) {
        View view = LayoutInflater.from(activity).inflate(R.layout.title_bar, null);
        return new TitleBar(view, style);
    }

    public View getView() {
        return view;
    }

    public View findView(int id) {
        return view.findViewById(id);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        View left = view.findViewById(R.id.left_title_button);
        left.setOnClickListener(listener);
    }

    public void setTitle(CharSequence title) {
        ((android.widget.TextView) view.findViewById(R.id.title_bar_title)).setText(title);
    }

    /**
     * A view in place of the title, laid out by its own FrameLayout parameters.
     */
    public void setCustomView(View custom) {
        view.findViewById(R.id.title_bar_titles).setVisibility(View.GONE);
        ((android.view.ViewGroup) view).addView(custom);
    }

    public void setVisibility(int visibility) {
        view.setVisibility(visibility);
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
