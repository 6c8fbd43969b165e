/*
 * Tests for the work tab in the main screen. The static helpers form a chain. lists() clicks the
 * tab's order radio button and returns the GongDanFragment. tab() clicks one of the five tab views
 * in TABS and waits until that ChirdlistFragment has loaded. ids() and row() then read the rows,
 * skipping the pull-to-refresh header that sits at adapter position 0. The tests use this chain to
 * check the live/list switch, the three red dots, paging with pull-up and pull-down, row actions
 * and reloads. The reloads are triggered by a push-opened order or by a sticky new-report event.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.LiveOrderTest.child;
import static com.solsano.cpprhgj.LiveOrderTest.workTab;
import static com.solsano.cpprhgj.WorkOrderNewTest.confirm;
import static com.solsano.cpprhgj.WorkOrderNewTest.field;
import static com.solsano.cpprhgj.WorkOrderNewTest.fromPush;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static com.solsano.cpprhgj.WorkOrderNewTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.WorkInformation1;
import com.solsano.cpprhgj.activity.WorkInformation1to1;
import com.solsano.cpprhgj.bean.BaoXiuBean;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.fragment.ChirdlistFragment;
import com.solsano.cpprhgj.fragment.GongDanFragment;
import com.solsano.cpprhgj.fragment.JieDanFragment;
import com.solsano.cpprhgj.fragment.WorkFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The work tab (WorkFragment in the main screen): the switch, the red dot and the five order lists. */
public class WorkTabTest extends AppTestBase {
    /**
     * Index i here must also be the i-th fragment in the child fragment manager, because tab()
     * looks the fragment up by the same index.
     */
    private static final int[] TABS = {R.id.work_fragment_wei, R.id.work_fragment_zhong, R.id.work_fragment_shu,
            R.id.work_fragment_wan, R.id.work_fragment_xiao};

