/*
 * Binds model MessageItem entries into MessageItem row views and sends each tap to another screen.
 * A tap first hides the row's red alert view if the row has a red tag header, then chooses a
 * target. system_notification opens MessageNotifiyActivity directly, like_comment opens the
 * follower URI, and any other row with a positive subType opens the secondary detail URI with
 * extras. A row that matches none of these only hides its red alert.
 */
package com.dianping.lite.message.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dianping.lite.R;
import com.dianping.lite.message.MessageNotifiyActivity;
import com.dianping.lite.message.widgets.MessageItem;
import com.dianping.lite.message.widgets.RedAlertView;

import java.util.List;

/**
 * Adapter for the list's message rows drawn by MessageItem. A tap routes by elementId and then by subType.
 */
public class NotifyAdapter extends MessageAdapter {

    /**
     * Used for inflation and for starting the target activities.
     */
    private Context context;

    public NotifyAdapter(Context context, List<com.dianping.lite.message.model.MessageItem> items)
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
        // Every view type gets the same row layout, inflated without a parent. The header row
        // never reaches this method while a header is set.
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
                // Data that is not a message leaves the row unbound.
                if (data instanceof com.dianping.lite.message.model.MessageItem) {
                    // Declared final so the click listener routes by the message from this bind.
                    final com.dianping.lite.message.model.MessageItem message2 = (com.dianping.lite.message.model.MessageItem) data;
                    ((MessageItem)view).setMidMessage(message2, true);
                    // The listener is set on the row view itself and replaced on every bind, so a
                    // recycled row routes by its current message.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both the header and its redAlertView are null-checked. Hiding
                            // changes only this view and leaves the message data untouched.
                            if (((MessageItem)view).getRedTagHeaderView() != null) {
                                RedAlertView redTagView = ((MessageItem)view).getRedTagHeaderView().redAlertView;
                                if (null != redTagView) {
                                    redTagView.setVisibility(View.GONE);
                                }
                            }
                            // Calling equals on the literal means a null elementId falls through
                            // to the later tests instead of throwing.
                            if ("system_notification".equals(message2.elementId))
                            {
                                // Explicit intent, so this target does not depend on URI
                                // resolution.
                                Intent notifyIntent = new Intent(context, MessageNotifiyActivity.class);
                                context.startActivity(notifyIntent);
                            }
                            else if ("like_comment".equals(message2.elementId))
                            {
                                Intent followIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dplite://follower"));
                                context.startActivity(followIntent);
                            }
                            else if (message2.subType > 0)
                            {
                                // For example, subType 3, title T and type 2 produce extras
                                // subType=3, title=T and type=2. A subType of 0 or less opens
                                // nothing.
                                Intent notifyIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("dplite://secondarydetail"));
                                notifyIntent.putExtra("subType", message2.subType);
                                notifyIntent.putExtra("title", message2.title);
                                notifyIntent.putExtra("type", message2.type);
                                context.startActivity(notifyIntent);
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
