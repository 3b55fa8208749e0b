package com.dianping.lite.message.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.imagemanager.DPNetworkImageView;
import com.dianping.lite.R;
import com.dianping.lite.message.model.MessageItem2;

/**
 * One interaction message: who and what, the text, the time and its picture.
 */
public class FollowerItem extends LinearLayout {

    public FollowerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setItemData(MessageItem2 item) {
        ((TextView) findViewById(R.id.msg_title)).setText(item.subTitle);
        ((TextView) findViewById(R.id.msg_content)).setText(item.content);
        ((TextView) findViewById(R.id.msg_time)).setText(item.addTime);
        ((DPNetworkImageView) findViewById(R.id.msg_icon)).setImage(item.image);
    }
}
