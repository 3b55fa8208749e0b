/*
 * Binds model MessageItem entries into inflated MessageItem row views, using MessageAdapter's
 * header and position handling. The model and widget classes share a simple name, so the model is
 * written fully qualified. Apart from createItemView and wrapHolder, the overrides only pass
 * through to the superclass. The click handler reads the message captured at bind time.
 */
package com.dianping.lite.message.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.lite.R;
import com.dianping.lite.message.widgets.MessageItem;

import java.util.List;

/**
 * Adapter for the list's message rows. A tap opens the row's extraInfo as a URI.
 */
public class MessageListAdapter extends MessageAdapter {

    /**
     * Used to inflate rows, start the viewer activity and show toasts.
     */
    private Context context;

    public MessageListAdapter(Context context, List<com.dianping.lite.message.model.MessageItem> items)
    {
        super(context, items);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((MessageViewHolder) holder, position);
    }

    @Override
    public MessageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return super.createItemHolder(parent, viewType);
    }

    @Override
    protected View createItemView(ViewGroup parent, int viewType) {
        // Every view type gets the same row layout, inflated without a parent. While a header is
        // set, type 0 is served by createItemHolder before this method is reached.
        return (MessageItem) LayoutInflater.from(context).inflate(R.layout.message_list_layout, null, false);
    }

    @Override
    protected MessageViewHolder wrapHolder(final View view, int viewtype) {
        return new MessageViewHolder(view) {
            @Override
            protected void initView(View itemView)
            {
            }

            @Override
            public void bindData(int position, Object data) {
                // Data that is not a message leaves the row unbound. The listener is replaced on
                // each bind, so recycled rows act on the current message.
                if (data instanceof com.dianping.lite.message.model.MessageItem) {
                    // Declared final so the click listener captures the message from this bind.
                    final com.dianping.lite.message.model.MessageItem message2 = (com.dianping.lite.message.model.MessageItem) data;
                    ((MessageItem)view).setMidMessage(message2, true);
                    ((MessageItem)view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Non-empty extraInfo is parsed as a URI and opened with ACTION_VIEW.
                            // If no activity handles it, a toast is shown. Null or empty
                            // extraInfo shows a toast instead.
                            if (!TextUtils.isEmpty(message2.extraInfo))
                            {
                                try {
                                    // Uri.parse does not validate the string, so a malformed value
                                    // only shows up as no activity being found, which is caught
                                    // below.
                                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message2.extraInfo)));
                                } catch (ActivityNotFoundException e) {
                                    // Uses the same toast text as the empty-extraInfo branch, so
                                    // both failure paths look the same to the user.
                                    Toast.makeText(context, "下载示例APP 查看完整信息", Toast.LENGTH_SHORT).show();
                                }
                            }
                            else
                            {
                                Toast.makeText(context, "下载示例APP 查看完整信息", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    public void bindItem(MessageViewHolder holder, int position)
    {
        super.bindItem(holder, position);
    }

    @Override
    public int getItemCount()
    {
        return super.getItemCount();
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }
}
