/*
 * Tests the lamp-pole list as a worker, reading row texts, toggling poles and checking each pole's
 * "on" field on the server. The @Before method builds a fresh screen for each test and waits for
 * its first ten rows. pole reads a row's view text, and on reads the server's "0" or "1" for a
 * pole.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.DoorOpenTest.row;
import static com.solsano.cpprhgj.PatrolHomeTest.text;
import static com.solsano.cpprhgj.PatrolHomeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.solsano.cpprhgj.lingling.activity.DengLieBiaoActivity;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The lamp poles of community 1: 12 poles, 5 and 11 offline. */
public class LampPoleTest extends AppTestBase {
    private DengLieBiaoActivity a;
    private RecyclerView list;

    @Before
    public void open() {
        consented();
        signIn(WORKER, "123456");
        a = Robolectric.buildActivity(DengLieBiaoActivity.class).setup().get();
        list = a.findViewById(R.id.qingqiu_liebiao);
        // Ten rows show at first, fewer than the twelve poles; the search test reaches YG-LP-010
        // to 012.
        waitUntil(() -> list.getAdapter().getItemCount() == 10);
    }

    private String pole(int position, int id) {
        return text(row(list, position), id);
    }

    private String on(String smpId) {
        return server.find("lamp_poles", "smp_id", smpId).get("on").getAsString();
    }

    @Test
    public void onePoleOrAllAreSwitchedAndTheServerKeepsTheirState() {
        assertEquals("YG-LP-003", pole(2, R.id.name));
        assertEquals("在线", pole(2, R.id.address));
        assertEquals("已关闭", pole(2, R.id.state));
        row(list, 2).performClick();
        waitUntil(() -> "YG-LP-003已打开".equals(toast()));
        assertEquals("已打开", pole(2, R.id.state));
        assertEquals("1", on("3"));

        // closeAll is called directly with a null view. The two offline poles do not answer, so
        // pole 5 keeps "1".
        a.closeAll(null);
        waitUntil(() -> "已全部关闭，2个离线灯杆未响应".equals(toast()));
        assertEquals("已关闭", pole(0, R.id.state));
        assertEquals("0", on("1"));
        assertEquals("0", on("12"));
        assertEquals("1", on("5"));
        a.openAll(null);
        waitUntil(() -> "1".equals(on("3")) && "已打开".equals(pole(2, R.id.state)));
    }

    @Test
    public void anOfflinePoleTakesNoCommand() {
        assertEquals("离线", pole(4, R.id.address));
        row(list, 4).performClick();
        waitUntil(() -> "YG-LP-005离线，无法关闭".equals(toast()));
        assertEquals("已打开", pole(4, R.id.state));
        assertEquals("1", on("5"));
    }

    @Test
    public void theSearchFindsPolesByNumber() {
        click(a, R.id.search_main_rel3);
        assertEquals("请输入关键字", toast());
        type(a, R.id.search_main_et, "lp-01");
        // The search runs five seconds after the last keystroke.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // "lp-01" matches YG-LP-010, 011 and 012 regardless of case, giving three rows.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("YG-LP-010", pole(0, R.id.name));
        assertEquals("YG-LP-012", pole(2, R.id.name));
    }
}
