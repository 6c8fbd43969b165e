/*
 * Tests the home tab of the main screen after an admin signs in, reading its views and clicking
 * through them. main builds the signed-in main screen and idles until the home data has arrived,
 * shownTab picks the visible fragment, and started pops and checks the next launched activity.
 * Tests reach the server and preferences through server and prefs(), which the fixture and
 * WorkOrderNewTest supply. Each test must call main (or build the screen itself) before reading a
 * tab. Each screen launched by a click has to be collected with started, in click order.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.LiveOrderTest.text;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.solsano.cpprhgj.activity.AddressListActivity;
import com.solsano.cpprhgj.activity.AptitudeActivity;
import com.solsano.cpprhgj.activity.AssignWorkActivity;
import com.solsano.cpprhgj.activity.AttendanceActivity;
import com.solsano.cpprhgj.activity.CallerActivity;
import com.solsano.cpprhgj.activity.ComplainActivty;
import com.solsano.cpprhgj.activity.ContentActivity;
import com.solsano.cpprhgj.activity.FeeScaleActivity;
import com.solsano.cpprhgj.activity.InfoNoticeActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.ManagerServiceActivity;
import com.solsano.cpprhgj.activity.OwnerAuditActivity;
import com.solsano.cpprhgj.activity.QingNianHuiActivity;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.SearchActivity;
import com.solsano.cpprhgj.activity.SearchInformationActivity;
import com.solsano.cpprhgj.activity.ShengmingActivity;
import com.solsano.cpprhgj.activity.TitleInformationActivity;
import com.solsano.cpprhgj.activity.VisitorWalkActivity;
import com.solsano.cpprhgj.banner.BannerItem;
import com.solsano.cpprhgj.fragment.GongDanFragment;
import com.solsano.cpprhgj.fragment.HomeFragment;
import com.solsano.cpprhgj.fragment.ProwledFragment;
import com.solsano.cpprhgj.fragment.WorkFragment;
import com.solsano.cpprhgj.lingling.activity.DengLieBiaoActivity;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingLieBiaoActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home (HomeFragment), an admin's home tab, in the main screen reached through login. */
public class HomeTest extends AppTestBase {

