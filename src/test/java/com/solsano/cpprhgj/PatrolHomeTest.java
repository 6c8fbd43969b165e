/*
 * Tests the inspection home tab and the patrol list screens as a signed-in worker. The home
 * fragment shows the day's counts, and its tiles start PatrolRecordActivity with a "title" extra
 * that picks what that screen lists. The static helpers are also used by the other patrol tests.
 * They build a screen, wait for its RefreshLayout to stop, read every row's text through the
 * adapter, and check which activity was started next. Filter tabs reload the list, and a row opens
 * either the task's contents or PatrolActivity with the ids of that row.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.demievil.library.RefreshLayout;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.PatrolActivity;
import com.solsano.cpprhgj.activity.PatrolRecordActivity;
import com.solsano.cpprhgj.activity.QrcXunChaSheBeiActivity;
import com.solsano.cpprhgj.activity.SecXunChaSheBeiActivity;
import com.solsano.cpprhgj.activity.XunChaSheBeiActivity;
import com.solsano.cpprhgj.fragment.ProwledFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The inspection home and the patrol lists, as worker 2 of community 1 sees them. */
public class PatrolHomeTest extends AppTestBase {
    /**
     * The intent returned by signIn, later used to build MainActivity.
     */
    private Intent main;

    @Before
    public void signedIn() {
        consented();
        main = signIn(WORKER, "123456");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of one view in every row of the screen's list. */
    static List<String> rows(Activity a, int id) {
        // Always reads patrol_record_main_lv, so it only works on screens whose list uses that id.
        ListView lv = a.findViewById(R.id.patrol_record_main_lv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a new row for each position, so rows
            // off screen are read as well.
            out.add(text(lv.getAdapter().getView(i, null, lv), id));
        }
        return out;
    }

    static String toast() {
        // Runs pending main-looper work first, so a toast posted from a callback has already been
        // shown.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        T a = Robolectric.buildActivity(c, i).setup().get();
        // Returns only once the screen's first load has ended and the RefreshLayout has stopped
        // refreshing.
        waitUntil(() -> !((RefreshLayout) a.findViewById(R.id.refresh)).isRefreshing());
        return a;
    }

    static Intent started(Activity a, Class<?> c) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity in turn.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    static Intent records(String title) {
        return new Intent(RuntimeEnvironment.getApplication(), PatrolRecordActivity.class).putExtra("title", title);
    }

    private static void tab(Activity a, int id) {
        click(a, id);
        waitUntil(() -> !((RefreshLayout) a.findViewById(R.id.refresh)).isRefreshing());
    }

    @Test
    public void homeTabShowsTodaysCountsAndOpensTheLists() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        m.SelectTab(R.id.home_fragment_rel_xunc);
        ProwledFragment home = (ProwledFragment) m.getSupportFragmentManager().findFragmentById(R.id.main_content);
        View v = home.getView();
        // The count first shows non-numeric text, so the test waits until it is digits.
        waitUntil(() -> text(v, R.id.tv_task_over).matches("\\d+"));
        assertEquals("3", text(v, R.id.tv_task_over));
        assertEquals("1", text(v, R.id.tv_task_count));
        assertEquals("1", text(v, R.id.daoqi_num));
        assertEquals("1", text(v, R.id.yichang_num));

        int[] tiles = {R.id.patrol_fragment_lil4_metask, R.id.patrol_fragment_lil4_daoqi, R.id.patrol_fragment_lil4_yichang};
        String[] titles = {"我的任务", "巡查记录", "异常设备"};
        // The tiles and titles arrays are matched by index. Each click must start
        // PatrolRecordActivity with the matching title.
        for (int i = 0; i < tiles.length; i++) {
            v.findViewById(tiles[i]).performClick();
            assertEquals(titles[i], started(m, PatrolRecordActivity.class).getStringExtra("title"));
        }
        v.findViewById(R.id.tv_start_prowled).performClick();
        started(m, SecXunChaSheBeiActivity.class);
    }

