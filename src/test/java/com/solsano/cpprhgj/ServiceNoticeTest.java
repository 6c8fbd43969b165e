/*
 * Checks the notice list as the Me tab opens it. Notices come from the server, and new ones show
 * an unread flag. Tapping one marks it read in the local NotifyDao store and opens a page whose
 * WebView loads that notice's HTML from the server. A later visit merges in only notices not
 * stored yet. The helpers reach rows through the pull-to-refresh wrapper and then the header
 * adapter.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.cpprhgj.activity.NotifyActivity;
import com.solsano.cpprhgj.activity.NotifyInformationActivity;
import com.solsano.cpprhgj.dao.NotifyDao;
import com.solsano.cpprhgj.entity.Notify;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ServiceNoticeTest extends AppTestBase {

    @Before
    public void worker() {
        consented();
        signIn(WORKER, "123456");
    }

    /** The notices as the Me tab opens them. */
    static NotifyActivity open() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), NotifyActivity.class).putExtra("flag", 1);
        return Robolectric.buildActivity(NotifyActivity.class, i).setup().get();
    }

    static ListView list(NotifyActivity a) {
        // PullToRefreshListView wraps the real ListView, and the rows live in that inner list.
        return ((PullToRefreshListView) a.findViewById(R.id.information_notify_list)).getRefreshableView();
    }

    static ListAdapter rows(NotifyActivity a) {
        return ((HeaderViewListAdapter) list(a).getAdapter()).getWrappedAdapter();
    }

    static View row(NotifyActivity a, int i) {
        return rows(a).getView(i, null, list(a));
    }

    static String title(NotifyActivity a, int i) {
        return ((TextView) row(a, i).findViewById(R.id.notify_item_tv_xiaoxi)).getText().toString();
    }

    @Test
    public void noticesAreListedUnreadAndOneOpensItsPage() throws Exception {
        NotifyActivity a = open();
        waitUntil(() -> rows(a).getCount() == 3);
        assertEquals("停水通知", title(a, 0));
        assertEquals("端午节放假安排", title(a, 2));
        assertTrue(shown(row(a, 0).findViewById(R.id.notify_item_flag)));

        // The inner list's positions run one ahead of the wrapped rows: row 0 is clicked as
        // position 1 here, and row 1 as position 2 below, because the first position belongs to a
        // header.
        list(a).performItemClick(row(a, 0), 1, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        Notify n = (Notify) page.getSerializableExtra("notify");
        assertEquals("1", n.getMsg_id());
        // Reading clears the row's flag at once and stores readed "1" for the first stored notice.
        assertFalse(shown(row(a, 0).findViewById(R.id.notify_item_flag)));
        assertEquals("1", NotifyDao.getInstance(a).queryAll().get(0).getReaded());

        NotifyInformationActivity info = Robolectric.buildActivity(NotifyInformationActivity.class, page).setup().get();
        assertEquals("停水通知", ((TextView) info.findViewById(R.id.notify_information_title)).getText().toString());
        String url = shadowOf((WebView) info.findViewById(R.id.tv_advert_content)).getLastLoadedUrl();
        // The page URL starts with the test server's base address and ends in the notice's own
        // file.
        assertTrue(url, url.startsWith(server.base()) && url.endsWith("notice_1.html"));
    }

    @Test
    public void aLaterVisitAddsOnlyNewNoticesAndKeepsWhatWasRead() throws Exception {
        NotifyActivity first = open();
        waitUntil(() -> rows(first).getCount() == 3);
        list(first).performItemClick(row(first, 1), 2, 0);
        first.findViewById(R.id.rel1).performClick();
        assertTrue(first.isFinishing());

        // A ninth notice is made by copying notice 1 with a new id, name and time, then appended
        // on the server. The next visit therefore has exactly one notice it has not seen.
        JsonObject notice = server.find("notices", "msg_id", "1").deepCopy();
        notice.addProperty("msg_id", "9");
        notice.addProperty("msg_name", "绿化养护通知");
        notice.addProperty("post_time", "2025-06-06 08:00:00");
        server.list("notices").add(notice);
        NotifyActivity again = open();
        waitUntil(() -> rows(again).getCount() == 4);
        assertEquals("绿化养护通知", title(again, 3));
        assertTrue(shown(row(again, 3).findViewById(R.id.notify_item_flag)));
        assertFalse(shown(row(again, 1).findViewById(R.id.notify_item_flag)));
        // Four stored notices rather than seven shows the second visit added only the new one. Row
        // 1 staying unflagged shows the stored read state survived that visit.
        assertEquals(4, NotifyDao.getInstance(again).queryAll().size());
    }
}
