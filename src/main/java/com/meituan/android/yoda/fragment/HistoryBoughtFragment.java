/*
 * Shows the user a list of past purchases fetched from the server, lets them check exactly as many
 * as the server asks for, then submits the checked deal ids for verification. Once the view is
 * built, info() requests the prompt, and its purchaseddeal map goes to initData, which refills
 * mPurchaseddeal. The adapter reads that same list, so the list changes only by clearing or
 * refilling it in place and then notifying the adapter. The adapter tracks checks and reports its
 * checked-id list to onCheckedListChanged, which enables the verify button only when the count
 * matches. verify() sends the ids and passes each outcome on to mFragmentSwitchListener.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.analytics.AnalyticsReporter;
import com.meituan.android.yoda.bean.Item;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ui.ResourceConfig;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.Recyclers;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.yoda.util.DrawableUtils;
import com.meituan.android.paybase.utils.KeyboardUtils;
import com.meituan.android.yoda.widget.decoration.SpacingDecoration;
import com.meituan.android.yoda.widget.drawable.LoadingDrawable;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.RoundCheckBox;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 历史购买验证页面
 */

public class HistoryBoughtFragment extends BaseFragment {
    private TextView mBoughtTipTextView = null;
    private View mRefreshDataView;
    private View mRefreshImageView;
    private BaseButton mVerifyBtn = null;
    private BoughtAdapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Deal ids copied from the adapter whenever the checked count equals mCorrectAnswerNumber. It
     * is not cleared when the count later drops, so the disabled verify button is what keeps a
     * partial selection from being sent.
     */
    private ArrayList<String> mCurrentCheckedItems = new ArrayList<>();
    /**
     * The adapter holds this exact list instance, so it must be changed in place with clear/addAll
     * and followed by a notify call, never reassigned.
     */
    private List<BoughtItem> mPurchaseddeal = new ArrayList<>();
    private View mChooseOtherTypeView;
    private int mCorrectAnswerNumber = 0;//正确答案个数

    /**
     * Kept so the cancel and retry handlers can dismiss the dialog they belong to.
     */
    private DialogFragment mInfoErrorDialogFragment = null;

