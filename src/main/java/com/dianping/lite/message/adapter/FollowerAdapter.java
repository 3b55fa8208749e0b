/*
 * Adapts MessageItem2 entries to FollowerItem rows on top of MessageAdapter's header and position
 * handling. Most overrides just call the superclass. This adapter's own work is creating the row
 * view for each view type and binding a message into it along with a tap handler that shows a
 * toast.
 */
package com.dianping.lite.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dianping.lite.R;
import com.dianping.lite.message.model.MessageItem2;
import com.dianping.lite.message.widgets.FollowerItem;

import java.util.List;

public class FollowerAdapter extends MessageAdapter {

    /**
     * Used both to inflate rows and to show the toast on tap.
     */
    private Context context;

    public FollowerAdapter(Context context, List items)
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
        // View type 1 inflates a FollowerItem row without attaching it to the parent. Any other
        // type returns the shared header view. While a header is set, createItemHolder serves type
        // 0 before this method is reached.
        if (viewType == 1)
        {
            return (FollowerItem) LayoutInflater.from(context).inflate(R.layout.message_follower_common_item, null, false);
        }
        return headerView;
    }

    @Override
    protected MessageViewHolder wrapHolder(final View view, int viewType) {
        return new MessageViewHolder(view) {
            @Override
            protected void initView(View itemView)
            {
            }

            @Override
            public void bindData(int position, Object data) {
                // An item that is not a MessageItem2 leaves the row as it was. The click listener
                // is replaced on every bind, so a recycled row acts for its current item.
                if (data instanceof MessageItem2) {
                    MessageItem2 messageItem2 = (MessageItem2)data;
                    ((FollowerItem)view).setItemData(messageItem2);
                    ((FollowerItem)view).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tap shows a short toast and does not read the bound item.
                            Toast.makeText(context, "下载示例APP 查看完整信息", Toast.LENGTH_SHORT).show();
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

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }
}
