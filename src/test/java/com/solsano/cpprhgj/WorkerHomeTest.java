/*
 * Tests for the worker home that role "normal" gets as its home tab. home() starts MainActivity
 * and takes the WorkerFragment in main_content. It waits until the repair_nums preference is
 * non-empty, using that as the sign that the home data has arrived. The tests then check the
 * community header, the three counts saved to preferences, the banner and community switching.
 * They also check the tiles that open screens, the working toggle with its position uploads, and
 * the assignment and task screens. me() reads the fake server's record for user_id "2", whose
 * state and community_id these tests watch.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.LiveOrderTest.text;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.AddressListActivity;
import com.solsano.cpprhgj.activity.AssignWorkActivity;
import com.solsano.cpprhgj.activity.AssignWorkInformationActivity;
import com.solsano.cpprhgj.activity.AttendanceActivity;
import com.solsano.cpprhgj.activity.CallerActivity;
import com.solsano.cpprhgj.activity.FeeScaleActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.TaskActivity;
import com.solsano.cpprhgj.activity.TitleInformationActivity;
import com.solsano.cpprhgj.activity.VisitorWalkActivity;
import com.solsano.cpprhgj.banner.BannerItem;
import com.solsano.cpprhgj.banner.SimpleImageBanner;
import com.solsano.cpprhgj.fragment.WorkerFragment;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingLieBiaoActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The worker home (WorkerFragment), the home tab of role "normal", in the main screen. */
public class WorkerHomeTest extends AppTestBase {

