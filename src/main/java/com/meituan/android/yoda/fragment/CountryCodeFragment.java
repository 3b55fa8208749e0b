/*
 * Shows a searchable list of countries with their codes and passes the one the user taps to the
 * host activity. Groups from CountryCodeRepository are flattened into a CountryIndex. That index
 * is shared by SectionDecoration, which draws the group headers and dividers, by CountryAdapter,
 * which binds the rows, and by SlideBarView, whose titles jump to the first row of a group. A tap
 * is sent to every CountryCodeCallback the activity offers, and then to CountryCodeHelper. The
 * action bar title is changed in onStart and restored in onStop.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.CountryGroup;
import com.meituan.android.yoda.interfaces.CountryCodeCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.config.ui.ResourceConfig;
import com.meituan.android.yoda.data.CountryCodeRepository;
import com.meituan.android.yoda.bridge.CountryCodeHost;
import com.meituan.android.yoda.util.CountryCodeHelper;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.paybase.utils.KeyboardUtils;
import com.meituan.android.yoda.widget.view.SlideBarView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * @description 国家区号选择页
 */
public class CountryCodeFragment extends BaseFragment {

    private RecyclerView mRecyclerView;
    private CountryAdapter mAdapter;
    private SectionDecoration mRecycleViewDecoration;
    private SlideBarView mSlideBarView;
    private LinearLayoutManager mLayoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_countrycode, container, false);
    }

    @Override
    protected void onVisibleChanged(boolean visible) {
        if (visible) {
            // Hides the keyboard when the page appears. When it is hidden, it scrolls back to the
            // top so the next showing starts at the first group.
            KeyboardUtils.hideKeyboard(mRecyclerView);
        } else if (mLayoutManager != null) {
            mLayoutManager.scrollToPositionWithOffset(0, 0);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // The views must exist before the data is loaded, because the load reaches mRecyclerView,
        // the decoration and mSlideBarView.
        getCountryCodeData();
    }

    private void initView(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.yoda_countrycode_recyclerView);
        // The decoration is kept in a field so the index can be given to it once the data arrives.
        mRecyclerView.addItemDecoration(mRecycleViewDecoration = new SectionDecoration());
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mLayoutManager = new LinearLayoutManager(getActivity(), OrientationHelper.VERTICAL, false);
        mRecyclerView.setLayoutManager(mLayoutManager);

        mSlideBarView = (SlideBarView) view.findViewById(R.id.yoda_countrycode_slideBarView);
    }

    private void getCountryCodeData() {
        CountryCodeRepository.getInstance().fetchCountryCodes(this::onCountryCodeListLoaded);
    }

    final void onCountryCodeListLoaded(final List<CountryGroup> list) {
        // A null or empty result is dropped, so the list stays empty and no index is built.
        if (list != null && list.size() > 0) {
            // The list is applied through post rather than directly inside the repository
            // callback.
            post(() -> applyCountryCodeList(list));
        }
    }

    final void applyCountryCodeList(List<CountryGroup> list) {
        initCountryCodeData(CountryIndex.fromBeans(list));
    }

    private void initCountryCodeData(final CountryIndex countryIndex) {
        if (countryIndex == null) {
            return;
        }
        // Creates the adapter only on the first load and reuses it on later loads.
        initAdapter();
        mRecycleViewDecoration.setCountryIndex(countryIndex);
        List<String> indexBarData = new ArrayList<>();
        // ArrayMap keeps entries sorted by key hash, and an Integer hashes to its own value, so
        // the slide bar titles come out in list order.
        indexBarData.addAll(countryIndex.indexTitles.values());
        mSlideBarView.setData(indexBarData);
        mSlideBarView.setOnIndexSelectedListener(title -> scrollToCountryTitle(countryIndex, title));
        mAdapter.setData(countryIndex);
    }

    final void scrollToCountryTitle(CountryIndex data, String string) {
        // Scans the titles in a straight line and jumps to the first position whose title matches,
        // so with duplicate titles the first group wins. An unknown title scrolls nowhere.
        for (Map.Entry<Integer, String> entry : data.indexTitles.entrySet()) {
            if (string.equals(entry.getValue())) {
                // The offset of 0 puts the group's first row at the top edge.
                mLayoutManager.scrollToPositionWithOffset(entry.getKey(), 0);
                break;
            }
        }
    }

    private void initAdapter() {
        if (mAdapter == null) {
            mAdapter = new CountryAdapter(this::onCountrySelected);
            mRecyclerView.setAdapter(mAdapter);
        }
    }

    final void onCountrySelected(String[] countries) {
        setCountryCodeData(countries);
        // The callbacks receive the selection before CountryCodeHelper is told about it.
        CountryCodeHelper.getInstance().onCountryCodeSelected(getActivity());
    }

    private void setCountryCodeData(final String[] countries) {
        // If the activity is not a CountryCodeHost, nobody receives the selection, but
        // CountryCodeHelper is still called.
        if (getActivity() instanceof CountryCodeHost) {
            for (CountryCodeCallback callback : ((CountryCodeHost) getActivity()).getCountryCodeCallbacks()) {
                callback.setCountryCode(countries);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        setNewTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        KeyboardUtils.hideKeyboard(mRecyclerView);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Puts back the title set in onStart, using the theme title from ResourceConfig.
        revertTitle();
    }

    private void setNewTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle("选择手机号归属地");
            }
        }
    }

    private void revertTitle() {
        if (getActivity() instanceof AppCompatActivity) {
            ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (actionBar != null) {
                actionBar.setTitle(ResourceConfig.getTheme().getTitle());
            }
        }
    }

    @Override
    protected int getBackground() {
        return 0;
    }

    @Override
    int getType() {
        return 2147483643;
    }

    @Override
    String getCid() {
        return null;
    }

    @Override
    void recycle() {

    }

    /**
     * Holds the flattened country list together with a map from list position to group title. Only
     * positions that start a group have an entry.
     */
    static class CountryIndex {

        List<CountryGroup.CountryItem> countries;
        android.support.v4.util.ArrayMap<Integer, String> indexTitles;

        private CountryIndex() {
            countries = new ArrayList<>();
            indexTitles = new android.support.v4.util.ArrayMap<>();
        }

        /**
         * Flattens the groups into one list and records each group's first position with its index title.
         */
        static CountryIndex fromBeans(List<CountryGroup> groups) {
            CountryIndex data = new CountryIndex();
            for (CountryGroup group : groups) {
                // The key is the size before the group is added, which is the group's first
                // position. For groups A with 3 items and B with 2, the titles are {0: A, 3: B}
                // and there are 5 countries.
                data.indexTitles.put(data.countries.size(), group.getIndexTitle());
                data.countries.addAll(group.getCountries());
            }
            return data;
        }
    }

    private static class CountryHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView zhNameView;
        TextView belongNumView;

        CountryHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            zhNameView = (TextView) itemView.findViewById(R.id.yoda_phonebelong_zhName);
            belongNumView = (TextView) itemView.findViewById(R.id.yoda_phonebelong_belongNum);
        }
    }

    /**
     * Reserves and paints the space above each row: a tall band with the group title above rows
     * that start a group, and a thin divider above the others.
     */
    private class SectionDecoration extends RecyclerView.ItemDecoration {

        private Rect textBounds = new Rect();
        private TextPaint textPaint;
        private Paint bgPaint;
        /**
         * Sizes are converted from dp to pixels once, when the decoration is built.
         */
        private float dividerHeight = DensityUtils.dpToPx(0.5f);
        private float titleHeight = DensityUtils.dpToPx(27f);
        private float titleLeftPadding = DensityUtils.dpToPx(12f);
        private CountryIndex countryIndex;

        SectionDecoration() {
            bgPaint = new Paint();
            bgPaint.setColor(Color.parseColor("#F1F1F1"));
            bgPaint.setAntiAlias(true);

            textPaint = new TextPaint();
            textPaint.setColor(Color.parseColor("#999999"));
            textPaint.setAntiAlias(true);
            textPaint.setTextSize(DensityUtils.spToPx(12f));
        }

        public void setCountryIndex(CountryIndex countryIndex) {
            this.countryIndex = countryIndex;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Before the index is set, no space is reserved.
            if (countryIndex != null) {
                if (TextUtils.isEmpty(countryIndex.indexTitles.get(parent.getChildAdapterPosition(view)))) {
                    // Adding 0.5 before the int cast rounds to the nearest pixel. For example, a
                    // divider of 1.5 px becomes 2.
                    outRect.set(0, (int) (dividerHeight + 0.5), 0, 0);
                } else {
                    // Positions 0 and 3 in the A/B example get the title height here, and the rest
                    // get the divider height.
                    outRect.set(0, (int) (titleHeight + 0.5), 0, 0);
                }
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
            if (countryIndex == null) {
                return;
            }
            final int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View view = parent.getChildAt(i);
                final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
                // The band spans the RecyclerView's full width.
                float left = parent.getLeft();
                float right = parent.getRight();
                // The band is drawn just above the row's top margin, in the space reserved by
                // getItemOffsets.
                float top = view.getTop() - params.topMargin;
                String title = countryIndex.indexTitles.get(parent.getChildAdapterPosition(view));
                if (TextUtils.isEmpty(title)) {
                    c.drawRect(left, top - dividerHeight, right, top, bgPaint);
                } else {
                    c.drawRect(left, top - titleHeight, right, top, bgPaint);
                    // Centers the text vertically in the band. With a band of 81 px and a text
                    // height of 36, the baseline sits 22.5 px above the row.
                    c.drawText(title, left + titleLeftPadding, top - (titleHeight - KeyboardUtils.getTextHeight(textPaint, title, textBounds)) / 2f, textPaint);
                }
            }
        }
    }

    /**
     * Binds rows from the CountryIndex and reports a tap as a pair of name and code, after a short
     * delay.
     */
    static class CountryAdapter extends RecyclerView.Adapter<CountryHolder> {

        private StatusWatcher<String[]> listener;
        private CountryIndex countryIndex = null;
        /**
         * Shared across all rows, so only one delayed selection can be pending at a time.
         */
        private boolean clickable = true;

        CountryAdapter(StatusWatcher<String[]> listener) {
            this.listener = listener;
        }

        public void setData(final CountryIndex countryIndex) {
            this.countryIndex = countryIndex;
            notifyDataSetChanged();
        }

        @Override
        public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CountryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.yoda_item_countrycode, parent, false));
        }

        @Override
        public void onBindViewHolder(final CountryHolder holder, int position) {
            if (countryIndex != null) {
                // Adapter positions match the indexes of the flattened list one to one, and
                // headers are drawn by the decoration, not stored as items.
                final CountryGroup.CountryItem item = countryIndex.countries.get(position);
                holder.zhNameView.setText(item.getZhName());
                holder.belongNumView.setText(item.getBelongNum());
                // The listener captures the item bound at this moment and is replaced when the
                // holder is rebound.
                holder.rootView.setOnClickListener(v -> delayedSelect(item, v));
            }
        }

        // Further clicks are ignored until the delayed selection has been delivered.
        private void delayedSelect(final CountryGroup.CountryItem item, final View view) {
            if (clickable) {
                clickable = false;
                // The 200 ms delay fires on the Handler of the current thread. clickable becomes
                // true again only when notifySelected runs.
                new Handler().postDelayed(() -> notifySelected(item), 200);
            }
        }

        private void notifySelected(final CountryGroup.CountryItem item) {
            if (listener != null) {
                // Element 0 is the Chinese name and element 1 is the code, which is the order that
                // setCountryCodeData passes on.
                listener.onStatusChanged(new String[]{item.getZhName(), item.getBelongNum()});
            }
            clickable = true;
        }

        @Override
        public int getItemCount() {
            // Reports zero rows until setData has been called.
            return countryIndex == null ? 0 : countryIndex.countries.size();
        }
    }

}
