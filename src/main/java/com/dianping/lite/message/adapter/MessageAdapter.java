/*
 * Base RecyclerView adapter for message lists, with an optional header at position 0. When a
 * header is set, it maps adapter positions to list indexes by subtracting one. It reports view
 * type 0 for the header and 1 for items. Subclasses supply row views and binding through
 * createItemView and wrapHolder, while this class builds an inert holder for the header itself.
 */
package com.dianping.lite.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageAdapter extends RecyclerView.Adapter {
    /**
     * Never null, because the constructor substitutes an empty list. The caller's list is stored
     * by reference, not copied.
     */
    protected List items;

    protected View headerView;

    /**
     * initView runs inside this constructor, before any field initializers of a subclass have run.
     */
    public abstract static class MessageViewHolder extends RecyclerView.ViewHolder {

        public View contentView;

        public MessageViewHolder(View itemView) {
            super(itemView);

            contentView = itemView;
            initView(itemView);
        }

        protected abstract void initView(View itemView);

        public abstract void bindData(int position, Object data);
    }

    public MessageAdapter(Context context, List items)
    {
        super();
        if (items == null)
        {
            this.items = new ArrayList();
        }
        else
        {
            this.items = items;
        }
    }

    public void setHeaderView(View headerView)
    {
        this.headerView = headerView;
        // Signals an insertion at 0 because getItemCount now counts the header as one extra row.
        notifyItemInserted(0);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createItemHolder(parent, viewType);
    }

    public MessageViewHolder createItemHolder(ViewGroup parent, int viewType)
    {
        // The header holder binds nothing and wraps the single shared header view.
        if (headerView != null && viewType == 0)
        {
            MessageViewHolder headerHolder = new MessageViewHolder(headerView) {
                @Override
                protected void initView(View itemView) {

                }

                @Override
                public void bindData(int position, Object data) {

                }
            };
            return headerHolder;
        }

        MessageViewHolder itemHolder = wrapHolder(createItemView(parent, viewType), viewType);
        return itemHolder;
    }

    protected abstract View createItemView(ViewGroup parent, int viewType);

    protected abstract MessageViewHolder wrapHolder(View view, int viewtype);

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindItem((MessageViewHolder)holder, position);
    }

    public void bindItem(MessageViewHolder holder, int position)
    {
        // A null holder, a negative position or the header row returns without binding.
        if (holder == null || position < 0)
        {
            return;
        }

        if (getItemViewType(position) == 0)
        {
            return;
        }

        // The index comes from the bind position minus the header, not from the holder's
        // layout position.
        int pos = headerView != null ? (position - 1) : position;
        holder.bindData(position, items.get(pos));
    }

    @Override
    public int getItemCount()
    {
        // With a header and 4 items, the count is 5.
        return headerView == null ? items.size() : items.size() + 1;
    }

    // view type 0 is the header, 1 a message item
    @Override
    public int getItemViewType(int position) {
        if (headerView == null)
        {
            return 1;
        }

        if (position == 0)
        {
            return 0;
        }
        return 1;
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(position);
    }

    /**
     * Converts a holder's layout position into a list index. With a header set, the header itself
     * maps to -1.
     */
    public int getItemPosition(RecyclerView.ViewHolder viewHolder)
    {
        int position = viewHolder.getLayoutPosition();
        return headerView != null ? (position - 1) : position;
    }
}