    /** The work tab switched to its order lists. */
    static GongDanFragment lists(Intent main) {
        WorkFragment work = workTab(main);
        // The idle lets the click's fragment change run before child() looks the fragment up.
        work.getView().findViewById(R.id.rb_word_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return child(work, GongDanFragment.class);
    }

    /** A tab of the order lists, shown and loaded. */
    static ChirdlistFragment tab(GongDanFragment lists, int i) {
        lists.getView().findViewById(TABS[i]).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ChirdlistFragment tab = (ChirdlistFragment) lists.getChildFragmentManager().getFragments().get(i);
        // Loaded means refreshing has stopped and either there are rows or the R.id.misi view is
        // shown, so an empty tab also ends the wait.
        waitUntil(() -> !list(tab).isRefreshing() && (ids(tab).size() > 0 || shown(tab.getView().findViewById(R.id.misi))));
        return tab;
    }

    static PullToRefreshListView list(ChirdlistFragment tab) {
        return tab.getView().findViewById(R.id.listview);
    }

    /** The repair ids of a tab's rows (row 0 of the list is the pull header). */
    static List<String> ids(ChirdlistFragment tab) {
        ListView lv = list(tab).getRefreshableView();
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the header; every later item is cast to Work.
        for (int i = 1; i < lv.getAdapter().getCount(); i++) {
            out.add(((Work) lv.getAdapter().getItem(i)).getRepair_id());
        }
        return out;
    }

    static View row(ChirdlistFragment tab, int i) {
        ListView lv = list(tab).getRefreshableView();
        // The +1 has the same header offset, so row(tab, 0) is the first order.
        return lv.getAdapter().getView(i + 1, null, lv);
    }

    @Test
    public void theTabSwitchesBetweenLiveOrdersAndTheOrderLists() {
        consented();
        WorkFragment work = workTab(signIn(ADMIN, "123456"));
        JieDanFragment live = child(work, JieDanFragment.class);
        GongDanFragment lists = child(work, GongDanFragment.class);
        assertTrue(live.isVisible());
        assertFalse(lists.isVisible());
        work.getView().findViewById(R.id.rb_word_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lists.isVisible());
        assertFalse(live.isVisible());
        work.getView().findViewById(R.id.rb_speech_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isVisible());
    }

    /**
     * A worker's unread pending order "4" lights dots at three levels: the list tab, the work tab
     * button and the main screen. Opening that row must clear all three.
     */
    @Test
    public void theRedDotShowsWhileAnUnreadPendingOrderWaits() {
        consented();
        GongDanFragment lists = lists(signIn(WORKER, "123456"));
        View work = lists.getParentFragment().getView();
        View[] dots = {lists.getView().findViewById(R.id.iv_pedding_red_dot), work.findViewById(R.id.iv_rb_red_dot),
                MainActivity.instance.findViewById(R.id.main_iv_red_dot)};
        ChirdlistFragment pending = tab(lists, 1);
        assertEquals(Arrays.asList("4"), ids(pending));
        for (View dot : dots) {
            assertTrue(shown(dot));
        }
        // Clicking the row body starts WorkInformation1to1 on the main activity and marks the
        // order read.
        row(pending, 0).findViewById(R.id.rel).performClick();
        assertEquals(WorkInformation1to1.class.getName(), shadowOf(MainActivity.instance).getNextStartedActivity().getComponent().getClassName());
        for (View dot : dots) {
            assertFalse(shown(dot));
        }
    }

    @Test
    public void eachTabListsItsOrdersPageByPage() {
        consented();
        // twelve more new orders: two pages on 未处理
        for (int i = 0; i < 12; i++) {
            // Each copy of order 0 gets id 100+i and post time seconds 10+i, so 111 is the newest
            // and 100 the oldest of the twelve.
            JsonObject o = server.list("orders").get(0).getAsJsonObject().deepCopy();
            o.addProperty("repair_id", String.valueOf(100 + i));
            o.addProperty("post_time", "2026-11-01 08:00:" + (10 + i));
            server.list("orders").add(o);
        }
        GongDanFragment lists = lists(signIn(ADMIN, "123456"));
        ChirdlistFragment fresh = tab(lists, 0);
        // A page holds ten rows, so "103" to "100" are left for the second page.
        assertEquals(Arrays.asList("2", "1", "111", "110", "109", "108", "107", "106", "105", "104"), ids(fresh));
        // Selecting position 10 scrolls the list to its end, where the upward drag loads more
        // rather than refreshing.
        list(fresh).getRefreshableView().setSelection(10);
        shadowOf(Looper.getMainLooper()).idle();
        // pull up at the end: the next page is added
        pullUp(fresh);
        // The second page is appended after the first ten rows.
        assertEquals(Arrays.asList("103", "102", "101", "100"), ids(fresh).subList(10, 14));
        // pull down: the first page again
        server.list("orders").remove(server.list("orders").size() - 1);
        list(fresh).setRefreshing();
        waitUntil(() -> !list(fresh).isRefreshing());
        assertEquals(10, ids(fresh).size());

        assertEquals(Arrays.asList("4", "5"), ids(tab(lists, 1)));
        assertEquals(Arrays.asList("6", "7"), ids(tab(lists, 2)));
        assertEquals(Arrays.asList("8", "9"), ids(tab(lists, 3)));
        ChirdlistFragment closed = tab(lists, 4);
        assertEquals(Arrays.asList("10", "11", "12", "13"), ids(closed));
        // the owner's acceptance and the reply to it, for WorkInformation3 (which shows the reply on "cancle4")
        Work rated = (Work) list(closed).getRefreshableView().getAdapter().getItem(2);
        assertEquals("感谢您的评价，我们会继续努力", rated.getAcceptances().get(0).getReply_content());
        assertEquals("非常满意 很好 师傅很专业，修得很快", rated.getSatisfied() + " " + rated.getService_quality() + " " + rated.getContents());
        assertEquals("cancle4", prefs().getString("cancle", ""));
    }

    /** A finger pulled up at the list's end. */
    static void pullUp(ChirdlistFragment tab) {
        PullToRefreshListView list = list(tab);
        // A down at y 600 and an up at y 100, 50 ms later, make a 500 px upward drag with no move
        // events in between.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        // Waits for the load the drag started.
        waitUntil(() -> !list.isRefreshing());
    }

    /**
     * A worker grabs order "1" from the first tab; the server gives it master "2" and status 待处理,
     * and the row leaves.
     */
    @Test
    public void aRowsActionActsOnTheServerAndTheRowLeaves() {
        consented();
        GongDanFragment lists = lists(signIn(WORKER, "123456"));
        ChirdlistFragment fresh = tab(lists, 0);
        assertEquals(Arrays.asList("2", "1"), ids(fresh));
        row(fresh, 1).findViewById(R.id.work_item_btn_dispatch).performClick();
        confirm();
        waitUntil(() -> "抢单成功，正在确认".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", field(this, "1", "repair_master_id"));
        // The row goes only after three seconds of delayed main-looper work have run, so the test
        // advances the clock before waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> ids(fresh).size() == 1);
        assertEquals(Arrays.asList("2"), ids(fresh));
        assertEquals("待处理", field(this, "1", "repair_status"));
    }

    /**
     * Cancelling order "2" from the screen its push opened, with a reason sent, must make the
     * first tab reload without it.
     */
    @Test
    public void anOrderHandledFromItsPushReloadsTheListItLeft() {
        consented();
        GongDanFragment lists = lists(signIn(ADMIN, "123456"));
        ChirdlistFragment fresh = tab(lists, 0);
        assertEquals(Arrays.asList("2", "1"), ids(fresh));
        WorkInformation1 a = fromPush("2");
        click(a, R.id.btn_allocate_cancle);
        send("重复报修");
        waitUntil(a::isFinishing);
        waitUntil(() -> ids(fresh).size() == 1);
        assertEquals(Arrays.asList("1"), ids(fresh));
    }

    /**
     * With the order lists hidden, a sticky BaoXiuBean must bring them back and reload the first
     * tab.
     */
    @Test
    public void aNewReportSwitchesToTheListsAndRefreshesTheFirstTab() {
        consented();
        GongDanFragment lists = lists(signIn(ADMIN, "123456"));
        ChirdlistFragment fresh = tab(lists, 0);
        View work = lists.getParentFragment().getView();
        work.findViewById(R.id.rb_speech_order).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(lists.isVisible());
        // as RepairsActivity does after the report is in
        JsonObject o = server.list("orders").get(0).getAsJsonObject().deepCopy();
        o.addProperty("repair_id", "16");
        // The latest post time puts order "16" at the top of the reloaded tab.
        o.addProperty("post_time", "2026-12-16 10:00:00");
        server.list("orders").add(o);
        EventBus.getDefault().postSticky(new BaoXiuBean());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lists.isVisible());
        waitUntil(() -> !list(fresh).isRefreshing());
        assertEquals(Arrays.asList("16", "2", "1"), ids(fresh));
    }
}
