/*
 * Drives a verification step where the user types four digits of a merchant order number shown for
 * a recent payment. After the view is built, info() fetches the payment prompt and fills in the
 * payment type, time, order number and refresh count. Completing the four-cell input calls
 * verify(), which sends the digits and forwards the outcome to mFragmentSwitchListener. busy() is
 * called before each request and idle() in every callback. A refresh control re-runs info() while
 * the server reports refreshes remaining.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.config.ui.ResourceConfig;
import com.meituan.android.yoda.helper.input.InputHelper;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;
import com.meituan.android.paybase.utils.KeyboardUtils;
import com.meituan.android.yoda.widget.drawable.LoadingDrawable;
import com.meituan.android.yoda.widget.view.BaseTextView;
import com.meituan.android.yoda.widget.view.ImageTextView;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;
import java.util.Map;

public class MerchantTradeNumber extends BaseFragment {

  private ImageTextView mPayTypeTextView;

  /**
   * Clickable group that reloads the prompt via info(); its visibility and enabled state come from
   * setRemainCount().
   */
  private View mRefreshViewGroup;
  private TextView mRefreshTextView;

  /**
   * Holds the payment time and order number; shown when a prompt arrives and hidden when loading
   * fails.
   */
  private View mContentViewGroup;
  private TextView mPayDateTextView;
  private TextView mPayNumberTextView;
  private BaseTextView findHowTextView;

  /**
   * Four-cell numeric input whose full string is sent as the order id in verify().
   */
  private TextInputView mTextInputView;

  /**
   * Step-by-step hint text, replaced by setPayType() to match the payment type.
   */
  private TextView mFindHowTipTextView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.yoda_fragment_merchanttradenumber, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Views must be bound before info() runs, because its callbacks write into them.
    initView(view);
    info();
    // Passes hideKeyboard so the soft keyboard is dismissed when the user picks another
    // verification type.
    processChooseOtherTypeView(view, R.id.yoda_merchantTradeNumber_choose_other_type, "", this::hideKeyboard);
  }

  @Override
  protected int getBackground() {
    return 0;
  }

  @Override
  protected void onVisibleChanged(boolean isVisibleNow) {

  }

  @Override
  String getCid() {
    return "c_ju1938mx";
  }

  @Override
  int getType() {
    return 97;
  }

  @Override
  void recycle() {

  }

  private void hideKeyboard() {
    KeyboardUtils.hideKeyboard(mTextInputView);
  }

  private void initView(View view) {

    mPayTypeTextView = (ImageTextView) view.findViewById(R.id.yoda_merchantTradeNumber_title);

    mRefreshViewGroup = view.findViewById(R.id.yoda_merchantTradeNumber_refresh_viewGroup);
    // A click re-requests the prompt, which may return a different payment to identify.
    mRefreshViewGroup.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        reloadInfo(v);
      }
    });
    mRefreshTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_textView);
    mRefreshTextView.setPadding(10, 10, 10, 10);
    mRefreshTextView.setTextSize(12);
    // The refresh label only takes the theme text color when the theme overrides the default
    // colors.
    if (!ResourceConfig.getTheme().usesDefaultColor()) {
      mRefreshTextView.setTextColor(ResourceConfig.getTheme().getTextColor());
    }

    ImageView mRefreshImageView = (ImageView) view.findViewById(R.id.yoda_merchantTradeNumber_refresh_img);
    // The refresh icon is a loading drawable tinted with the theme's loading color.
    mRefreshImageView.setBackground(new LoadingDrawable().setColor(ResourceConfig.getTheme().getLoadingColor()));

    mContentViewGroup = view.findViewById(R.id.yoda_merchantTradeNumber_content_viewGroup);

    mPayDateTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_date);
    mPayNumberTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_number);

    findHowTextView = (BaseTextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow);
    viewBindData(findHowTextView, "b_x17z9t6v");
    findHowTextView.setTextColor(ResourceConfig.getTheme().getTextColor());

    mTextInputView = (TextInputView) view.findViewById(R.id.yoda_merchantTradeNumber_textInputView);
    // Cells are sized in dp and text in sp; inputType 2 is Android's number class, and
    // maxLength(4) is what makes completion fire after four digits.
    mTextInputView
        .itemWidth(DensityUtils.dpToPx(45))
        .itemHeight(DensityUtils.dpToPx(38))
        .borderWidth(DensityUtils.dpToPx(0.5f))
        .cornerRadius(DensityUtils.dpToPx(1))
        .borderColor(Color.parseColor("#DCDCDC"))
        .itemColor(Color.WHITE)
        .textSize(DensityUtils.spToPx(25))
        .itemSpacing(DensityUtils.dpToPx(15))
        .inputType(2)
        .autoFocus(true)
        .maxLength(4)
        .completeListener(this::onFocusChanged)
        .inputListener(this::showInput);

    mFindHowTipTextView = (TextView) view.findViewById(R.id.yoda_merchantTradeNumber_findHow_tip);
  }

  private void reloadInfo(View view) {
    // The clicked view is not used; the refresh always repeats the same info() request.
    info();
  }

  /**
   * Runs when the completion state changes. Once all four digits are in, they are sent and the
   * keyboard is hidden after a 66 ms delay.
   */
  private void onFocusChanged(Boolean hasFocus) {
    // Only a true value triggers verification; a false value leaves the input as it is.
    if (hasFocus) {
      verify();
      // The keyboard is hidden on a later pass of the message loop, after verify() has started.
      postDelayed(new Runnable() {
        @Override
        public void run() {
          hideKeyboard();
        }
      }, 66);
    }
  }

  private void showInput(String value) {
    InputHelper.handleInput(mTextInputView, value);
  }

  private void info() {
    // busy() marks the request as in progress, and each callback below ends it with idle().
    busy();
    info(null, new RequestCallback<YodaResult>() {
      @Override
      public void onSuccess(String s, YodaResult yodaResult) {
        idle();
        // A null prompt means the result carried no usable payment data, so the error branch below
        // runs.
        Prompt prompt = gsonParsePrompt(yodaResult, Map.class);
        if (prompt != null) {
          mContentViewGroup.setVisibility(View.VISIBLE);
          setPayType(prompt.paytype);
          setPayDate(prompt.paydate);
          setPayNumber(prompt.payno);
          setRemainCount(prompt.remaincount);
          // The keyboard opens only once content is present, so input starts on a filled screen.
          mTextInputView.showKeyboard();
        } else {
          // A zero status with an error object is a server-side rejection and goes to
          // processError; anything else is shown as a generic network error toast.
          if (yodaResult.status == 0 && yodaResult.error != null) {
            handleOnError();
            processError(s, yodaResult.error, false);
          } else if (!isActivityFinishing()) {
            // The toast is skipped while the activity is finishing, to avoid touching a closing
            // screen.
            DensityUtils.showToast(getActivity(),R.string.yoda_error_net);
          }
        }
      }

      @Override
      public void onError(String s, Error error) {
        idle();
        handleOnError();
        // handleOnError() has just set the content to GONE; this line leaves it INVISIBLE, so it
        // keeps its layout space.
        mContentViewGroup.setVisibility(View.INVISIBLE);
        processError(s, error, false);
      }
    });
  }

  private void handleOnError() {
    mContentViewGroup.setVisibility(View.GONE);
    hideKeyboard();
  }

  private void setPayType(String payType) {
    // equalsIgnoreCase on the literal makes a null payType return false, so null and any
    // unrecognised value fall through to the second provider's texts and guide.
    if ("支付宝".equalsIgnoreCase(payType)) {
      mPayTypeTextView.setContent("请根据支付宝订单信息完成验证",
          BitmapFactory.decodeResource(this.getResources(), R.drawable.yoda_icon_alipay),3,5);
      // The hint text and the guide target are switched together, so the link always matches the
      // steps shown.
      mFindHowTipTextView.setText("步骤1:支付宝>我的>账单\n步骤2:根据支付时间找到账单记录>商户单号");
      findHowTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openAlipayGuide(v);
          }
        });
      return;
    }
    mPayTypeTextView.setContent("请根据微信订单信息完成验证",
        BitmapFactory.decodeResource(this.getResources(), R.drawable.yoda_icon_wechat),3,5);
    mFindHowTipTextView.setText("步骤1:打开微信>我的>钱包>右上角图标>交易记录\n步骤2:根据支付时间找到交易记录>商户单号");
    findHowTextView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            openWechatGuide(v);
          }
        });
  }

  private void openAlipayGuide(View v) {
    if (mFragmentSwitchListener != null) {
      Bundle bundle = new Bundle();
      // The guide URL is built from the environment's base URL plus the current request code and
      // the payment order type.
      bundle.putString("wenview_url",
          EnvironmentHolder.getInstance().getBaseUrl() + "/v2/app/orderIdExa?requestCode=" + mRequestCode + "&payordertype=alipay&appType=4");
      // Asks the host to switch to the guide page with the URL in the bundle; nothing happens when
      // no listener is attached.
      mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
    }
  }

  private void openWechatGuide(View v) {
    if (mFragmentSwitchListener != null) {
      Bundle bundle = new Bundle();
      bundle.putString("wenview_url", EnvironmentHolder.getInstance().getBaseUrl() +
          "/v2/app/orderIdExa?requestCode=" + mRequestCode + "&payordertype=wechat&appType=4");
      mFragmentSwitchListener.onFragmentSwitch(mRequestCode, 2147483644, bundle);
    }
  }

  private void setPayDate(String paydate) {
    // A null date still shows the label, followed by an empty value.
    mPayDateTextView.setText("支付时间：" + (paydate == null ? "" : paydate));
  }

  private void setPayNumber(String payno) {
    mPayNumberTextView.setText("商户单号：" + (payno == null ? "" : payno));
    // Shrinking runs after the text is set, because it measures the final string.
    scaleTextSize();
  }

  private void scaleTextSize() {
    WindowManager wm = getActivity().getWindowManager();
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    // The available width is the screen width minus 34dp; at density 3 on a 1080px screen this is
    // 1080 - 102 = 978px.
    float maxWidth = metrics.widthPixels - DensityUtils.dpToPx(34);
    // The paint size drops by 1px per pass until the text fits; for example, text measuring 1000px
    // with a 978px limit keeps shrinking until it measures 978px or less.
    while (mPayNumberTextView.getPaint().measureText(mPayNumberTextView.getText().toString())
        > maxWidth) {
      mPayNumberTextView.getPaint()
          .setTextSize(mPayNumberTextView.getPaint().getTextSize() - 1);
    }
    // The date line copies the reduced size so both lines match.
    mPayDateTextView.getPaint().setTextSize(mPayNumberTextView.getPaint().getTextSize());
  }

  private void setRemainCount(int remaincount) {
    // Three or more refreshes show a plain label, one or two show the remaining count, and zero or
    // a negative value hides the control and disables it.
    if (remaincount >= 3) {
      mRefreshTextView.setText("换一组");
      mRefreshViewGroup.setVisibility(View.VISIBLE);
      mRefreshViewGroup.setEnabled(true);
    } else if (remaincount > 0) {
      mRefreshTextView.setText("剩余刷新" + remaincount + "组");
      mRefreshViewGroup.setVisibility(View.VISIBLE);
      mRefreshViewGroup.setEnabled(true);
    } else {
      // 不展示refresh 的 UI
      mRefreshViewGroup.setVisibility(View.INVISIBLE);
      mRefreshViewGroup.setEnabled(false);
    }
  }

  final void verify() {
    busy();
    // The four digits go to the server under the key payOrderId.
    HashMap<String, String> passThrough = new HashMap<>();
    passThrough.put("payOrderId", mTextInputView.getFullStr());
    verify(passThrough, new FragmentSwitchListener() {
      @Override
      public void onListSwitch(String requestCode, int type, Bundle extras) {
        // Each callback ends the busy state first, then forwards the event to the host when a
        // listener is set.
        idle();
        if (mFragmentSwitchListener != null) {
          mFragmentSwitchListener.onListSwitch(requestCode, type, extras);
        }
      }

      @Override
      public void onFragmentSwitch(String requestCode, int type, Bundle extras) {
        idle();
        if (mFragmentSwitchListener != null) {
          mFragmentSwitchListener.onFragmentSwitch(requestCode, type, extras);
        }
      }

      @Override
      public void onYodaResponse(String requestCode, String cid) {
        idle();
        if (mFragmentSwitchListener != null) {
          mFragmentSwitchListener.onYodaResponse(requestCode, cid);
        }
      }

      @Override
      public void onCancel(String requestCode) {
        // A cancel only ends the busy state and keeps the typed digits.
        idle();
      }

      @Override
      public void onError(String requestCode, Error error) {
        idle();
        // Error code 121072 reloads the prompt instead of showing the error, so the user gets new
        // payment data.
        if (error != null && error.code == 121072) {
          info();
          return;
        }
        // When processError does not handle the error, the cells are cleared so the user can type
        // again.
        if (!processError(requestCode, error, true)) {
          mTextInputView.clear();
        }
      }
    });
  }
}
