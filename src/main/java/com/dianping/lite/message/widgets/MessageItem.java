package com.dianping.lite.message.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.lite.R;

/**
 * One row of the message list: icon, title, latest text, time, and the unread count badge.
 */
public class MessageItem extends LinearLayout {

    /** The badge part of the row. */
    public static class RedTagHeaderView {
        public RedAlertView redAlertView;
    }

    private final RedTagHeaderView redTagHeaderView = new RedTagHeaderView();

    public MessageItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        redTagHeaderView.redAlertView = (RedAlertView) findViewById(R.id.msg_red_alert);
    }

    public RedTagHeaderView getRedTagHeaderView() {
        return redTagHeaderView;
    }

    /**
     * Shows the message; with showRedAlert, its unread count (99+ above 99) in the badge.
     */
    public void setMidMessage(com.dianping.lite.message.model.MessageItem message, boolean showRedAlert) {
        ((DPNetworkImageView) findViewById(R.id.msg_icon)).setImage(message.image);
        ((TextView) findViewById(R.id.msg_title)).setText(message.title);
        ((TextView) findViewById(R.id.msg_content)).setText(message.content);
        ((TextView) findViewById(R.id.msg_time)).setText(message.time);
        RedAlertView badge = redTagHeaderView.redAlertView;
        badge.setTagId(message.redDotKey);
        badge.setRedAlertText(showRedAlert && message.unreadCount > 0
                ? (message.unreadCount > 99 ? "99+" : String.valueOf(message.unreadCount)) : null);
    }
}
