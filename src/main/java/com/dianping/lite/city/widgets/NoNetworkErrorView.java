/*
 * Shows a network error message with an optional retry icon, and treats a click anywhere on the
 * view as a retry request. After inflation the text holds a default message. setErrorMessage
 * replaces that text, and setErrorCode builds a coded message from the static table only while no
 * message has been set. Codes in the no-retry list hide the icon and suppress the callback.
 */
package com.dianping.lite.city.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.dianping.lite.R;
import com.dianping.widget.view.NovaLinearLayout;

import java.util.ArrayList;

public class NoNetworkErrorView extends NovaLinearLayout implements View.OnClickListener{

    final static SparseArray<String> errorMessages = new SparseArray<>();
    final static ArrayList<Integer> noRetryCodes;

    TextView errorText;

    View retryIcon;

    String errorMessage;

    /**
     * MIN_VALUE means no code has been set, and it is not in the no-retry list, so clicks before
     * setErrorCode still reach the callback.
     */
    int errorCode = Integer.MIN_VALUE;

    static {
        errorMessages.put(450,"网络似乎迷失在了宇宙中...");
        errorMessages.put(401,"登陆后才可以查看呦～");
        errorMessages.put(409,"网络好像在开小差...");
        errorMessages.put(451,"网络好像遇到了一点小问题...");
        errorMessages.put(403,"你的点小评被妖怪附身啦，请联系客服同学为你处理～");

        noRetryCodes = new ArrayList<>();
        noRetryCodes.add(401);
        noRetryCodes.add(403);
    }

    public NoNetworkErrorView(Context context) {
        super(context);
    }

    public NoNetworkErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        errorText = (TextView) findViewById(R.id.error_text);
        if (errorText != null){
            errorText.setText("网络好像飞到了外太空...");
        }
        retryIcon = findViewById(R.id.retry_icon);
        setOnClickListener(this);
    }

    public void setErrorMessage(String message){
        errorMessage = message;
        if (errorText != null){
            errorText.setText(message);
        }
    }

    public void setErrorCode(int code){
        errorCode = code;
        // Before inflation the code is stored but neither the text nor the icon changes.
        if (errorText == null){
            return;
        }
        if (TextUtils.isEmpty(errorMessage)){
            String msg = errorMessages.get(errorCode);
            if (TextUtils.isEmpty(msg)){
                msg = "网络好像飞到了外太空...";
            }
            // For example, 409 shows its table message after "(409)", while an unknown code such
            // as 500 gets the default text instead.
            errorText.setText("(" + code + ")" + msg);
            if (retryIcon != null){
                // The icon is hidden for a no-retry code and shown again for any other code.
                retryIcon.setVisibility(noRetryCodes.contains(errorCode) ? GONE : VISIBLE);
            }
        }
    }

    public interface OnErrorClickListener{
        void onRetry(View retryView);
    }

    OnErrorClickListener callBack;

    public void setCallBack(OnErrorClickListener callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onClick(View v) {
        if (callBack != null){
            if (!noRetryCodes.contains(errorCode)){
                callBack.onRetry(v);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true keeps every touch from the children and sends it to this layout, so a tap
        // anywhere fires onClick.
        return true;
    }
}
