/*
 * Inflates a toolbar layout into a CustomNavigationBar and maps the base class's setter callbacks
 * onto the title text, progress bar, menu icon and back icon. The constructor runs initView, which
 * finds the child views and starts the menu and spinner hidden. It also sends both icon clicks
 * through onClick to the base class's back and share handlers. Subclasses use backIcon and
 * menuIcon directly, so they may touch them only after super(context) has returned.
 */
package com.meituan.mmp.lib.page.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.meituan.mmp.lib.hera.R;
import com.meituan.mmp.lib.util.DisplayUtils;
import com.meituan.mmp.lib.util.ThemeUtil;

public class MTNavigationBar extends CustomNavigationBar implements View.OnClickListener {
    private TextView titleView;
    private ProgressBar progressBar;
    protected ImageView menuIcon;
    protected ImageView backIcon;
    public MTNavigationBar(Context context) {
        super(context);
        initView(context);
    }

    @Override
    public void setNavigationBarTitle(CharSequence title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    @Override
    public void setNavigationBarTextColor(int color) {
        if (titleView != null) {
            titleView.setTextColor(color);
        }
    }

    @Override
    public void setNavigationBarIconColor(int color) {
        // Only a visible back icon is tinted, so an icon that a subclass made invisible keeps its
        // drawable as it is.
        if (backIcon != null && backIcon.getVisibility() == View.VISIBLE) {
            backIcon.setImageDrawable(tintDrawable(backIcon.getDrawable(), ColorStateList.valueOf(color)));
        }
        if (menuIcon != null) {
            menuIcon.setImageDrawable(tintDrawable(menuIcon.getDrawable(), ColorStateList.valueOf(color)));
        }
    }

    @Override
    public void showNavigationBarLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideNavigationBarLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(INVISIBLE);
        }
    }

    @Override
    public void showNavigationBarMenu() {
        if (menuIcon != null) {
            menuIcon.setVisibility(VISIBLE);
        }
    }

    @Override
    public void hideNavigationBarMenu() {
        if (menuIcon != null) {
            menuIcon.setVisibility(INVISIBLE);
        }
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mmp_toolbar_layout, this);
        backIcon = findViewById(R.id.img_back);
        titleView = findViewById(R.id.title);
        // Caps the title width at screen width minus 130 dp; for example, a 1080 px wide screen at
        // density 3 gives 1080 - 390 = 690 px.
        titleView.setMaxWidth(DisplayUtils.getScreenWidth(context) - DisplayUtils.dpToPxRounded(130));
        progressBar = findViewById(R.id.progress_bar);
        menuIcon = findViewById(R.id.img_menu);
        // The menu starts hidden, and showNavigationBarMenu reveals it.
        menuIcon.setVisibility(INVISIBLE);
        backIcon.setOnClickListener(this);
        menuIcon.setOnClickListener(this);
        if (ThemeUtil.isLightTheme()) {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        } else {
            titleView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        // The spinner stays invisible until showNavigationBarLoading is called.
        hideNavigationBarLoading();
    }

    private static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The tint applies to the wrapped drawable, so the returned drawable must replace the
        // view's current one for the color to show.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    @Override
    public void onClick(View view) {
        // One listener serves both icons, so it dispatches by view id, and clicks on any other id
        // are ignored.
        int id = view.getId();
        if (id == R.id.img_back) {
            onUserClickBackIcon();
        } else if (id == R.id.img_menu) {
            onUserClickShareIcon();
        }
    }
}
