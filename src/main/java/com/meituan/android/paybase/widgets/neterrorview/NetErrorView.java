package com.meituan.android.paybase.widgets.neterrorview;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * The error a payment screen shows in place of its content when a request fails: its title, its
 * message and, when known, its code.
 */
public class NetErrorView extends TextView {

    public enum ErrorType {
        NETWORK, SERVER
    }

    public NetErrorView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
    }

    public void show(ErrorType type, String title, String message, int code) {
        String heading = title == null || title.isEmpty() ? (type == ErrorType.NETWORK ? "网络连接失败" : "服务异常") : title;
        setText(heading + (message == null || message.isEmpty() ? "" : "\n" + message) + (code == 0 ? "" : "(" + code + ")"));
    }
}
