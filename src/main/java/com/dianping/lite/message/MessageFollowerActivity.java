/*
 * Shows the follower message screen. On create it binds its views, then builds one request with
 * type 2, start 0 and caching disabled, and runs it through the base activity's API service. The
 * success handler splits the returned messages by status into two lists, each shown in its own
 * RecyclerView behind a header, and sets divider visibility by which lists have items. An empty
 * page or a failed request shows the empty layout instead. The request field holds the outstanding
 * request so onDestroy can abort it, and both callbacks clear it.
 */
package com.dianping.lite.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.message.adapter.FollowerAdapter;
import com.dianping.lite.message.model.MessageItem2;
import com.dianping.lite.message.model.MessagePage;
import com.dianping.lite.message.request.FollowerRequestBuilder;
import com.dianping.model.SimpleMsg;

import java.util.ArrayList;
import java.util.List;

public class MessageFollowerActivity extends BaseActivity {

    private LinearLayout msgContainer;
    private LinearLayout emptyMsgLayout;
    private RecyclerView lastMsgRecycler;
    private RecyclerView oldMsgRecycler;
    private View msgDivider1;
    private View msgDivider2;

    private FollowerAdapter lastMsgAdapter;
    private FollowerAdapter oldMsgAdapter;

    /**
     * Messages with status 0 go to lastMsgs and every other status goes to oldMsgs. MessageAdapter
     * keeps these list objects as they are, without copying them.
     */
    private List<MessageItem2> lastMsgs = new ArrayList<>();
    private List<MessageItem2> oldMsgs = new ArrayList<>();

    private MApiRequest request;
    private MApiRequestHandler<MessagePage> requestListener = new MApiRequestHandler() {
        @Override
        public void onRequestFinish(MApiRequest response, Object result) {
            handleResponse(response, (MessagePage) result);
        }

        public void handleResponse(MApiRequest<MessagePage> response, MessagePage page)
        {
            // A page with messages swaps the empty layout for the message container. An empty page
            // does the reverse and leaves the recyclers untouched.
            if (page.messages.length > 0)
            {
                emptyMsgLayout.setVisibility(View.GONE);
                msgContainer.setVisibility(View.VISIBLE);
                splitMessages(page.messages);

                // The recent list gets its divider and adapter only when it has items. For
                // example, statuses [1,1] leave lastMsgs empty, so that recycler gets no adapter
                // and the first divider keeps its layout state.
                if (lastMsgs.size() > 0)
                {
                    msgDivider1.setVisibility(View.VISIBLE);
                    lastMsgRecycler.setAdapter(buildLastAdapter(page));
                }
                // The second divider separates the two lists, so it shows only when both have
                // items: statuses [0,1] show it, and [1,1] hide it. The older list gets an adapter
                // even when it is empty, so its header row still appears.
                msgDivider2.setVisibility(oldMsgs.size() > 0 && lastMsgs.size() > 0 ? View.VISIBLE : View.GONE);
                oldMsgRecycler.setAdapter(buildOldAdapter(page));
            }
            else
            {
                emptyMsgLayout.setVisibility(View.VISIBLE);
                msgContainer.setVisibility(View.GONE);
            }

            // Clearing the field means nothing is outstanding, so onDestroy does not try to abort
            // a request that has already finished.
            request = null;
        }

        @Override
        public void onRequestFailed(MApiRequest response, SimpleMsg simpleMsg)
        {
            // Failure only reveals the empty layout. The message container's visibility is not
            // changed here.
            if (emptyMsgLayout != null && View.GONE == emptyMsgLayout.getVisibility())
            {
                emptyMsgLayout.setVisibility(View.VISIBLE);
            }

            request = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_follower_detail_layout);

        getTitleBar().setTitle("互动消息");
        // The views must be looked up before the request is sent, because both response callbacks
        // use them.
        initTitleBar();
        findTitleRoot();
    }

    private void initTitleBar()
    {
        msgContainer = (LinearLayout) findViewById(R.id.msg_container);
        emptyMsgLayout = (LinearLayout) findViewById(R.id.empty_msg);
        lastMsgRecycler = (RecyclerView) findViewById(R.id.last_msg_recycler);
        oldMsgRecycler = (RecyclerView) findViewById(R.id.old_msg_recycler);
        msgDivider1 = findViewById(R.id.msg_div_1);
        msgDivider2 = findViewById(R.id.msg_div_2);

        lastMsgRecycler.setLayoutManager(new LinearLayoutManager(this));
        oldMsgRecycler.setLayoutManager(new LinearLayoutManager(this));
    }

    private void findTitleRoot()
    {
        FollowerRequestBuilder builder = new FollowerRequestBuilder();
        // Asks for type 2 starting at offset 0 with caching disabled.
        builder.type = 2;
        builder.start = 0;
        builder.cacheType = CacheType.DISABLED;
        request = builder.buildRequest();
        getMapiService().exec(request, requestListener);
    }

    private FollowerAdapter buildLastAdapter(MessagePage page)
    {
        // Each call replaces the stored adapter and inflates a new header. This header keeps the
        // layout's own label text, while buildOldAdapter sets its own label.
        lastMsgAdapter =  new FollowerAdapter(MessageFollowerActivity.this, lastMsgs);
        View headerView = LayoutInflater.from(MessageFollowerActivity.this).inflate(R.layout.message_follower_detail_headview_layout, null);
        if (headerView != null)
        {
            lastMsgAdapter.setHeaderView(headerView);
        }
        return lastMsgAdapter;
    }

    private FollowerAdapter buildOldAdapter(MessagePage page)
    {
        oldMsgAdapter = new FollowerAdapter(MessageFollowerActivity.this, oldMsgs);
        View headerView = LayoutInflater.from(MessageFollowerActivity.this).inflate(R.layout.message_follower_detail_headview_layout, null);
        if (headerView != null)
        {
            ((TextView)headerView.findViewById(R.id.head_label)).setText("以往");
            oldMsgAdapter.setHeaderView(headerView);
        }
        return oldMsgAdapter;
    }

    private void splitMessages(MessageItem2[] messages)
    {
        for (MessageItem2 item : messages)
        {
            if (item.status == 0)
            {
                lastMsgs.add(item);
            }
            else
            {
                oldMsgs.add(item);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Only a request that is still outstanding is aborted. It is then cleared before the base
        // class tears down.
        if (null != request)
        {
            getMapiService().abort(request, requestListener, false);
            request = null;
        }
        super.onDestroy();
    }
}
