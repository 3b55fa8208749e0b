package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.yoda.analytics.AnalyticsReporter;
import com.meituan.android.yoda.bean.Prompt;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.config.ErrorChecker;
import com.meituan.android.yoda.config.env.EnvironmentHolder;
import com.meituan.android.yoda.data.ResultWrapper;
import com.meituan.android.yoda.data.YodaResultStore;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.RequestCallback;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.request.VerifyCall;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DensityUtils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A verification screen shown in the verifier's activity, for the request code in its arguments
 * ("request_code"). It asks the server for its page data (info) and sends the user's answer
 * (verify) with the screen's type and the action the code guards.
 */
public abstract class BaseFragment extends Fragment {
    FragmentSwitchListener mFragmentSwitchListener;
    StatusWatcher<Integer> mStatusWatcher;
    String mRequestCode;
    String mAction;
    /** The page data the server gave for the request code. */
    ResultWrapper mCallPackage;
    private final Handler handler = new Handler();

    /** Sets the request code and where the screen reports; the verifier's dispatcher calls it. */
    public BaseFragment with(String requestCode, FragmentSwitchListener listener, StatusWatcher<Integer> watcher) {
        mFragmentSwitchListener = listener;
        mStatusWatcher = watcher;
        Bundle arguments = new Bundle();
        arguments.putString("request_code", requestCode);
        setArguments(arguments);
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRequestCode = getArguments() == null ? null : getArguments().getString("request_code");
        mAction = YodaResultStore.action(mRequestCode);
        mCallPackage = YodaResultStore.get(mRequestCode);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setBackground(getBackground());
    }

    /** Background type 1 is a plain white page; 0 keeps the layout's own. */
    public void setBackground(int backgroundType) {
        if (backgroundType == 1 && getView() != null) {
            getView().setBackgroundColor(android.graphics.Color.WHITE);
        }
    }

    boolean isActivityFinishing() {
        return getActivity() == null || getActivity().isFinishing();
    }

    @Override
    public void onResume() {
        super.onResume();
        onVisibleChanged(true);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        onVisibleChanged(!hidden);
    }

    @Override
    public void onDestroyView() {
        recycle();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    /** Reports that the screen shows the view, under the view's analytics bid. */
    void viewBindData(View view, String bid) {
        if (view != null) {
            AnalyticsReporter.with(createEmptyCollection(bid)).report();
        }
    }

    /** An analytics event of this screen: its bid, the screen's cid, the request code and type. */
    Map<String, Object> createEmptyCollection(String bid) {
        return AnalyticsReporter.event(bid, getCid(), mRequestCode, getType());
    }

    /**
     * The link to the other verification types: shown only when the page data lists some; a tap
     * runs the screen's action and hands the user to the list.
     */
    View processChooseOtherTypeView(View root, int id, String bid, final Runnable beforeSwitch) {
        View link = root.findViewById(id);
        if (link == null) {
            return null;
        }
        ResultWrapper wrapper = YodaResultStore.get(mRequestCode);
        Object others = wrapper == null || wrapper.result.data == null ? null : wrapper.result.data.get("others");
        link.setVisibility(others == null ? View.GONE : View.VISIBLE);
        viewBindData(link, bid);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (beforeSwitch != null) {
                    beforeSwitch.run();
                }
                if (mFragmentSwitchListener != null) {
                    mFragmentSwitchListener.onListSwitch(mRequestCode, getType(), null);
                }
            }
        });
        return link;
    }

    void post(Runnable runnable) {
        handler.post(runnable);
    }

    void toastOnError(String message) {
        DensityUtils.showToast(getActivity(), message);
    }

    void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    void busy() {
        if (mStatusWatcher != null) {
            mStatusWatcher.onStatusChanged(StatusWatcher.BUSY);
        }
    }

    void idle() {
        if (mStatusWatcher != null) {
            mStatusWatcher.onStatusChanged(StatusWatcher.IDLE);
        }
    }

    void invalidVerifyButtonStatus(Button button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
        }
    }

    /** Asks for the screen's page data (such as a masked number to complete), read as Gson reads JSON into maps. */
    void info(HashMap<String, String> params, final RequestCallback<YodaResult> callback) {
        Map<String, String> form = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        form.put("requestCode", mRequestCode);
        form.put("type", String.valueOf(getType()));
        VerifyCall.post(EnvironmentHolder.getInstance().getBaseUrl() + "/yoda/info", form, new VerifyCall.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                YodaResult result = new YodaResult();
                result.status = 1;
                result.data = new Gson().fromJson(data.toString(), new TypeToken<Map<String, Object>>() {
                }.getType());
                callback.onSuccess(mRequestCode, result);
            }

            @Override
            public void onError(Error error) {
                callback.onError(mRequestCode, error);
            }
        });
    }

    /** Sends the user's answer; the listener hears the response code or the error. */
    void verify(HashMap<String, String> params, FragmentSwitchListener listener) {
        Map<String, String> form = new HashMap<>(params);
        form.put("requestCode", mRequestCode);
        form.put("type", String.valueOf(getType()));
        form.put("action", String.valueOf(mAction));
        VerifyCall.verify(EnvironmentHolder.getInstance().getBaseUrl() + "/yoda/verify", form, mRequestCode, listener);
    }

    /** The page data's "prompt", given as JSON text or as parsed maps, read as a Prompt; null if it cannot be. */
    Prompt gsonParsePrompt(YodaResult result, Class<?> promptType) {
        try {
            Object prompt = result.data.get("prompt");
            Gson gson = new Gson();
            return gson.fromJson(prompt instanceof String ? (String) prompt : gson.toJson(prompt, promptType), Prompt.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The errors every screen treats alike: the message is shown, and a request code the server
     * has given up on ends the verification (true). The screen handles the others (false).
     */
    boolean processError(String requestCode, Error error, boolean showMessage) {
        if (showMessage && error != null && getActivity() != null) {
            DensityUtils.showToast(getActivity(), error.message);
        }
        if (error != null && ErrorChecker.isTerminalCode(error.code)) {
            if (mFragmentSwitchListener != null) {
                mFragmentSwitchListener.onError(requestCode, error);
            }
            return true;
        }
        return false;
    }

    protected abstract int getBackground();

    protected abstract void onVisibleChanged(boolean isVisibleNow);

    abstract void recycle();

    abstract String getCid();

    abstract int getType();
}