    /**
     * One listener serves both the refresh area and the verify button; it tells them apart by view
     * id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if (v.getId() == mRefreshDataView.getId()) {
                AnalyticsReporter.with(createEmptyCollection("b_i4dgjs63")).report();
                HistoryBoughtFragment.this.info();
            } else if (v.getId() == mVerifyBtn.getId()) {
                HistoryBoughtFragment.this.verify();
            }
        }
    };

    /**
     * Handed to the adapter, which calls it with its own checked-id list after every change to the
     * checks.
     */
    private StatusWatcher<ArrayList<String>> mCheckBoxChangedListener = this::onCheckedListChanged;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_historyaddress, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        // Paired with DrawableUtils.release() in recycle().
        DrawableUtils.init();
        post(this::info);
    }

    private void initView(final View view) {
        mBoughtTipTextView = (TextView) view.findViewById(R.id.yoda_address_tip);
        mRefreshDataView = view.findViewById(R.id.yoda_historyaddress_refresh);
        mRefreshImageView = mRefreshDataView.findViewById(R.id.yoda_historyaddress_refresh_img);
        // enableRefreshViews later finds this LoadingDrawable by type check and starts or stops
        // its animation.
        mRefreshImageView.setBackground(new LoadingDrawable().setColor(ResourceConfig.getTheme().getLoadingColor()));
        if (!ResourceConfig.getTheme().usesDefaultColor()) {
            ((TextView) view.findViewById(R.id.yoda_historyaddress_refresh_textView)).setTextColor(ResourceConfig.getTheme().getThemeColor());
        }
        mRefreshDataView.setOnClickListener(mOnClickListener);
        mVerifyBtn = (BaseButton) view.findViewById(R.id.yoda_address_verify_next);
        mVerifyBtn.setOnClickListener(mOnClickListener);
        viewBindData(mVerifyBtn, "b_2zo66yoa");
        mRecyclerView = (RecyclerView) view.findViewById(R.id.yoda_address_recyclerView);
        // 0.5dp dividers; adjustRecycleViewHeight counts two of these per row when it estimates
        // the list height.
        mRecyclerView.addItemDecoration(new SpacingDecoration(Color.parseColor("#DEDEDE"), DensityUtils.dpToPx(0.5f)));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        // The adapter gets the same list object that initData and clearData change.
        mAdapter = new BoughtAdapter(mPurchaseddeal, mCheckBoxChangedListener);
        mRecyclerView.setAdapter(mAdapter);
        // Kept because adjustRecycleViewHeight subtracts this view's height and margins while it
        // is visible.
        mChooseOtherTypeView = processChooseOtherTypeView(view, R.id.yoda_address_choose_other_type, "b_eidl1in8", null);
    }

    @Override
    protected void onVisibleChanged(final boolean visible) {
        if (visible) {
            KeyboardUtils.hideKeyboard(mRecyclerView);
        }
    }

    @Override
    void recycle() {
        if (mRefreshImageView != null) {
            Recyclers.DrawableRecycler.recycle(mRefreshImageView.getBackground());
        }

        if (mRecyclerView != null) {
            mRecyclerView = null;
        }
        if (mBoughtTipTextView != null) {
            mBoughtTipTextView = null;
        }
        if (mChooseOtherTypeView != null) {
            mChooseOtherTypeView = null;
        }
        DrawableUtils.release();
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
        return 69;
    }

    /**
     * Disables the refresh area and spins the loader while the request runs; both callbacks turn
     * it back on. On success, a missing prompt or a wrong cast is reported and printed, and the
     * list is left as it was. A null data clears the list and shows the default error toast.
     */
    final void info() {
        enableRefreshViews(false);
        info(null, new RequestCallback<YodaResult>() {
            @Override
            public void onSuccess(final String tag, final YodaResult data) {
                enableRefreshViews(true);
                if (data.data != null) {
                    try {
                        Map<String, Object> prompt = (Map<String, Object>) data.data.get("prompt");
                        initData(prompt.get("purchaseddeal"));
                    } catch (Exception e) {
                        AnalyticsReporter.ReportHelperInstance.getInstance().reportError("历史购买info解析失败", HistoryBoughtFragment.this, data.toString());
                        e.printStackTrace();
                    }
                } else {
                    clearData();
                    toastOnError(DensityUtils.getDefaultErrorTip());
                }
            }

            @Override
            public void onError(final String tag, Error error) {
                clearData();
                enableRefreshViews(true);
                // Only this code shows the retry dialog; every other error goes to the shared
                // processError path.
                if (error != null && error.code == 121042) {
                    showInfoErrorDialog();
                    return;
                }
                processError(tag, error, false);
            }
        });
    }

    private void showInfoErrorDialog() {
        // A dialog already attached under this tag is removed first, so repeated failures don't
        // stack dialogs with the same tag.
        Fragment frag = getChildFragmentManager().findFragmentByTag(InfoErrorDialogFragment.class.getSimpleName());
        if (frag != null) {
            getChildFragmentManager().beginTransaction().remove(frag).commit();
        }
        mInfoErrorDialogFragment = InfoErrorDialogFragment.newInstance(
                "获取验证信息错误，请点击重试刷新",
                "取消",
                this::onCancelClick,
                "重试",
                this::onRetryClick);
        getChildFragmentManager().beginTransaction().add(mInfoErrorDialogFragment, InfoErrorDialogFragment.class.getSimpleName()).commit();
    }

    final void onCancelClick(View v) {
        dismissInfoErrorDialog();
    }

    /**
     * Retry closes the dialog and runs the whole fetch again, including its loading state.
     */
    final void onRetryClick(View v) {
        dismissInfoErrorDialog();
        info();
    }

    private void dismissInfoErrorDialog() {
        // dismissAllowingStateLoss lets the dismiss go ahead even after state has been saved;
        // clearing the field turns a second call into a no-op.
        if (mInfoErrorDialogFragment != null) {
            mInfoErrorDialogFragment.dismissAllowingStateLoss();
            mInfoErrorDialogFragment = null;
        }
    }

    /**
     * 初始化界面数据
     */
    private void initData(Object object) {
        try {
            // Any failure here is only printed, and every step after the failing one is skipped.
            // For example, a missing hint leaves the items and the selection untouched.
            Map<String, Object> prompt = (Map<String, Object>) object;
            //初始化最大选择数据，以及提示内容
            mCorrectAnswerNumber = ((Double) prompt.get("selectcnt")).intValue();
            mAdapter.setMaxSelectCount(mCorrectAnswerNumber);
            mBoughtTipTextView.setText(prompt.get("hint").toString());
            // With no items entry, the old list stays on screen, but the selection below is still
            // reset.
            if (prompt.get("items") != null) {
                mPurchaseddeal.clear();
                mPurchaseddeal.addAll(translateList(prompt.get("items")));
                // Posted, so the height adjustment runs after the notifyDataSetChanged on the next
                // line.
                resizeRecycleViewHeight();
                mRecyclerView.getAdapter().notifyDataSetChanged();
                mRecyclerView.smoothScrollToPosition(0);
            }
            // Every reload starts with nothing captured and the verify button off, until the user
            // reaches the required count again.
            mCurrentCheckedItems.clear();
            enableVerifyBtn(false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 清数据并刷新界面
     */
    private void clearData() {
        // Empties the shared list, re-fits the height for zero rows and turns verify off before
        // the adapter redraws.
        mPurchaseddeal.clear();
        resizeRecycleViewHeight();
        mCurrentCheckedItems.clear();
        enableVerifyBtn(false);
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * 对mRecyclerView填充数据做封装
     */
    private List<BoughtItem> translateList(Object data) {
        // Each entry must be a map with a Double dealid. 1234.0 becomes "1234", and any fractional
        // part is dropped by intValue. A missing dealid or a wrong type throws to initData's
        // catch.
        List<Map<String, Object>> mapList = (List<Map<String, Object>>) data;
        List<BoughtItem> itemList = new ArrayList<>();
        for (Map<String, Object> item : mapList) {
            Item boughtItem = new Item();
            boughtItem.imageUrl = (String) item.get("imageUrl");
            boughtItem.dealid = String.valueOf(((Double) item.get("dealid")).intValue());
            boughtItem.couponTitle = (String) item.get("couponTitle");
            // Every row starts unchecked.
            itemList.add(new BoughtItem(boughtItem, false));
        }
        return itemList;
    }

    private void verify() {
        // Nothing is sent until onCheckedListChanged has captured at least one id.
        if (mCurrentCheckedItems.size() == 0) {
            return;
        }
        busy();
        HashMap<String, String> values = new HashMap<>();
        JSONArray answers = new JSONArray();
        // Turned off for the request so a second tap can't submit twice; the callbacks below
        // decide whether it comes back on.
        enableVerifyBtn(false);
        for (String dealId : mCurrentCheckedItems) {
            answers.put(dealId);
        }
        // Sent as a JSON array string of ids, for example ["12","34"] for two checked deals.
        values.put("purchaseddeal", answers.toString());

        // Every outcome clears the busy state first. The switch and cancel outcomes turn the
        // button back on, while onYodaResponse leaves it off.
        verify(values, new FragmentSwitchListener() {
            @Override
            public void onListSwitch(final String tag, final int type, final Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(tag, type, data);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onFragmentSwitch(final String tag, final int type, final Bundle data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onFragmentSwitch(tag, type, data);
                }
                enableVerifyBtn(true);
            }

            @Override
            public void onYodaResponse(final String tag, final String data) {
                idle();
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onYodaResponse(tag, data);
                }
            }

            @Override
            public void onCancel(final String tag) {
                idle();
                enableVerifyBtn(true);
            }

            @Override
            public void onError(final String tag, Error error) {
                idle();
                // The button comes back, and code 121008 also reloads the list, only when
                // processError did not handle the error itself.
                if (!processError(tag, error, true)) {
                    //验证码错误刷新值
                    if (error != null && error.code == 121008) {
                        info();
                    }
                    enableVerifyBtn(true);
                }
            }
        });
    }

    /**
     * true means the refresh area is clickable and the loader stopped; false means it is disabled
     * and the loader is spinning.
     */
    private void enableRefreshViews(boolean status) {
        mRefreshDataView.setEnabled(status);
        if (mRefreshImageView != null && mRefreshImageView.getBackground() != null && mRefreshImageView.getBackground() instanceof LoadingDrawable) {
            ((LoadingDrawable) mRefreshImageView.getBackground()).setRunning(!status);
        }
    }

    private void enableVerifyBtn(boolean status) {
        invalidVerifyButtonStatus(mVerifyBtn, status);
    }

    /**
     * Pairs a parsed item with its checked flag. onItemClick flips the flag and onBindViewHolder
     * colours the row from it.
     */
    private static class BoughtItem {
        Item item = null;
        boolean checked = false;

        BoughtItem(Item item, boolean checked) {
            this.item = item;
            this.checked = checked;
        }
    }

    final void onCheckedListChanged(ArrayList<String> dealIds) {
        // Only an exact count enables verify. With selectcnt 2, one checked id disables the
        // button, and two enable it and are copied.
        if (dealIds.size() == mCorrectAnswerNumber) {
            mCurrentCheckedItems.clear();
            mCurrentCheckedItems.addAll(dealIds);
            enableVerifyBtn(true);
        } else {
            enableVerifyBtn(false);
        }
    }

    static class BoughtViewHolder extends RecyclerView.ViewHolder {
        RoundCheckBox checkBox;
        ImageView couponImage;
        TextView descriptionText;
        View rootView;

        public BoughtViewHolder(final View itemView) {
            super(itemView);
            rootView = itemView;
            checkBox = (RoundCheckBox) itemView.findViewById(R.id.yoda_bought_recyclerView_checkbox);
            couponImage = (ImageView) itemView.findViewById(R.id.yoda_bought_img);
            descriptionText = (TextView) itemView.findViewById(R.id.yoda_bought_description_textView);
        }
    }

    /**
     * checkedDealIds is the adapter's running selection, and the listener gets that same list
     * object on each change. selectedPosition matters only when maxSelectCount is 1: it remembers
     * the one checked row so that picking another can uncheck it.
     */
    class BoughtAdapter extends RecyclerView.Adapter<BoughtViewHolder> {
        private List<BoughtItem> items;
        private StatusWatcher<ArrayList<String>> checkListener;
        private ArrayList<String> checkedDealIds = new ArrayList<>();
        private int maxSelectCount = 0;
        private int selectedPosition = -1;
        /**
         * Read from the theme once, when the adapter is created.
         */
        private int checkedTextColor = ResourceConfig.getTheme().getThemeColor();

        public BoughtAdapter(List<BoughtItem> items, StatusWatcher<ArrayList<String>> checkBoxChangedListener) {
            this.items = items;
            this.checkListener = checkBoxChangedListener;
        }

        @Override
        public BoughtViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.yoda_item_historybought, parent, false);
            return new BoughtViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final BoughtViewHolder holder, final int position) {
            final BoughtItem item = items.get(position);
            // The image loader gets the ImageView only through a WeakReference.
            WeakReference imageWeakReference = new WeakReference<>(holder.couponImage);
            DrawableUtils.loadImage(item.item.imageUrl, imageWeakReference);
            holder.descriptionText.setText(item.item.couponTitle);
            holder.checkBox.setChecked(item.checked)
                    .setColor(item.checked ? checkedTextColor : Color.BLACK);
            holder.descriptionText.setTextColor(item.checked ? checkedTextColor : Color.BLACK);
            // Set again on every bind, so the listener refers to the item now shown in this
            // recycled holder.
            holder.rootView.setOnClickListener(v -> onItemClick(item, holder, v));
        }

        /**
         * When maxSelectCount is 1, tapping a checked row does nothing and tapping another row
         * moves the check there. Any other limit toggles rows and ignores new checks once the
         * limit is reached: with a limit of 3 and three rows checked, a fourth tap is ignored.
         */
        final void onItemClick(final BoughtItem item, final BoughtViewHolder holder, final View v) {
            AnalyticsReporter.with(createEmptyCollection("b_ubtlap56")).report();
            if (item.checked) {
                // item已经选中，则依据模式的不同做出不同的反应
                if (maxSelectCount == 1) {
                    // 单选模式什么都不做
                } else {
                    clearSelectedPosition();
                    // 多选模式则取消当前的选择
                    item.checked = false;
                    notifyItemChanged(holder.getAdapterPosition());
                    // 通知当前更改事件
                    checkedDealIds.remove(item.item.dealid);
                    checkListener.onStatusChanged(checkedDealIds);
                }
            } else {
                // item未被选中，则依据模式的不同做出不同的反应
                if (maxSelectCount == 1) {
                    // 单选模式，如果之前有结果被选中，则应取消之前结果的选中
                    if (!this.isSelectionEmpty()) {
                        // Relies on the stored position still pointing at the earlier row, then
                        // redraws it unchecked.
                        items.get(selectedPosition).checked = false;
                        notifyItemChanged(selectedPosition);
                    }
                    selectedPosition = holder.getAdapterPosition();
                    item.checked = true;
                    notifyItemChanged(holder.getAdapterPosition());
                    // 固定当前选择
                    checkedDealIds.clear();
                    checkedDealIds.add(item.item.dealid);
                    checkListener.onStatusChanged(checkedDealIds);
                } else {
                    // 多选模式先判断是否能超出
                    if (checkedDealIds.size() < maxSelectCount) {
                        selectedPosition = holder.getAdapterPosition();
                        item.checked = true;
                        notifyItemChanged(holder.getAdapterPosition());
                        checkedDealIds.add(item.item.dealid);
                        checkListener.onStatusChanged(checkedDealIds);
                    } else {
                        // 不做任何事情
                    }
                }
            }
        }

        private void clearSelectedPosition() {
            //初始位置
            selectedPosition = -1;
        }

        private boolean isSelectionEmpty() {
            //是否没有选择
            return selectedPosition == -1;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void setMaxSelectCount(int maxSelectCount) {
            this.maxSelectCount = maxSelectCount;
        }
    }

    /*
    * 调整RecycleView的高度
    * */
    private void resizeRecycleViewHeight() {
        // Posted to the RecyclerView so the measuring runs later on the UI thread, after the
        // caller's current work.
        mRecyclerView.post(this::adjustRecycleViewHeight);
    }

    /**
     * Caps the list height at the screen height left below the list's top. It also subtracts the
     * parent's bottom padding, the 44dp verify button with its margins and, when visible, the
     * choose-other view. Each row is counted as 85dp plus two 0.5dp dividers. If dpToPxInt gives
     * 170 and 1, each row counts as 172px, so with 1000px free, 6 rows (1032) get a fixed 1000px
     * and scroll, while 5 rows (860) wrap their content.
     */
    final void adjustRecycleViewHeight() {
        // Skipped once the activity is finishing, because this runs from a posted task.
        if (!isActivityFinishing()) {
            int availableHeight; // recyclerview可以使用的高度，在这个基础上跟itemview的数量进行比较
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            availableHeight = dm.heightPixels;
            int recyclerViewTop = getViewTopOnScreen(mRecyclerView);
            availableHeight = availableHeight - recyclerViewTop - ((ViewGroup) mRecyclerView.getParent()).getPaddingBottom(); //减去距离顶部的距离
            // 减去 mVerifyBtn 它距离上方(mRecyclerView)及他的下边缘的距离
            LinearLayout.LayoutParams mBtnMargin = (LinearLayout.LayoutParams) mVerifyBtn.getLayoutParams();
            availableHeight = availableHeight
                    - (mBtnMargin.topMargin + mBtnMargin.bottomMargin + DensityUtils.dpToPxInt(44)); //这个因为是定高，直接用fixedHeight
            // 再减去mChooseOtherTypeView距离它上面的距离(mVerifyBtn)，距离底部的距离
            if (mChooseOtherTypeView != null && mChooseOtherTypeView.getVisibility() == View.VISIBLE) {
                LinearLayout.LayoutParams chooseOthers = (LinearLayout.LayoutParams) mChooseOtherTypeView.getLayoutParams();
                // AT_MOST with the largest size a MeasureSpec can hold, so the view measures at
                // its natural height.
                int width = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                int height = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
                mChooseOtherTypeView.measure(width, height);
                int otherTextHeight = mChooseOtherTypeView.getMeasuredHeight();
                if (otherTextHeight <= 0) {
                    otherTextHeight = 173; //魔数
                }
                availableHeight = availableHeight - (chooseOthers.topMargin + chooseOthers.bottomMargin + otherTextHeight);
            }
            //看看总高度是否达到了可用空间的高度，确定用哪个高度
            if ((mPurchaseddeal.size() * DensityUtils.dpToPxInt(85) + mPurchaseddeal.size() * 2 * DensityUtils.dpToPxInt(0.5f)) >= availableHeight) {
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                l.height = availableHeight;
                mRecyclerView.setLayoutParams(l);
            } else {
                LinearLayout.LayoutParams l = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
                l.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mRecyclerView.setLayoutParams(l);
            }
            // Asks the parent for a new layout so the changed height takes effect.
            ViewParent viewParent = mRecyclerView.getParent();
            if (viewParent != null) {
                viewParent.requestLayout();
            }

        }
    }

    private int getViewTopOnScreen(View v) {
        // getLocationOnScreen fills x then y, and only the y is used.
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        return location[1];
    }
}