    @Test
    public void myTasksFilterByStateAndATaskOpensItsContents() {
        PatrolRecordActivity a = open(PatrolRecordActivity.class, records("我的任务"));
        assertEquals(Arrays.asList("1号楼消防设施日巡", "二次供水泵房巡检", "地下车库设备周检"), rows(a, R.id.task_name));
        assertEquals(Arrays.asList("进行中", "已完成", "已逾期"), rows(a, R.id.state));
        tab(a, R.id.no);
        assertEquals(Arrays.asList("1号楼消防设施日巡", "地下车库设备周检"), rows(a, R.id.task_name));
        tab(a, R.id.yes);
        assertEquals(Arrays.asList("二次供水泵房巡检"), rows(a, R.id.task_name));
        tab(a, R.id.all);

        // pulling up at the last row asks for the next page (start_num 30): nothing more, nothing repeated
        RefreshLayout refresh = a.findViewById(R.id.refresh);
        ListView lv = a.findViewById(R.id.patrol_record_main_lv);
        // Selects row 2, the last of the three tasks. The 100 ms idle lets the selection take
        // effect before the pull.
        lv.setSelection(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        long t = SystemClock.uptimeMillis();
        // Touch down at y 600 and up at y 100 within 50 ms: a 500 px upward pull that the
        // RefreshLayout reads as a request to load more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 600, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(refresh.isLoading());
        waitUntil(() -> !refresh.isLoading());
        // The next page is empty, so the list still has three tasks.
        assertEquals(3, rows(a, R.id.task_name).size());

        // Row 0 is 1号楼消防设施日巡, and its contents open in XunChaSheBeiActivity.
        lv.performItemClick(null, 0, 0);
        XunChaSheBeiActivity contents = open(XunChaSheBeiActivity.class, started(a, XunChaSheBeiActivity.class));
        assertEquals(Arrays.asList("XJ-0101", "XJ-0102", "XJ-0103"), rows(contents, R.id.task_name));
        assertEquals(Arrays.asList("已完成", "未开始", "未开始"), rows(contents, R.id.state));
        ((ListView) contents.findViewById(R.id.patrol_record_main_lv)).performItemClick(null, 1, 1);
        Intent item = started(contents, PatrolActivity.class);
        // Row 1 (XJ-0102, 未开始) passes task_cid "2", its task id and state "N" to the inspection
        // screen.
        assertEquals("2", item.getStringExtra("task_cid"));
        assertEquals("1", item.getStringExtra("task_id"));
        assertEquals("1号楼2单元消防栓", item.getStringExtra("task_name"));
        assertEquals("N", item.getStringExtra("state"));

        tab(contents, R.id.no);
        assertEquals(Arrays.asList("XJ-0102", "XJ-0103"), rows(contents, R.id.task_name));
        tab(contents, R.id.yes);
        assertEquals(Arrays.asList("XJ-0101"), rows(contents, R.id.task_name));
    }

    @Test
    public void historyAndAbnormalDevicesOpenTheirRecordsReadOnly() {
        PatrolRecordActivity history = open(PatrolRecordActivity.class, records("巡查记录"));
        // The history list hides the change control.
        assertFalse(shown(history.findViewById(R.id.change)));
        assertEquals(Arrays.asList("1号楼1单元消防栓", "1号供水泵"), rows(history, R.id.task_name));
        assertEquals(Arrays.asList("巡查状态：", "巡查状态："), rows(history, R.id.text));

        PatrolRecordActivity abnormal = open(PatrolRecordActivity.class, records("异常设备"));
        assertEquals(Arrays.asList("车库排风机"), rows(abnormal, R.id.task_name));
        assertEquals(Arrays.asList("异常"), rows(abnormal, R.id.state));
        ((ListView) abnormal.findViewById(R.id.patrol_record_main_lv)).performItemClick(null, 0, 0);
        Intent record = started(abnormal, PatrolActivity.class);
        assertEquals("4", record.getStringExtra("task_cid"));
        // Rows from the abnormal list open their record with state "Y", which is the read-only
        // mode of PatrolActivity.
        assertEquals("Y", record.getStringExtra("state"));
    }

    @Test
    public void searchByKeywordListsThePatrolPoints() {
        SecXunChaSheBeiActivity a = Robolectric.buildActivity(SecXunChaSheBeiActivity.class).setup().get();
        EditText key = a.findViewById(R.id.edit_text);
        // A search with an empty keyword stops at a toast and sends no request.
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入搜索关键字", toast());

        key.setText("供水泵");
        key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitUntil(() -> rows(a, R.id.name).size() > 0);
        assertEquals(Arrays.asList("1号供水泵", "2号供水泵"), rows(a, R.id.name));
        assertEquals(Arrays.asList("已完成", "已完成"), rows(a, R.id.state));
        ((ListView) a.findViewById(R.id.patrol_record_main_lv)).performItemClick(null, 0, 0);
        // The first 供水泵 match has task_cid "6".
        assertEquals("6", started(a, PatrolActivity.class).getStringExtra("task_cid"));
    }

    @Test
    public void aScannedPatrolCodeListsItsPointsOrSaysThereAreNone() {
        String link = "http://127.0.0.1/app?qr_type=INPS&qr_code=";
        // The scanned link's qr_code parameter, XJ-P003, names the patrol code to list.
        Intent scan = new Intent(RuntimeEnvironment.getApplication(), QrcXunChaSheBeiActivity.class).putExtra("qrc", link + "XJ-P003");
        QrcXunChaSheBeiActivity a = open(QrcXunChaSheBeiActivity.class, scan);
        assertEquals(Arrays.asList("1号楼消防控制柜", "车库集水井排污泵"), rows(a, R.id.name));

        // putExtra changes the same intent, which now carries the unknown code XJ-P999.
        QrcXunChaSheBeiActivity none = open(QrcXunChaSheBeiActivity.class, scan.putExtra("qrc", link + "XJ-P999"));
        assertEquals(0, rows(none, R.id.name).size());
        assertEquals("无巡检内容", toast());
    }
}