    /** The main screen after the user signed in, its home data loaded. */
    static MainActivity main(String phone) {
        consented();
        // setup() drives the activity through create, start and resume, so the home fragment's
        // views exist when this returns.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, signIn(phone, "123456")).setup().get();
        // The repair_nums preference turning non-empty marks the home data as loaded, since the ""
        // default counts a missing key as not yet loaded.
        waitUntil(() -> !prefs().getString("repair_nums", "").isEmpty());
        // Idling the main looper runs UI work posted by the load, so the views show the counts
        // before the caller reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    /** The fragment the main screen shows. */
    static Fragment shownTab(MainActivity m) {
        // Returns the first visible fragment in manager order, or null if none is visible.
        // aRebuiltMainScreenShowsOneHome checks that exactly one is visible, which keeps this pick
        // unambiguous.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                return f;
            }
        }
        return null;
    }

    static Intent started(Activity m, Class<?> c) {
        // Each call consumes one queued intent, so callers must match their clicks one for one and
        // in order; a null intent here fails with an exception rather than an assertion.
        Intent i = shadowOf(m).getNextStartedActivity();
        assertEquals(c.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void theHomeShowsTheCountsTheNoticeAndTheBanner() {
        MainActivity m = main(ADMIN);
        View v = shownTab(m).getView();
        assertTrue(shownTab(m) instanceof HomeFragment);
        // Community 1 is the one named here, as the failed switch test shows by checking that
        // community_id stays "1".
        assertEquals("阳光花园", text(v, R.id.headerview_middle_textview));
        assertEquals("2", text(v, R.id.tv_undistributed_order));
        assertEquals("2", text(v, R.id.tv_complain_today));
        assertEquals("1", text(v, R.id.tv_consult_today));
        assertEquals("停水通知", text(v, R.id.tv_notice_title));
        // The banner container's first child is the ViewPager holding the two ads.
        ViewPager pages = (ViewPager) ((android.view.ViewGroup) v.findViewById(R.id.vp_homeviewpager)).getChildAt(0);
        assertEquals(2, pages.getAdapter().getCount());
        // only the first ad has a page to open
        pages.getChildAt(0).performClick();
        // Both pages are clicked, but only one launch is collected, and the null check after it
        // shows that the second click queued nothing.
        pages.getChildAt(1).performClick();
        // The ad travels as a Serializable extra under the key "date".
        BannerItem ad = (BannerItem) started(m, TitleInformationActivity.class).getSerializableExtra("date");
        assertEquals("夏季安全用电提示", ad.title);
        assertNull(shadowOf(m).getNextStartedActivity());
    }

    @Test
    public void offlineTheHomeShowsTheRepliesItCached() {
        main(ADMIN);
        // An order is removed from the server after the first load, so a fresh fetch could not be
        // relied on to give the same data; the count of 2 seen offline must come from what the
        // first screen stored.
        server.list("orders").remove(0);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        // The second screen is built without a sign-in intent and relies on state the first one
        // left behind.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View v = shownTab(again).getView();
        assertEquals("2", text(v, R.id.tv_undistributed_order));
        assertEquals("停水通知", text(v, R.id.tv_notice_title));
    }

    @Test
    public void aRebuiltMainScreenShowsOneHome() {
        consented();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, signIn(ADMIN, "123456")).setup();
        // recreate destroys the activity and rebuilds it, restoring fragments from saved state;
        // counting the visible ones catches a second home being added on top of the restored one.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        int visible = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f.isVisible()) {
                visible++;
            }
        }
        assertEquals(1, visible);
        assertTrue(shownTab(c.get()) instanceof HomeFragment);
    }

    @Test
    public void switchingCommunityStoresItAndTellsTheServer() {
        MainActivity m = main(ADMIN);
        View v = shownTab(m).getView();
        // Tapping the header opens the community list, which hides main_lil until a switch
        // completes.
        v.findViewById(R.id.headerview_middle_lil1).performClick();
        assertFalse(shown(m.findViewById(R.id.main_lil)));
        ((ListView) v.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // The switch needs this confirmation before anything is stored or sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(m.findViewById(R.id.main_lil)));
        assertEquals("翠湖苑", text(v, R.id.headerview_middle_textview));
        // The preference is already written here, while the server update and the new community's
        // notice arrive later, hence the wait.
        assertEquals("2", prefs().getString("community_id", ""));
        // The server keeps community_id as a JSON string, so String.valueOf of the Gson element
        // gives the quoted form "\"2\"".
        waitUntil(() -> "\"2\"".equals(String.valueOf(server.find("users", "user_id", "1").get("community_id")))
                && "电梯年检通知".equals(text(v, R.id.tv_notice_title)));
        // After the switch, the pending count comes from community 2's orders.
        assertEquals("1", text(v, R.id.tv_undistributed_order));
    }

    @Test
    public void aCommunityWithoutAPropertyIsNotSwitchedTo() {
        // Blanking property_id on community 2 before the screen is built makes the later switch be
        // refused.
        server.find("communities", "community_id", "2").addProperty("property_id", "");
        MainActivity m = main(ADMIN);
        View v = shownTab(m).getView();
        v.findViewById(R.id.headerview_middle_lil1).performClick();
        ((ListView) v.findViewById(R.id.list)).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_yes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("此小区暂未开通", ShadowToast.getTextOfLatestToast());
        // A refused switch leaves both the community and property preferences and the header on
        // community 1.
        assertEquals("1", prefs().getString("community_id", ""));
        assertEquals("1", prefs().getString("property_id", ""));
        assertEquals("阳光花园", text(v, R.id.headerview_middle_textview));
    }

    @Test
    public void everyTileOpensItsScreen() {
        MainActivity m = main(ADMIN);
        View v = shownTab(m).getView();
        // tiles and screens are parallel arrays: tiles[i] must open screens[i], so a tile added to
        // one needs its class at the same index in the other.
        int[] tiles = {R.id.home_fragment_rel_kaoq, R.id.home_fragment_rel_baos, R.id.home_fragment_rel_chax,
                R.id.home_fragment_rel_paig, R.id.home_fragment_rel_chaob, R.id.home_fragment_rel_fuw, R.id.home_fragment_rel_fangk,
                R.id.rl_manager_service, R.id.rl_owner_audit, R.id.rl_fee_scale, R.id.rl_work_paring_charge, R.id.deng,
                R.id.rl_address_book, R.id.rel3};
        Class<?>[] screens = {AttendanceActivity.class, RepairsActivity.class, SearchInformationActivity.class,
                AssignWorkActivity.class, AptitudeActivity.class, QingNianHuiActivity.class, CallerActivity.class,
                ManagerServiceActivity.class, OwnerAuditActivity.class, FeeScaleActivity.class, ShenQingLieBiaoActivity.class,
                DengLieBiaoActivity.class, AddressListActivity.class, VisitorWalkActivity.class};
        // Each click is followed at once by started, which consumes exactly the one intent that
        // click queued.
        for (int i = 0; i < tiles.length; i++) {
            v.findViewById(tiles[i]).performClick();
            started(m, screens[i]);
        }
        // Both buttons open ComplainActivty; they are told apart only by the complainandconsult
        // preference each click leaves behind.
        v.findViewById(R.id.toushu).performClick();
        started(m, ComplainActivty.class);
        assertEquals("complain", prefs().getString("complainandconsult", ""));
        v.findViewById(R.id.zixun).performClick();
        started(m, ComplainActivty.class);
        assertEquals("consult", prefs().getString("complainandconsult", ""));
        // the notices, whose back button returns to the home
        v.findViewById(R.id.home_fragment_lil2).performClick();
        // The notices screen is built from the intent the click produced, so it starts with
        // whatever extras the home put in.
        InfoNoticeActivity notices = Robolectric.buildActivity(InfoNoticeActivity.class, started(m, InfoNoticeActivity.class)).setup().get();
        click(notices, R.id.rel1);
        // Its back button finishes the screen without starting another.
        assertTrue(notices.isFinishing());
        assertNull(shadowOf(notices).getNextStartedActivity());
        // the door keys answer to the main screen
        v.findViewById(R.id.tv_zxing).performClick();
        // The door-keys screen is started for a result with request code 1, so its answer goes
        // back to the main screen.
        ShadowActivity.IntentForResult keys = shadowOf(m).getNextStartedActivityForResult();
        assertEquals(LLKActivity.class.getName(), keys.intent.getComponent().getClassName());
        assertEquals(1, keys.requestCode);

        // 巡查: the inspection home in the home tab's place, until 首页 is tapped
        v.findViewById(R.id.home_fragment_rel_xunc).performClick();
        // The inspection fragment replaces the home while the home button is shown as selected.
        assertTrue(shownTab(m) instanceof ProwledFragment);
        assertTrue(m.findViewById(R.id.mian_lil1).isSelected());
        click(m, R.id.mian_lil1);
        assertTrue(shownTab(m) instanceof HomeFragment);

        // 工单: the work tab
        v.findViewById(R.id.home_fragment_rel_gongd).performClick();
        assertTrue(shownTab(m) instanceof WorkFragment);
        assertTrue(m.findViewById(R.id.mian_lil2).isSelected());
    }

    @Test
    public void theUnhandledOrdersCountOpensTheOrderListsAtTheirFirstPage() {
        MainActivity m = main(ADMIN);
        click(m, R.id.mian_lil2);
        shadowOf(Looper.getMainLooper()).idle();
        GongDanFragment lists = LiveOrderTest.child((WorkFragment) shownTab(m), GongDanFragment.class);
        // Moving the order lists off page 0 first means the later check for page 0 proves that the
        // home count resets them.
        lists.setPage(2);
        click(m, R.id.mian_lil1);
        // home_fragment_lil3 holds the pending-orders count.
        shownTab(m).getView().findViewById(R.id.home_fragment_lil3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lists.isVisible());
        assertEquals(0, ((ViewPager) lists.getView().findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void theMainScreenHandsAPermissionAnswerToTheWorkTab() {
        MainActivity m = main(ADMIN);
        click(m, R.id.mian_lil2);
        // Two seconds of looper time let the work tab's delayed permission request run; it asks
        // with request code 100.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ShadowActivity.PermissionsRequest asked = shadowOf(m).getLastRequestedPermission();
        assertEquals(100, asked.requestCode);
        // The denial is handed to the main screen, and the work tab's explanatory dialog appearing
        // shows the answer was passed on.
        m.onRequestPermissionsResult(100, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您需要授权定位权限,来获取完成订单数", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void qingNianHuiAndThePagesOpenedFromItShow() {
        MainActivity m = main(ADMIN);
        shownTab(m).getView().findViewById(R.id.home_fragment_rel_fuw).performClick();
        QingNianHuiActivity q = Robolectric.buildActivity(QingNianHuiActivity.class, started(m, QingNianHuiActivity.class)).setup().get();
        assertEquals("青年汇", WorkOrderNewTest.text(q, R.id.headerview_middle_textview));
        assertEquals(6, ((RecyclerView) q.findViewById(R.id.my_recycler_view)).getAdapter().getItemCount());
        // The right arrow advances the pager from position 0 to 1.
        click(q, R.id.qingnianhui_main_right);
        assertEquals(1, q.getPosition());
        click(q, R.id.rel3);
        // The next started intent is taken without a class check and used to build the search
        // screen.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(q).getNextStartedActivity()).setup().get();
        click(search, R.id.search_main_rel1);
        assertTrue(search.isFinishing());

        // These two screens are built directly, with no intent, and are not reached through
        // clicks.
        ContentActivity content = Robolectric.buildActivity(ContentActivity.class).setup().get();
        assertEquals(12, ((ListView) content.findViewById(R.id.content_main_lv)).getAdapter().getCount());
        ShengmingActivity statement = Robolectric.buildActivity(ShengmingActivity.class).setup().get();
        assertEquals("昌平保障房管家声明", WorkOrderNewTest.text(statement, R.id.headerview_middle_textview));
    }
}
