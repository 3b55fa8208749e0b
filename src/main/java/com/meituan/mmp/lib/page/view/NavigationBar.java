/*
 * A standalone RelativeLayout toolbar that inflates the same layout as MTNavigationBar and offers
 * title, color and progress setters of its own. All three constructors run initView, which finds
 * the child views, hides the menu icon and spinner, and wires both icons to onClick. The back icon
 * walks the context chain to an Activity and presses back. The menu icon forwards to the
 * MenuCallBack registered through setOnMenuCallBack.
 */
package com.meituan.mmp.lib.page.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meituan.mmp.lib.hera.R;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.lib.util.ThemeUtil;

public class NavigationBar extends RelativeLayout implements View.OnClickListener {

    private TextView titleView;
    private ProgressBar progressBar;

    /**
     * Replaces any earlier callback, and passing null makes menu clicks do nothing.
     */
    public void setOnMenuCallBack(MenuCallBack menuCallBack) {
        this.menuCallBack = menuCallBack;
    }

    private MenuCallBack menuCallBack;
    private ImageView menuIcon;

    private ImageView backIcon;

    public NavigationBar(Context context) {
        super(context);
        initView(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mmp_toolbar_layout, this);
        backIcon = findViewById(R.id.img_back);
        titleView = findViewById(R.id.title);
        // Uses the same screen-width-minus-130-dp cap as MTNavigationBar.
        titleView.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPxRounded(130));
        progressBar = findViewById(R.id.progress_bar);
        menuIcon = findViewById(R.id.img_menu);
        menuIcon.setVisibility(INVISIBLE);
        backIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        // A light theme gets a normal-weight title, and any other theme gets a bold one.
        if (ThemeUtil.isLightTheme()) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        hideProgressBar();
    }

    /**
     * Receives menu-icon clicks, and only one callback is held at a time.
     */
    public interface MenuCallBack {
        public void onMenuClick();
    }

    public void setTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void setTitle(int resid) {
        if (titleView != null) {
            titleView.setText(resid);
        }
    }

    public void setTitleTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
            // The icons take the title color too, so the text and both icons share one foreground
            // color.
            backIcon.setImageDrawable(tintDrawable(backIcon.getDrawable(), ColorStateList.valueOf(color)));
            menuIcon.setImageDrawable(tintDrawable(menuIcon.getDrawable(), ColorStateList.valueOf(color)));
        }
    }

    private static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    /**
     * Returns 45 dp converted to pixels, for example 135 px at density 3, without measuring this
     * bar.
     */
    public static int getMaximumHeight() {
        return DisplayUtils.dpToPxRounded(45);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.img_back) {
            goBack(view.getContext());
        } else if (id == R.id.img_menu && menuCallBack != null) {
            menuCallBack.onMenuClick();
        }
    }

    /**
     * Activity is checked first because an Activity is itself a ContextWrapper. Otherwise wrapper
     * layers are peeled recursively, and a chain that ends in a non-wrapper context does nothing.
     */
    public void goBack(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        } else if (context instanceof ContextWrapper) {
            goBack(((ContextWrapper) context).getBaseContext());
        }
    }

    public void hideProgressBar() {
        if (progressBar != null) {
            // INVISIBLE, not GONE, so the spinner keeps its layout space.
            progressBar.setVisibility(INVISIBLE);
        }
    }
}
