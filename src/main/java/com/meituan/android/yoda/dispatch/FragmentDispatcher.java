package com.meituan.android.yoda.dispatch;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.ResultWrapper;
import com.meituan.android.yoda.data.YodaResultStore;
import com.meituan.android.yoda.fragment.CaptchaDialogFragment;
import com.meituan.android.yoda.fragment.CompleteBirthdayFragment;
import com.meituan.android.yoda.fragment.CountryCodeFragment;
import com.meituan.android.yoda.fragment.CompleteNameFragment;
import com.meituan.android.yoda.fragment.CompletePhoneFragment;
import com.meituan.android.yoda.fragment.DescriptionFragment;
import com.meituan.android.yoda.fragment.HistoryAddressFragment;
import com.meituan.android.yoda.fragment.HistoryBoughtFragment;
import com.meituan.android.yoda.fragment.MerchantTradeNumber;
import com.meituan.android.yoda.fragment.PwdFragment;
import com.meituan.android.yoda.fragment.SliderDialogFragment;
import com.meituan.android.yoda.fragment.SmsFragment;
import com.meituan.android.yoda.interfaces.FragmentSwitchListener;
import com.meituan.android.yoda.interfaces.StatusWatcher;
import com.meituan.android.yoda.request.VerifyCall;
import com.meituan.android.yoda.retrofit.Error;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Opens the screen for a request code: the server's page data names its verification type
 * (1 image captcha, 4 SMS code, 71 slider, 18 payment password, 69 past purchases, 79 past places, 87 phone, 89 birthday, 97 merchant order number, 100 name, 2147483645 the other options'
 * description, 2147483643 the country code list) and
 * the action it guards, which is kept in YodaResultStore for the screen.
 * A type without a screen here is reported to the listener as an error.
 */
public class FragmentDispatcher {
    public static final int TYPE_SLIDER = 71;
    private final int source;

    private FragmentDispatcher(int source) {
        this.source = source;
    }

    /** The source is who asks: 0 the verifier's screen, 1 a screen passing the user on. */
    public static FragmentDispatcher obtain(int source) {
        return new FragmentDispatcher(source);
    }

    /**
     * Shows the screen of the type: the captcha and the slider as dialogs, the others in the container (the
     * activity's content when it is -1). False when no screen here answers the type.
     */
    public boolean show(FragmentActivity activity, int containerId, String requestCode, int type,
                        FragmentSwitchListener listener, StatusWatcher<Integer> watcher) {
        if (activity.isFinishing()) {
            return true;
        }
        Fragment screen;
        switch (type) {
            case 1:
                CaptchaDialogFragment.instance(requestCode, listener, watcher).show(activity.getSupportFragmentManager(), "yoda_" + type);
                return true;
            case TYPE_SLIDER:
                SliderDialogFragment.instance(requestCode, listener, watcher).show(activity.getSupportFragmentManager(), "yoda_" + type);
                return true;
            case 4:
                screen = SmsFragment.instance(requestCode, listener, watcher);
                break;
            case 2147483643:
                screen = new CountryCodeFragment().with(requestCode, listener, watcher);
                break;
            case 18:
                screen = PwdFragment.instance(requestCode, listener, watcher);
                break;
            case 69:
                screen = new HistoryBoughtFragment().with(requestCode, listener, watcher);
                break;
            case 79:
                screen = new HistoryAddressFragment().with(requestCode, listener, watcher);
                break;
            case 87:
                screen = CompletePhoneFragment.instance(requestCode, listener, watcher);
                break;
            case 89:
                screen = new CompleteBirthdayFragment().with(requestCode, listener, watcher);
                break;
            case 97:
                screen = new MerchantTradeNumber().with(requestCode, listener, watcher);
                break;
            case 100:
                screen = new CompleteNameFragment().with(requestCode, listener, watcher);
                break;
            case 2147483645:
                screen = DescriptionFragment.instance(requestCode, listener);
                break;
            default:
                return false;
        }
        // A screen the user is handed on to stands over the present one, which back shows again.
        int container = containerId == -1 ? android.R.id.content : containerId;
        Fragment present = activity.getSupportFragmentManager().findFragmentById(container);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        if (present != null) {
            transaction.hide(present).addToBackStack(null);
        }
        transaction.add(container, screen, "yoda_" + type).commitAllowingStateLoss();
        return true;
    }

    public void dispatch(String baseUrl, final String requestCode, final FragmentActivity activity, int containerId,
                         final FragmentSwitchListener listener, final StatusWatcher<Integer> watcher) {
        Map<String, String> form = new HashMap<>();
        form.put("requestCode", requestCode);
        VerifyCall.post(baseUrl + "/yoda/page", form, new VerifyCall.Callback() {
            @Override
            public void onSuccess(JSONObject data) {
                ResultWrapper wrapper = YodaResultStore.get(requestCode);
                if (wrapper == null || wrapper.result == null) {
                    wrapper = new ResultWrapper();
                    wrapper.result = new YodaResult();
                    wrapper.result.status = 1;
                    wrapper.result.data = new HashMap<>();
                }
                for (Iterator<String> names = data.keys(); names.hasNext(); ) {
                    String name = names.next();
                    if (!"action".equals(name) || !wrapper.result.data.containsKey(name)) {
                        wrapper.result.data.put(name, data.opt(name));
                    }
                }
                wrapper.verifyTypes.read(data.optJSONArray("verifyTypes"));
                YodaResultStore.put(requestCode, wrapper);
                if (!show(activity, containerId, requestCode, data.optInt("type"), listener, watcher)) {
                    listener.onError(requestCode, new Error(0, "暂时无法完成此项验证"));
                }
            }

            @Override
            public void onError(Error error) {
                listener.onError(requestCode, error);
            }
        });
    }
}
