/*
 * Shows the system notification list. On create it binds a RecyclerView and an empty view, then
 * requests flag 2, type 2, subType 0 from offset 0 with caching disabled through the base
 * activity's API service. A non-empty result fills the list through a NotifyAdapter and dispatches
 * a red-dot event to the base activity's listener. An empty result or a failure shows the empty
 * view. The request field tracks the outstanding call so onDestroy can abort it.
 */
package com.dianping.lite.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.dianping.dataservice.mapi.CacheType;
import com.dianping.dataservice.mapi.MApiRequest;
import com.dianping.dataservice.mapi.MApiRequestHandler;
import com.dianping.lite.BaseActivity;
import com.dianping.lite.R;
import com.dianping.lite.message.adapter.NotifyAdapter;
import com.dianping.lite.message.model.MessageList;
import com.dianping.lite.message.request.NotifyRequestBuilder;
import com.dianping.model.SimpleMsg;

import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageNotifiyActivity extends BaseActivity {

    private LinearLayout emptyView;
    private RecyclerView msgList;
    private NotifyAdapter adapter;

    private MApiRequest request;
    private MApiRequestHandler<MessageList> requestListener = new MApiRequestHandler() {
        @Override
        public void onRequestFinish(MApiRequest response, Object result) {
            handleResponse(response, (MessageList) result);
        }

        public void handleResponse(MApiRequest<MessageList> response, MessageList list)
        {
            // Only a non-empty list hides the empty view, sets an adapter and dispatches the
            // event. An empty list just shows the empty view and leaves any earlier adapter in
            // place.
            if (list.list.length > 0)
            {
                emptyView.setVisibility(View.GONE);
                msgList.setAdapter(buildAdapter(list));

                // The event payload is a single flag, hasRedDot, set to true. A JSONException is
                // only logged, and the dispatch still goes ahead with whatever the object holds.
                JSONObject extra = new JSONObject();
                try {
                    extra.put("hasRedDot", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                getRedDotListener().onCustomEventDispatch(extra);
            }
            else
            {
                emptyView.setVisibility(View.VISIBLE);
            }

            // Clearing the field stops onDestroy from aborting a request that has already
            // completed.
            request = null;
        }

        @Override
        public void onRequestFailed(MApiRequest response, SimpleMsg simpleMsg)
        {
            // Failure only makes the empty view visible. The list keeps any adapter it already
            // has.
            if (emptyView != null && View.GONE == emptyView.getVisibility())
            {
                emptyView.setVisibility(View.VISIBLE);
            }

            request = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_center_layout);

        getTitleBar().setTitle("系统通知");
        // The views must be bound before the request is sent, because the response callbacks use
        // them.
        initTitleBar();
        findTitleRoot();
    }

    private void initTitleBar()
    {
        msgList = (RecyclerView) findViewById(R.id.msg_center_list);
        emptyView = (LinearLayout) findViewById(R.id.empty_msg);
        msgList.setLayoutManager(new LinearLayoutManager(this));
    }

    private void findTitleRoot()
    {
        NotifyRequestBuilder builder = new NotifyRequestBuilder();
        // Asks for flag 2, type 2 and subType 0 from offset 0, with caching disabled.
        builder.flag = 2;
        builder.type = 2;
        builder.subType = 0;
        builder.start = 0;
        builder.cacheType = CacheType.DISABLED;
        request = builder.buildRequest();
        getMapiService().exec(request, requestListener);
    }

    @Override
    protected void onDestroy()
    {
        if (request != null)
        {
            getMapiService().abort(request, requestListener, false);
            request = null;
        }
        super.onDestroy();
    }

    private NotifyAdapter buildAdapter(MessageList list)
    {
        // Arrays.asList wraps the response array without copying it, so the adapter gets a
        // fixed-size list backed by list.list.
        adapter = new NotifyAdapter(MessageNotifiyActivity.this, Arrays.asList(list.list));
        return adapter;
    }
}
