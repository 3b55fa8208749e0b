/*
 * Checks the message screens against the local server. The notification list shows each row's
 * title and unread badge, and a tap clears the badge and opens the interaction list with its
 * latest and earlier sections. A server list longer than a page shows only the first page, and an
 * empty list shows the empty view. The server starts and the mini-program opens before each test,
 * and the server stops after it.
 */
package com.dianping.lite.message;

import static com.dianping.lite.MainThread.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dianping.lite.MiniProgram;
import com.dianping.lite.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localserver.LocalApiServer;

@RunWith(RobolectricTestRunner.class)
public class MessageScreensTest {
    private LocalApiServer server;

    @Before
    public void serve() throws Exception {
        server = MiniProgram.serve();
        // The messages are the mini-program's: its pages hear the red dot.
        MiniProgram.open();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Measures and lays out the list at 720 by 2000 pixels so its rows get view holders, since
     * findViewHolderForAdapterPosition gives null for a row that is not laid out.
     */
    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void notificationsShowWithTheirCountsAndOpenTheInteractionList() throws Exception {
        MessageNotifiyActivity notifications = Robolectric.buildActivity(MessageNotifiyActivity.class).setup().get();
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.msg_center_list);
        // The adapter is set once the server answers.
        until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("系统通知", text(row(list, 0), R.id.msg_title));
        // Counts show as text, with a large count shown as "99+", and a row with no unread count
        // hides its badge.
        assertEquals("2", text(row(list, 0), R.id.msg_red_alert));
        assertEquals("99+", text(row(list, 1), R.id.msg_red_alert));
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.msg_red_alert).getVisibility());

        // A tap clears that row's badge at once and starts the interaction list, which is resolved
        // through the package manager.
        row(list, 1).performClick();
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.msg_red_alert).getVisibility());
        Intent open = shadowOf(notifications).getNextStartedActivity();
        assertEquals(MessageFollowerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(open, 0).activityInfo.name);
        // The interaction screen is built from the started intent, since Robolectric does not
        // launch it.
        MessageFollowerActivity followers = Robolectric.buildActivity(MessageFollowerActivity.class, open).setup().get();
        RecyclerView latest = (RecyclerView) followers.findViewById(R.id.last_msg_recycler);
        until(() -> latest.getAdapter() != null);
        RecyclerView earlier = (RecyclerView) followers.findViewById(R.id.old_msg_recycler);
        // There are three latest messages and two earlier rows, the first of which is the "以往"
        // header; the divider between the sections is shown.
        assertEquals(3, latest.getAdapter().getItemCount());
        assertEquals("小点 赞了你的点评", text(row(latest, 1), R.id.msg_title));
        assertEquals(2, earlier.getAdapter().getItemCount());
        assertEquals("以往", text(row(earlier, 0), R.id.head_label));
        assertEquals(View.VISIBLE, followers.findViewById(R.id.msg_div_2).getVisibility());
    }

    @Test
    public void theListShowsTheFirstPageOfMany() throws Exception {
        JSONArray many = new JSONArray();
        // Builds PAGE_SIZE + 2 notifications, none of them unread, with titles from "活动0" onward.
        for (int i = 0; i < LocalApiServer.PAGE_SIZE + 2; i++) {
            many.put(new org.json.JSONObject().put("id", i).put("elementId", "activity").put("title", "活动" + i)
                    .put("content", "").put("time", "").put("unreadCount", 0).put("redDotKey", "a" + i));
        }
        server.messages().put("notifications", many);
        MessageNotifiyActivity notifications = Robolectric.buildActivity(MessageNotifiyActivity.class).setup().get();
        RecyclerView list = (RecyclerView) notifications.findViewById(R.id.msg_center_list);
        until(() -> list.getAdapter() != null);
        // Only one page is shown, starting from the first item sent.
        assertEquals(LocalApiServer.PAGE_SIZE, list.getAdapter().getItemCount());
        assertEquals("活动0", text(row(list, 0), R.id.msg_title));
    }

    @Test
    public void noNotificationsShowTheEmptyView() throws Exception {
        // An empty notifications array from the server leads to the empty view.
        server.messages().put("notifications", new JSONArray());
        MessageNotifiyActivity notifications = Robolectric.buildActivity(MessageNotifiyActivity.class).setup().get();
        until(() -> notifications.findViewById(R.id.empty_msg).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, notifications.findViewById(R.id.empty_msg).getVisibility());
    }
}