    /** The worker home in the main screen, its home data loaded. */
    static View home(Intent main) {
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        WorkerFragment home = (WorkerFragment) m.getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The idle after the wait runs the UI updates that were posted once the counts arrived.
        waitUntil(() -> !prefs().getString("repair_nums", "").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        return home.getView();
    }

    static JsonObject me(AppTestBase t) {
        return t.server.find("users", "user_id", "2");
    }

    @Test
    public void theHomeShowsTheDaysCountsAndTheBanner() {
        consented();
        View v = home(signIn(WORKER, "123456"));
        assertEquals("阳光花园", text(v, R.id.headerview_middle_textview));
        assertEquals("2", prefs().getString("repair_nums", ""));
        assertEquals("2", prefs().getString("complaint_nums", ""));
        assertEquals("1", prefs().getString("feedback_nums", ""));
        SimpleImageBanner banner = v.findViewById(R.id.vp_homeviewpager);
        // The banner's pages are its first child, a ViewPager with two banner items.
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // Clicking the first page starts TitleInformationActivity with the BannerItem under the
        // extra "date".
        pages.getChildAt(0).performClick();
        Intent ad = shadowOf(MainActivity.instance).getNextStartedActivity();
        assertEquals(TitleInformationActivity.class.getName(), ad.getComponent().getClassName());
        BannerItem item = (BannerItem) ad.getSerializableExtra("date");
        assertEquals("夏季安全用电提示", item.title);
        assertTrue(item.getAd_url().endsWith("/files/ad_1.html"));
    }

    @Test
    public void switchingCommunityTellsTheServerAndReloadsTheHome() {
        consented();
        View v = home(signIn(WORKER, "123456"));
        // The community chooser opens in place of the main screen's bottom bar.
        v.findViewById(R.id.headerview_middle_lil1).performClick();
        assertTrue(shown(v.findViewById(R.id.comm_show)));
        assertFalse(shown(MainActivity.instance.findViewById(R.id.main_lil)));
        ListView communities = v.findViewById(R.id.list);
        assertEquals(2, communities.getAdapter().getCount());
        // Position 1 is the second community; the confirm dialog must be accepted before anything
        // changes.
        communities.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertEquals("翠湖苑", text(v, R.id.headerview_middle_textview));
        assertFalse(shown(v.findViewById(R.id.comm_show)));
        // The server record and the reloaded counts arrive later than the toast and header, so all
        // three conditions are waited for together.
        waitUntil(() -> me(this).has("community_id") && "2".equals(me(this).get("community_id").getAsString()) && prefs().getString("repair_nums", "").equals("1"));
        assertEquals("1", prefs().getString("complaint_nums", ""));
        assertEquals("0", prefs().getString("feedback_nums", ""));
    }

    @Test
    public void theTilesOpenTheirScreens() {
        consented();
        View v = home(signIn(WORKER, "123456"));
        MainActivity m = MainActivity.instance;
        // tiles[i] must open screens[i]; the two arrays are paired by index and must keep the same
        // length and order.
        int[] tiles = {R.id.home_fragment_rel_kaoq, R.id.home_fragment_rel_baos, R.id.rl_address_book, R.id.rl_manager_service,
                R.id.rl_owner_audit, R.id.rl_work_paring_charge, R.id.rl_fee_scale, R.id.tv_zxing, R.id.tv_repaird};
        Class<?>[] screens = {AttendanceActivity.class, RepairsActivity.class, AddressListActivity.class, VisitorWalkActivity.class,
                LLKActivity.class, ShenQingLieBiaoActivity.class, FeeScaleActivity.class, CallerActivity.class, RepairsActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            v.findViewById(tiles[i]).performClick();
            Intent opened = shadowOf(m).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            // Two tiles open RepairsActivity, and both must pass flag = true.
            if (screens[i] == RepairsActivity.class) {
                assertTrue(opened.getBooleanExtra("flag", false));
            }
        }
        // This tile does not start an activity; it selects the main screen's tab view mian_lil2.
        v.findViewById(R.id.home_fragment_rel_gongd).performClick();
        assertTrue(m.findViewById(R.id.mian_lil2).isSelected());
    }

    /**
     * The button reads 收工 while at work and 开工 while off, and the server state flips between 繁忙
     * and 空闲. Uploads to "positions" happen only while at work.
     */
    @Test
    public void stoppingAndStartingWorkSetTheStateAndThePositionLoop() {
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PatrolInspectTest.fix();
        consented();
        View v = home(signIn(WORKER, "123456"));
        View working = v.findViewById(R.id.tv_working);
        // the home opens at work
        assertEquals("收工", text(v, R.id.tv_working));
        waitUntil(() -> "繁忙".equals(me(this).get("state").getAsString()));
        // Five seconds of main-looper time let the position loop send at least one upload.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> server.list("positions").size() > 0);
        assertEquals("39.909752", server.list("positions").get(0).getAsJsonObject().get("lat").getAsString());

        working.performClick();
        assertEquals("开工", text(v, R.id.tv_working));
        waitUntil(() -> "空闲".equals(me(this).get("state").getAsString()));
        // Only index 0 is removed, so the final size check holds only if the first run stored
        // exactly one position.
        server.list("positions").remove(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        settle();
        // Ten more seconds with no new entry show that stopping work ended the loop.
        assertEquals(0, server.list("positions").size());

        working.performClick();
        assertEquals("收工", text(v, R.id.tv_working));
        waitUntil(() -> "繁忙".equals(me(this).get("state").getAsString()));
    }

    @Test
    public void theAssignmentAndTaskScreensOpen() {
        consented();
        signIn(ADMIN, "123456");
        // AssignWorkActivity and TaskActivity start without an intent, and their lists come from
        // the fake server: 7 assignment rows and 13 tasks.
        AssignWorkActivity assign = Robolectric.buildActivity(AssignWorkActivity.class).setup().get();
        assertEquals("派工", text(assign.findViewById(R.id.assign_work_main_header), R.id.headerview_middle_textview));
        ListView rows = assign.findViewById(R.id.assign_work_main_lv);
        assertEquals(7, rows.getAdapter().getCount());
        // Clicking the first row starts the detail screen, which the test then builds from that
        // same intent.
        rows.performItemClick(null, 0, 0);
        Intent detail = shadowOf(assign).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(AssignWorkInformationActivity.class, detail).setup().get();
        assertEquals("派工详情", text(info.findViewById(R.id.assign_information_header), R.id.headerview_middle_textview));

        TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
        assertEquals("任务", text(tasks.findViewById(R.id.task_main_header), R.id.headerview_middle_textview));
        assertEquals(13, ((ListView) tasks.findViewById(R.id.task_main_lv)).getAdapter().getCount());
    }
}
