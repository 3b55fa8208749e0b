/*
 * Shows a server-supplied list of past addresses and lets the user check exactly the number the
 * server asks for, then submits their geohashes for verification. After the view is created,
 * initView wires a RecyclerView whose adapter shares the mGeolocationItems list with the fragment,
 * and info() fetches the prompt, parses it with Gson and refills that list through initData or
 * empties it through clearData. Each click in the adapter updates its selectedGeohashes list and
 * passes it to onCheckBoxChanged, which copies it into mCurrentCheckedItems and enables the verify
 * button only when the count matches. verify() sends that copy as a JSON array, and the list
 * height is recomputed after each data change so the buttons below stay on screen.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Geolocation;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.ResourceConfig;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.Recyclers;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.analytics.AnalyticsReporter;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.paybase.utils.KeyboardUtils;
import com.meituan.android.yoda.widget.decoration.SpacingDecoration;
import com.meituan.android.yoda.widget.drawable.LoadingDrawable;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class HistoryAddressFragment extends BaseFragment {

    /**
     * Caches the row's root view, check box and description text view from
     * yoda_item_historyaddress so binding does no lookups.
     */
    static class AddressViewHolder extends RecyclerView.ViewHolder {

        TextView descriptionView;
        RoundCheckBox checkBox;
        View rootView;

        public AddressViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = (RoundCheckBox) itemView.findViewById(R.id.yoda_address_recyclerView_checkbox);
            descriptionView = (TextView) itemView.findViewById(R.id.yoda_address_description_textView);
        }
    }

    /**
     * Holds the same list instance as mGeolocationItems, so the fragment edits that list directly
     * and then calls notifyDataSetChanged. selectedGeohashes is the live selection, and the same
     * list object is handed to the listener on every change.
     */
    class AddressAdapter extends RecyclerView.Adapter {
        private List<AddressItem> items;
        private ArrayList<String> selectedGeohashes = new ArrayList<>();
        private StatusWatcher<ArrayList<String>> checkChangedListener;
        /**
         * Stays 0 until initData runs; with 0, the multi-select branch rejects every click because
         * size() >= 0 always holds.
         */
        private int maxSelectable = 0;
        /**
         * -1 means nothing selected; it is read only in single-select mode, to find the row that
         * must be unchecked.
         */
        private int selectedPosition = -1;

        /**
         * The theme color is read once, when the adapter is built, and colors both the check box
         * and the text of checked rows.
         */
        private int selectedTextColor = ResourceConfig.getTheme().getThemeColor();

        public AddressAdapter(List<AddressItem> items, StatusWatcher<ArrayList<String>> listener) {
            this.items = items;
            this.checkChangedListener = listener;
        }

        public AddressViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.yoda_item_historyaddress, parent, false);
            return new AddressViewHolder(view);
        }

        /**
         * Row colors come only from item.checked, so notifyItemChanged on a row is enough to
         * redraw its state. The click listener is set again on every bind, capturing the current
         * item and holder.
         */
        public void bindHolder(final AddressViewHolder holder, int position) {

            final AddressItem item = items.get(position);
            holder.descriptionView.setText(item.item.locationDesc);
            holder.checkBox.setChecked(item.checked).setColor(item.checked ? selectedTextColor : Color.BLACK);
            holder.descriptionView.setTextColor(item.checked ? selectedTextColor : Color.BLACK);
            holder.rootView.setOnClickListener(v -> onItemClick(item, holder, v));
        }

        /* package */ final void onItemClick(AddressItem item, AddressViewHolder holder, View v) {

            // The analytics event is sent on every click, including clicks that end up being
            // ignored.
            AnalyticsReporter.with(HistoryAddressFragment.this.createEmptyCollection("b_q40s661z")).report();

            // In single-select mode a checked row cannot be unchecked, so once a choice is made
            // one row always stays selected.
            if (item.checked) {
                if (maxSelectable != 1) {
                    clearSelectedPosition();
                    item.checked = false;
                    notifyItemChanged(holder.getAdapterPosition());
                    // Removing by geohash value keeps selectedGeohashes in step with the checked
                    // flags in multi-select mode.
                    selectedGeohashes.remove(item.item.geohash);
                    checkChangedListener.onStatusChanged(selectedGeohashes);
                }
            } else {
                // Single-select replaces the choice: with row 2 checked, clicking row 5 unchecks
                // and redraws row 2, and the selection becomes just row 5's geohash.
                if (maxSelectable == 1) {
                    if (!isNoneSelected()) {
                        items.get(selectedPosition).checked = false;
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = holder.getAdapterPosition();
                    item.checked = true;
                    notifyItemChanged(holder.getAdapterPosition());
                    selectedGeohashes.clear();
                    selectedGeohashes.add(item.item.geohash);
                    checkChangedListener.onStatusChanged(selectedGeohashes);
                } else {
                    // Caps the selection: with maxSelectable 3 and three rows already checked, a
                    // fourth click changes nothing and does not notify the listener.
                    if (selectedGeohashes.size() >= maxSelectable) {
                        return;
                    }
                    selectedPosition = holder.getAdapterPosition();
                    item.checked = true;
                    notifyItemChanged(holder.getAdapterPosition());
                    selectedGeohashes.add(item.item.geohash);
                    checkChangedListener.onStatusChanged(selectedGeohashes);
                }
            }
        }

        private void clearSelectedPosition() {
            selectedPosition = -1;
        }

        private boolean isNoneSelected() {
            return selectedPosition == -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((AddressViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        /**
         * Called from initData before the items are replaced, so the limit is in place before any
         * click on the new rows.
         */
        public void setMaxSelectable(int correctAnswerNumber) {
            maxSelectable = correctAnswerNumber;
        }
    }

    /**
     * Pairs a server Item with the mutable check flag that the adapter reads while binding.
     */
    static class AddressItem {
        Item item = null;
        boolean checked = false;

        AddressItem(Item item, boolean checked) {
            this.item = item;
            this.checked = checked;
        }
    }

    private View mRefreshDataView;
    private View mRefreshImageView;
    private TextView mAddressTipTextView = null;
    private BaseButton mVerifyBtn = null;
    /**
     * Holds the geohashes that verify() submits; it is overwritten only when the selection size
     * equals mCorrectAnswerNumber.
     */
    private ArrayList<String> mCurrentCheckedItems = new ArrayList<>();
    /**
     * Shared with the adapter; it must be changed in place and never reassigned, or the adapter
     * would keep showing the old list.
     */
    private List<AddressItem> mGeolocationItems = new ArrayList<>();

    private RecyclerView mRecyclerView;
    private AddressAdapter mAdapter;
    /**
     * Required selection count taken from the server's selectcnt; onCheckBoxChanged compares
     * against it.
     */
    private int mCorrectAnswerNumber = 0;
    private View mChooseOtherTypeView;
    private DialogFragment mInfoErrorDialogFragment = null;

    /**
     * One listener serves both clickable views and dispatches by view id, sending refresh to
     * info() and the button to verify().
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == mRefreshDataView.getId()) {
                AnalyticsReporter.with(
                        HistoryAddressFragment.this.createEmptyCollection("b_dilbbmk6")).report();
                info();
            } else if (v.getId() == mVerifyBtn.getId()) {
                verify();
            }
        }
    };
    private StatusWatcher<ArrayList<String>> mCheckBoxChangedListener = this::onCheckBoxChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.yoda_fragment_historyaddress, container, false);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Both tasks are posted, so they run after the view is attached; the resize reads the
        // list's on-screen position, which is not known earlier.
        post(this::resizeRecycleViewHeight);
        post(this::info);
    }

    private void initView(View root) {
        mAddressTipTextView = (TextView) root.findViewById(R.id.yoda_address_tip);
        mRefreshDataView = root.findViewById(R.id.yoda_historyaddress_refresh);
        mRefreshImageView = mRefreshDataView.findViewById(R.id.yoda_historyaddress_refresh_img);
        // The LoadingDrawable background animates while the refresh view is disabled; see
        // enableRefreshViews.
        mRefreshImageView.setBackground(new LoadingDrawable()
                .setColor(ResourceConfig.getTheme().getLoadingColor()));
        if (!ResourceConfig.getTheme().usesDefaultColor()) {
            TextView textView = ((TextView) root.findViewById(R.id.yoda_historyaddress_refresh_textView));
            textView.setTextColor(ResourceConfig.getTheme().getThemeColor());
        }
        mRefreshDataView.setOnClickListener(mOnClickListener);
        mVerifyBtn = (BaseButton) root.findViewById(R.id.yoda_address_verify_next);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        viewBindData(mVerifyBtn, "b_2zo66yoa");
        mRecyclerView = (RecyclerView) root.findViewById(R.id.yoda_address_recyclerView);
        // Draws a 0.5dp divider between rows; doResizeRecycleViewHeight counts the same 0.5dp when
        // it estimates the content height.
        mRecyclerView.addItemDecoration(new SpacingDecoration(Color.parseColor("#DEDEDE"),
                DensityUtils.dpToPx(0.5f)));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        mAdapter = new AddressAdapter(mGeolocationItems, mCheckBoxChangedListener);
        mRecyclerView.setAdapter(mAdapter);
        // The returned view's height, when it is visible, is subtracted from the space left for
        // the list.
        mChooseOtherTypeView = processChooseOtherTypeView(root, R.id.yoda_address_choose_other_type,
                "b_eidl1in8", null);
    }

    /* package */ final void info() {
        enableRefreshViews(false);
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(String url, YodaResult response) {
                Geolocation geolocation = null;

                if (response.data != null) {
                    geolocation = parse2Geolocation(response.data.get("prompt"));
                }
                enableRefreshViews(true);
                if (geolocation != null) {
                    initData(geolocation);
                } else {
                    clearData();
                    toastOnError(DensityUtils.getDefaultErrorTip());
                }
            }

            @Override
            public void onError(final String url, final com.meituan.android.yoda.retrofit.Error error) {
                clearData();
                enableRefreshViews(true);
                if (error != null && error.code == 121042) {
                    showInfoErrorDialog();
                } else {
                    processError(url, error, false);
                }
            }
        });
    }

    /**
     * Removes any dialog already added under the same tag, so repeated failures never stack two
     * dialogs.
     */
    private void showInfoErrorDialog() {
        Fragment oldDialog = getChildFragmentManager()
                .findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        if (oldDialog != null) {
            getChildFragmentManager().beginTransaction()
                    .remove(oldDialog)
                    .commit();
        }
        // The cancel button only closes the dialog; the retry button closes it and calls info()
        // again.
        mInfoErrorDialogFragment = InfoErrorDialogFragment
                .newInstance
                        ("获取验证信息错误，请点击重试刷新",
                                "取消", this::onCancelInfoErrorClick,
                                "重试", this::onRetryInfoErrorClick);
        getChildFragmentManager().beginTransaction()
                .add(mInfoErrorDialogFragment, InfoErrorDialogFragment.class.getSimpleName())
                .commit();
    }

    /* package */ final void onCancelInfoErrorClick(View view) {
        dismissInfoErrorDialog();
    }

    /* package */ final void onRetryInfoErrorClick(View view) {
        dismissInfoErrorDialog();
        info();
    }

    private void dismissInfoErrorDialog() {
        if (mInfoErrorDialogFragment != null) {
            // dismissAllowingStateLoss does not throw if the host state has already been saved;
            // the field is then cleared so a second dismiss does nothing.
            mInfoErrorDialogFragment.dismissAllowingStateLoss();
            mInfoErrorDialogFragment = null;
        }
    }

    /**
     * The hint and the limit are applied even when items is null, while the old rows are then
     * kept. In both cases the confirmed selection is cleared and verify is disabled, so a new list
     * always needs a new choice.
     */
    private void initData(Geolocation geolocation) {
        mCorrectAnswerNumber = geolocation.selectcnt;
        mAdapter.setMaxSelectable(mCorrectAnswerNumber);
        mAddressTipTextView.setText(geolocation.hint);
        if (geolocation.items != null) {
            mGeolocationItems.clear();
            mGeolocationItems.addAll(translateList(geolocation.items));
            // Clearing the adapter's selection keeps geohashes from the previous list out of the
            // next count check.
            mAdapter.selectedGeohashes.clear();
            mAdapter.clearSelectedPosition();
            resizeRecycleViewHeight();
            mRecyclerView.getAdapter().notifyDataSetChanged();
            mRecyclerView.smoothScrollToPosition(0);
        }
        mCurrentCheckedItems.clear();
        enableVerifyBtn(false);
    }

    /**
     * Empties the shared list, shrinks the list view and disables verify; the adapter's own
     * selection list is left as it is.
     */
    private void clearData() {
        mGeolocationItems.clear();
        resizeRecycleViewHeight();
        mCurrentCheckedItems.clear();
        enableVerifyBtn(false);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Every row starts unchecked, whatever state it had before.
     */
    private List<AddressItem> translateList(List<Item> items) {
        List<AddressItem> result = new ArrayList<>();
        for (Item item : items) {
            result.add(new AddressItem(item, false));
        }
        return result;
    }

    /**
     * Does nothing until a full selection has been confirmed. Otherwise it shows busy and disables
     * the button, so a second tap cannot send twice, then sends the geohashes as a JSON array
     * string; two geohashes g1 and g2 become ["g1","g2"].
     */
    private void verify() {

        if (mCurrentCheckedItems.size() == 0) {
            return;
        }
        busy();
        enableVerifyBtn(false);
        HashMap<String, String> params = new HashMap<>();
        JSONArray array = new JSONArray();

        for (String geohash : mCurrentCheckedItems) {
            array.put(geohash);
        }
        params.put("geolocation", array.toString());
        // Every callback calls idle(). Switch callbacks pass the result on to the host listener
        // and re-enable the button, onYodaResponse passes it on without re-enabling, and cancel
        // only re-enables.
        verify(params, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(String token, int type, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(token, type, data);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onFragmentSwitch(String token, int type, Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(token, type, data);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onYodaResponse(String message, String suggest) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(message, suggest);
                }
            }

            @Override
            public void onCancel(String url) {
                idle();
                enableVerifyBtn(true);
            }

            @Override
            public void onError(String message, com.meituan.android.yoda.retrofit.Error error) {
                idle();
                // Only when processError does not handle the error: code 121008 fetches a fresh
                // list through info(), and the button is re-enabled either way.
                if (!processError(message, error, true)) {
                    if (error != null && error.code == 121008) {
                        info();
                    }
                    enableVerifyBtn(true);
                }
            }
        });
    }

    /**
     * The loading animation runs exactly while refresh is disabled, so a request in flight shows
     * as spinning.
     */
    private void enableRefreshViews(boolean enabled) {
        mRefreshDataView.setEnabled(enabled);
        if (mRefreshImageView != null && mRefreshImageView.getBackground() != null &&
                mRefreshImageView.getBackground() instanceof LoadingDrawable) {
            ((LoadingDrawable) mRefreshImageView.getBackground()).setRunning(!enabled);
        }
    }

    private void enableVerifyBtn(boolean enabled) {
        invalidVerifyButtonStatus(mVerifyBtn, enabled);
    }

    /* package */ final void onCheckBoxChanged(ArrayList<String> checked) {
        if (checked.size() == mCorrectAnswerNumber) {
            mCurrentCheckedItems.clear();
            mCurrentCheckedItems.addAll(checked);
            enableVerifyBtn(true);
        } else {
            enableVerifyBtn(false);
        }
    }

    /**
     * Posted to the list view's queue, so the measurement runs after layout work already queued
     * there.
     */
    private void resizeRecycleViewHeight() {
        mRecyclerView.post(this::doResizeRecycleViewHeight);
    }

    /* package */ final void doResizeRecycleViewHeight() {
        if (isActivityFinishing()) {
            return;
        }
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int height = dm.heightPixels;
        int titleY = getViewTopOnScreen(mRecyclerView);
        int bottomY = ((ViewGroup) mRecyclerView.getParent()).getPaddingBottom();
        int height4Holder = height - titleY - bottomY;
        LinearLayout.LayoutParams verifyMobileButtonLayoutParams = (LinearLayout.LayoutParams) mVerifyBtn.getLayoutParams();
        height4Holder = height4Holder -
                (DensityUtils.dpToPxInt(44.0F) + verifyMobileButtonLayoutParams.topMargin + verifyMobileButtonLayoutParams.bottomMargin);
        if (mChooseOtherTypeView != null && mChooseOtherTypeView.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams chooseOtherTypeLayoutParams = (LinearLayout.LayoutParams) mChooseOtherTypeView.getLayoutParams();
            // The largest possible size with AT_MOST lets the view report its natural size without
            // any real bound.
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
            mChooseOtherTypeView.measure(widthMeasureSpec, heightMeasureSpec);
            int chooseOtherTypeHeight = mChooseOtherTypeView.getMeasuredHeight();
            chooseOtherTypeHeight = chooseOtherTypeHeight > 0 ? chooseOtherTypeHeight : 173;
            height4Holder = height4Holder -
                    (chooseOtherTypeHeight + chooseOtherTypeLayoutParams.topMargin + chooseOtherTypeLayoutParams.bottomMargin);
        }
        int dpSize = DensityUtils.dpToPxInt(45.0F);
        int totalRecycleViewMargin = dpSize * mGeolocationItems.size() +
                2 * mGeolocationItems.size() * (DensityUtils.dpToPxInt(0.5F));

        // If 45dp is 90 px and 0.5dp is 1 px, ten rows need 920 px; with 1360 px free the list
        // wraps its content, and with 800 px free it is fixed at 800 px and scrolls.
        if (totalRecycleViewMargin >= height4Holder) {
            LinearLayout.LayoutParams recycleViewLayoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            recycleViewLayoutParams.height = height4Holder;
        } else {
            LinearLayout.LayoutParams recycleViewLayoutParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
            recycleViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        }
        // Setting the changed params again and asking the parent for layout makes the new height
        // take effect.
        mRecyclerView.setLayoutParams(mRecyclerView.getLayoutParams());
        ViewParent parent = mRecyclerView.getParent();
        if (parent != null) {
            parent.requestLayout();
        }
    }

    /**
     * Returns the view's top y coordinate in screen pixels, so it can be subtracted from the full
     * screen height.
     */
    private int getViewTopOnScreen(View view) {
        int loc[] = new int[2];
        view.getLocationOnScreen(loc);
        return loc[1];
    }

    /**
     * Turns the response's prompt value into text, reads it as a Prompt with Gson and returns its
     * geolocation. Any exception, including a null obj or a null parse result, is reported with
     * the raw value and turned into null, which info() treats as a failed load.
     */
    private Geolocation parse2Geolocation(Object obj) {
        try {
            Gson gson = new Gson();
            return gson.<Prompt>fromJson(obj.toString(),
                    new TypeToken<Prompt>() {
                    }.getType()).geolocation;
        } catch (Exception e) {
            AnalyticsReporter.ReportHelperInstance.getInstance()
                    .reportError("历史地理位置info解析失败",
                            this, String.valueOf(obj));
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onVisibleChanged(boolean isBackground) {
        // Hides the keyboard whenever the fragment goes to the background.
        if (isBackground) {
            KeyboardUtils.hideKeyboard(mRecyclerView);
        }
    }

    @Override
    protected int getBackground() {
        return 1;
    }

    @Override
    String getCid() {
        return "c_6j631f5z";
    }

    @Override
    int getType() {
        return 79;
    }

    /**
     * Releases the view references and recycles the loading drawable; resize and data refresh
     * dereference mRecyclerView, so they must not run after this.
     */
    @Override
    void recycle() {
        if (mAddressTipTextView != null) {
            mAddressTipTextView = null;
        }
        if (mRefreshImageView != null) {
            Recyclers.DrawableRecycler.recycle(mRefreshImageView.getBackground());
        }
        if (mRecyclerView != null) {
            mRecyclerView = null;
        }
        if(mChooseOtherTypeView != null){
            mChooseOtherTypeView = null;
        }
    }
}
