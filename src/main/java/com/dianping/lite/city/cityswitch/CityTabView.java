/*
 * Builds a two-tab header from an inflated layout, where each tab is a title above an underline
 * sized to the title's text width. All selection goes through selectTab, which restyles both tabs
 * so the chosen one is bold with a gradient underline and the other is plain on white. It then
 * records currentIndex and posts the new index to an optional listener. Clicks on either tab route
 * into selectTab.
 */
package com.dianping.lite.city.cityswitch;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dianping.lite.R;
import com.dianping.util.DisplayUtils;

/**
 * 简单的tab组件，分别由一个标题和一个在底部的色块组成。
 */
public class CityTabView extends LinearLayout implements View.OnClickListener {

	RelativeLayout leftTab;
	RelativeLayout rightTab;

	TextView leftTitle;
	TextView rightTitle;

	View leftLine;
	View rightLine;

	/**
	 * -1 means nothing is selected yet, so the constructor's selectTab(0) is never rejected as a
	 * repeat.
	 */
	int currentIndex = -1;

	public CityTabView(Context context) {
		super(context);
	}

	public CityTabView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Attaching with true makes this LinearLayout the parent of the layout's content, so the
		// findViewById calls below search it.
		LayoutInflater.from(context).inflate(R.layout.city_switch_tab, this, true);
		leftTab = (RelativeLayout)findViewById(R.id.tab1);
		rightTab = (RelativeLayout)findViewById(R.id.tab2);
		leftTitle = (TextView)findViewById(R.id.title1);
		rightTitle = (TextView)findViewById(R.id.title2);
		leftLine = findViewById(R.id.tv_line_1);
		rightLine = findViewById(R.id.tv_line_2);

		//左
		ViewGroup.LayoutParams params = leftLine.getLayoutParams();
		// The underline width is measured from the title text as it is when inflated; later calls
		// to setLeftTitleText or setRightTitleText do not resize it.
		params.width = DisplayUtils.getTextWidth(leftTitle);
		leftLine.setLayoutParams(params);

		//右
		params = rightLine.getLayoutParams();
		params.width = DisplayUtils.getTextWidth(rightTitle);
		rightLine.setLayoutParams(params);

		// No listener can be set yet at this point, so the initial selection fires no callback.
		selectTab(0);
		leftTab.setOnClickListener(this);
		rightTab.setOnClickListener(this);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	public interface TabChangeListener {
		public void onTabChanged(int index);
	}

	TabChangeListener tabChangeListener;

	/**
	 * Replaces any earlier listener; null stops later callbacks, since selectTab checks the field
	 * before posting.
	 */
	public void setTabChangeListener(TabChangeListener listener) {
		this.tabChangeListener = listener;
	}

	public void setLeftTitleText(String title) {
		leftTitle.setText(title);
	}

	public void setRightTitleText(String title) {
		rightTitle.setText(title);
	}

	/**
	 * 选择一个tab
	 * @param index 0-居左，1-居右
	 * @return true-切换到这个tab，false-没有切换
	 */
	public boolean selectTab(int index) {
		// A repeat selection, for example clicking the already active left tab, returns false and
		// posts nothing.
		if (currentIndex == index) {
			return false;
		}

		if (index == 0) {
			currentIndex = index;
			leftLine.setBackground(getResources().getDrawable(R.drawable.city_background_gradient_switch));
			leftTitle.setTextColor(getResources().getColor(R.color.btn_weight_normal));
			leftTitle.setTypeface(Typeface.DEFAULT_BOLD);
			rightLine.setBackgroundColor(getResources().getColor(R.color.white));
			rightTitle.setTextColor(getResources().getColor(R.color.deep_gray));
			rightTitle.setTypeface(Typeface.DEFAULT);
		} else if (index == 1){
			currentIndex = index;
			leftLine.setBackgroundColor(getResources().getColor(R.color.white));
			leftTitle.setTextColor(getResources().getColor(R.color.deep_gray));
			leftTitle.setTypeface(Typeface.DEFAULT);
			rightLine.setBackground(getResources().getDrawable(R.drawable.city_background_gradient_switch));
			rightTitle.setTextColor(getResources().getColor(R.color.btn_weight_normal));
			rightTitle.setTypeface(Typeface.DEFAULT_BOLD);
		}
		if (tabChangeListener != null) {
			// The callback is posted with the index selected by this call, so two quick switches
			// each report their own index.
			final int selectedIndex = currentIndex;
			// post runs the callback later from the view's message queue, after the restyling, not
			// synchronously inside selectTab.
			post(new Runnable() {
				@Override
				public void run() {
					tabChangeListener.onTabChanged(selectedIndex);
				}
			});
		}

		return true;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by identity against the two tab containers registered in the
		// constructor.
		if (v == leftTab) {
			selectTab(0);
		} else if (v == rightTab) {
			selectTab(1);
		}
	}
}
