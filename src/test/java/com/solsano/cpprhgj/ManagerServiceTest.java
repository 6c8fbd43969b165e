/*
 * Tests for the manager-services screen's four tabs: express orders, two service types, and
 * repairs. services() signs in as admin, taps the home's service row and builds the activity from
 * the intent the main screen started. tab() pages the ViewPager and waits for that tab's first
 * load. rows() and open() build adapter rows directly with getView and read or click them. The
 * tests check paging by a pull-up gesture, reloads when a tab resumes, and the detail screens a
 * row opens.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.HomeTest.main;
import static com.solsano.cpprhgj.HomeTest.shownTab;
import static com.solsano.cpprhgj.HomeTest.started;
import static com.solsano.cpprhgj.LiveOrderTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.widget.ListView;

import com.demievil.library.RefreshLayout;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.ManagerInfoActivity;
import com.solsano.cpprhgj.activity.ManagerInfoActivity2;
import com.solsano.cpprhgj.activity.ManagerServiceActivity;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The manager services (ManagerServiceActivity, from the home's 管家服务): four tabs of orders. */
public class ManagerServiceTest extends AppTestBase {

    static ActivityController<ManagerServiceActivity> services() {
        MainActivity m = main(ADMIN);
        shownTab(m).getView().findViewById(R.id.rl_manager_service).performClick();
        return Robolectric.buildActivity(ManagerServiceActivity.class, started(m, ManagerServiceActivity.class)).setup();
    }

    /** Tab i shown, its first page loaded. */
    static Fragment tab(ManagerServiceActivity a, int i) {
        ViewPager pager = a.findViewById(R.id.pager);
        pager.setCurrentItem(i);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment f = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(i);
        // A tab counts as loaded once its list has an adapter and the refresh indicator has
        // stopped.
        waitUntil(() -> list(f).getAdapter() != null && !refresh(f).isRefreshing());
        return f;
    }

    static ListView list(Fragment f) {
        return f.getView().findViewById(R.id.rv_express);
    }

    static RefreshLayout refresh(Fragment f) {
        return f.getView().findViewById(R.id.rl_refresh);
    }

    /** One view's text in each row (the footer left out). */
    static List<String> rows(Fragment f, int id) {
        ListView lv = list(f);
        List<String> out = new ArrayList<>();
        // The adapter's last position is the footer, so count - 1 rows are read; with 13 orders
        // the adapter holds 14 items.
        for (int i = 0; i < lv.getAdapter().getCount() - 1; i++) {
            out.add(text(lv.getAdapter().getView(i, null, lv), id));
        }
        return out;
    }

    static Intent open(Fragment f, int row) {
        ListView lv = list(f);
        // The row is built outside the list's layout pass. Clicking its inner layout fires the
        // row's own click listener, which starts the details screen.
        lv.getAdapter().getView(row, null, lv).findViewById(R.id.ll_express_layout).performClick();
        return shadowOf(f.getActivity()).getNextStartedActivity();
    }

    @Test
    public void theExpressTabListsTheExpressOrdersAndARowOpensItsDetails() {
        ManagerServiceActivity a = services().get();
        Fragment express = tab(a, 0);
        assertEquals(Arrays.asList("顺丰速运", "中通快递", "京东物流"), rows(express, R.id.tv_express_name));
        assertEquals(Arrays.asList("待揽收", "已寄出", "已寄出"), rows(express, R.id.tv_express_state));
        Intent i = open(express, 1);
        assertEquals(ManagerInfoActivity.class.getName(), i.getComponent().getClassName());
        ManagerInfoActivity info = Robolectric.buildActivity(ManagerInfoActivity.class, i).setup().get();
        assertEquals("快递类型：中通快递", WorkOrderNewTest.text(info, R.id.info_type));
        assertEquals("费用：12.00", WorkOrderNewTest.text(info, R.id.info_number));
        assertEquals("下单时间：2025-06-04 16:05:00", WorkOrderNewTest.text(info, R.id.info_time));
    }

    @Test
    public void theServiceTabsListTheirTypePageByPage() {
        // Eleven copies of service order "2" get ids 100 to 110 and dates 2025-05-10 to
        // 2025-05-20. With the two seeded orders that makes 13, so the first page holds 10 and the
        // second page 3.
        for (int n = 0; n < 11; n++) {
            JsonObject o = server.find("service_orders", "service_id", "2").deepCopy();
            o.addProperty("service_id", String.valueOf(100 + n));
            o.addProperty("order_times", "2025-05-" + (10 + n) + " 08:00:00");
            server.list("service_orders").add(o);
        }
        ManagerServiceActivity a = services().get();
        Fragment water = tab(a, 1);
        assertEquals(10, rows(water, R.id.tv_express_name).size());
        // The seeded orders come first, followed by copy 110, which has the latest copy date. The
        // second page ends with 101 and 100, which have the earliest dates.
        assertEquals(Arrays.asList("1", "2", "110"), rows(water, R.id.tv_express_price).subList(0, 3));
        // pulled up at the last row: the next page comes below
        list(water).setSelection(9);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        refresh(water).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refresh(water).dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitUntil(() -> rows(water, R.id.tv_express_name).size() == 13);
        assertEquals(Arrays.asList("101", "100"), rows(water, R.id.tv_express_price).subList(11, 13));
        // back from a row's details (only this tab resumes: the next tab's first load may still be on its way)
        open(water, 12);
        // Resuming the tab reloads only the first page, so the list drops back from 13 rows to 10.
        water.onResume();
        waitUntil(() -> rows(water, R.id.tv_express_name).size() == 10);

        assertEquals(Arrays.asList("日常保洁 3小时", "油烟机清洗"), rows(tab(a, 2), R.id.tv_express_name));
        Fragment repair = tab(a, 3);
        assertEquals(Arrays.asList("空调维修", "马桶疏通"), rows(repair, R.id.tv_express_name));
        Intent i = open(repair, 0);
        assertEquals(ManagerInfoActivity2.class.getName(), i.getComponent().getClassName());
        ManagerInfoActivity2 info = Robolectric.buildActivity(ManagerInfoActivity2.class, i).setup().get();
        assertEquals("服务类型：空调维修", WorkOrderNewTest.text(info, R.id.info_type));
        assertEquals("状态：待上门", WorkOrderNewTest.text(info, R.id.info_state));
    }

    @Test
    public void theRepairTabReloadsWithoutRepeatingRows() {
        ActivityController<ManagerServiceActivity> c = services();
        Fragment repair = tab(c.get(), 3);
        open(repair, 1);
        // back from the details: the tab reloads in place
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> !refresh(repair).isRefreshing());
        assertEquals(Arrays.asList("空调维修", "马桶疏通"), rows(repair, R.id.tv_express_name));
        ((com.solsano.cpprhgj.fragment.ManagerFragment3) repair).onRefresh();
        waitUntil(() -> !refresh(repair).isRefreshing());
        assertEquals(Arrays.asList("空调维修", "马桶疏通"), rows(repair, R.id.tv_express_name));
    }
}
