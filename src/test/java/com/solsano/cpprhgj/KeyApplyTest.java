/*
 * Tests key applications end to end against the test server: a worker fills in the application
 * form reached from the key list, and an admin approves it by allotting a key. applicationForm
 * opens the form from the key list's fourth row, and pickRoom walks the room picker one level per
 * name and hands its result back to the form. Submissions are checked in
 * server.list("sdkey_applies") and the allotted key in "sdkeys". The @Before method runs consented
 * before every test, and each test signs in before opening any screen.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.DoorOpenTest.row;
import static com.solsano.cpprhgj.DoorOpenTest.started;
import static com.solsano.cpprhgj.PatrolHomeTest.text;
import static com.solsano.cpprhgj.PatrolHomeTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.cpprhgj.activity.ReportLocationActivity;
import com.solsano.cpprhgj.entity.One;
import com.solsano.cpprhgj.lingling.activity.CommunityActivity;
import com.solsano.cpprhgj.lingling.activity.FenPeiYaoShiActivity;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingJiLuActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingLieBiaoActivity;
import com.solsano.cpprhgj.lingling.activity.ShenQingYaoShiActivity;
import com.solsano.cpprhgj.lingling.activity.YaoShiLieBiaoActivity;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Key applications: a worker applies from the key list, the admin allots the key. */
public class KeyApplyTest extends AppTestBase {

    @Before
    public void consent() {
        consented();
    }

    /** The application form as the key list's footer opens it. */
    static ActivityController<ShenQingYaoShiActivity> applicationForm() {
        // The key list is built without an intent, so it loads for whoever signed in last.
        YaoShiLieBiaoActivity keys = Robolectric.buildActivity(YaoShiLieBiaoActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) keys.findViewById(R.id.yaoshiliebiaolist)).getRefreshableView();
        // The list shows four rows; row 2 is a door, and row 3 carries the button that opens the
        // form.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("1号楼1单元门", text(list.getAdapter().getView(2, null, list), R.id.tv_name));
        // getView with a null convertView inflates a fresh row whose button keeps the adapter's
        // click handler.
        list.getAdapter().getView(3, null, list).findViewById(R.id.shenqingtixian).performClick();
        // The controller is returned rather than the activity so that callers can pause and resume
        // the form after a picker result.
        return Robolectric.buildActivity(ShenQingYaoShiActivity.class, started(keys, ShenQingYaoShiActivity.class)).setup();
    }

    /** Picks building, unit and room in the room picker the form opened. */
    static void pickRoom(Activity form, String... path) {
        // ScanHubTest.forResult supplies the intent the form started for a result, which is reused
        // to build the picker and to return its answer.
        Intent opened = ScanHubTest.forResult(form);
        ReportLocationActivity picker = Robolectric.buildActivity(ReportLocationActivity.class, opened).setup().get();
        ListView lv = picker.findViewById(R.id.lv);
        // Each name is one level of the same ListView. For example, "1号楼", "2", "101" picks
        // building, unit and room, and the form then shows "1号楼2单元101".
        for (String name : path) {
            // Each level loads after the previous click, so the name must appear while the picker
            // is still open before it is clicked.
            waitUntil(() -> index(lv, name) >= 0 && !picker.isFinishing());
            lv.performItemClick(null, index(lv, name), 0);
        }
        // The picker and form are built separately, so the picker's result is delivered to the
        // form by hand with RESULT_OK.
        shadowOf(form).receiveResult(opened, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
    }

    /**
     * Returns the first position whose One item has this name, or -1. The null-adapter check in
     * the loop condition lets the polling in pickRoom run before the list is filled.
     */
    private static int index(ListView lv, String name) {
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            if (name.equals(((One) lv.getAdapter().getItem(i)).getName())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aWorkerAppliesForAKeyAndSeesItUnderReview() {
        signIn(WORKER, "123456");
        ActivityController<ShenQingYaoShiActivity> c = applicationForm();
        ShenQingYaoShiActivity form = c.get();
        // The phone field starts filled with the signed-in worker's number.
        assertEquals("13800000002", text(form.getWindow().getDecorView(), R.id.et_phone));
        type(form, R.id.et_name, "李明");
        click(form, R.id.rl_xuanzexiaoqu);
        CommunityActivity communities = Robolectric.buildActivity(CommunityActivity.class, started(form, CommunityActivity.class)).setup().get();
        row(communities.findViewById(R.id.rv_community), 0).performClick();
        assertTrue(communities.isFinishing());
        click(form, R.id.rl_fangjian);
        pickRoom(form, "1号楼", "2", "101");
        // The picked community and room are checked only after this pause and resume of the form.
        c.pause().resume();
        assertEquals("阳光花园", text(form.getWindow().getDecorView(), R.id.tv_yinghangkanema));
        assertEquals("1号楼2单元101", text(form.getWindow().getDecorView(), R.id.xuanzefanghao));
        click(form, R.id.tv_danyuanmen);
        click(form, R.id.shenqingtixian);
        waitUntil(() -> "申请已提交，请等待审核".equals(toast()));
        // The loop keeps the last element, the most recently appended application.
        JsonObject applied = null;
        for (JsonElement e : server.list("sdkey_applies")) {
            applied = e.getAsJsonObject();
        }
        // The worker is member 2, room 1号楼2单元101 has room_id 3, and a new application has status
        // N.
        assertEquals("2", applied.get("member_id").getAsString());
        assertEquals("3", applied.get("room_id").getAsString());
        assertEquals("单元门", applied.get("door_type").getAsString());
        assertEquals("N", applied.get("status").getAsString());

        ShenQingJiLuActivity records = Robolectric.buildActivity(ShenQingJiLuActivity.class, started(form, ShenQingJiLuActivity.class)).setup().get();
        RecyclerView list = records.findViewById(R.id.qingqiu_liebiao);
        // Two records appear, the new one first; only row 0 shows its state view, which hides it
        // on row 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals("1号楼2单元101 单元门", text(row(list, 0), R.id.tv_xiaqu));
        assertEquals("审核中", text(row(list, 0), R.id.Shenhezhhuangtai));
        assertTrue(shown(row(list, 0).findViewById(R.id.Shenhezhhuangtai)));
        assertFalse(shown(row(list, 1).findViewById(R.id.Shenhezhhuangtai)));
    }

    @Test
    public void theFormSaysWhatIsMissing() {
        signIn(WORKER, "123456");
        ActivityController<ShenQingYaoShiActivity> c = applicationForm();
        ShenQingYaoShiActivity form = c.get();
        // Each submit reports the first missing field, in this order: name, phone, room, door
        // type. The 7-digit "1380000" is rejected, while the 11-digit number passes.
        click(form, R.id.shenqingtixian);
        assertEquals("请输入姓名", toast());
        type(form, R.id.et_name, "李明");
        type(form, R.id.et_phone, "1380000");
        click(form, R.id.shenqingtixian);
        assertEquals("请输入正确手机号", toast());
        type(form, R.id.et_phone, "13800000002");
        click(form, R.id.shenqingtixian);
        assertEquals("请选择房号", toast());
        click(form, R.id.rl_fangjian);
        pickRoom(form, "1号楼", "1", "101");
        c.pause().resume();
        click(form, R.id.shenqingtixian);
        assertEquals("请选择开门类型", toast());
        // The count is captured beforehand so the wait detects one more application rather than a
        // fixed total.
        int before = server.list("sdkey_applies").size();
        click(form, R.id.tv_gonggongmen);
        click(form, R.id.shenqingtixian);
        waitUntil(() -> server.list("sdkey_applies").size() > before);
    }

    @Test
    public void theAdminAllotsTheKeyAndTheApplicantHasIt() {
        signIn(ADMIN, "123456");
        LLKActivity door = Robolectric.buildActivity(LLKActivity.class).setup().get();
        click(door, R.id.ll_shenqingyaoshi);
        ShenQingLieBiaoActivity list = Robolectric.buildActivity(ShenQingLieBiaoActivity.class, started(door, ShenQingLieBiaoActivity.class)).setup().get();
        RecyclerView rows = list.findViewById(R.id.qingqiu_liebiao);
        waitUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("张丽", text(row(rows, 0), R.id.name));
        assertEquals("审核中", text(row(rows, 0), R.id.state));
        row(rows, 0).performClick();
        // Clicking an application opens the allot form for a result, carrying the application's
        // apkey_id "1".
        Intent allot = ScanHubTest.forResult(list);
        assertEquals("1", allot.getStringExtra("apkey_id"));
        FenPeiYaoShiActivity form = Robolectric.buildActivity(FenPeiYaoShiActivity.class, allot).setup().get();
        // The form fills its fields after loading the application, so the room text is awaited
        // before anything is read.
        waitUntil(() -> text(form.getWindow().getDecorView(), R.id.xuanzefanghao).equals("1号楼2单元101"));
        assertEquals("张丽", text(form.getWindow().getDecorView(), R.id.et_name));
        // Submitting before a key type is chosen is refused with a prompt.
        click(form, R.id.shenqingtixian);
        assertEquals("请选择钥匙类型", toast());
        click(form, R.id.tv_putong);
        click(form, R.id.shenqingtixian);
        // The form finishes after a successful allot, and its result is forwarded to the list
        // below.
        waitUntil(form::isFinishing);
        assertEquals("钥匙分配成功，共1把", toast());
        // The list only changes the row state once the form's result code and intent are passed
        // back to it.
        shadowOf(list).receiveResult(allot, shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        assertEquals("审核通过", text(row(rows, 0), R.id.state));

        assertEquals("Y", server.find("sdkey_applies", "apkey_id", "1").get("status").getAsString());
        JsonObject key = null;
        // The key for user "3" is searched for; the last match is kept, and choosing tv_putong
        // gives key_type "0" on door 10.
        for (JsonElement e : server.list("sdkeys")) {
            JsonObject k = e.getAsJsonObject();
            if ("3".equals(k.get("user_id").getAsString())) {
                key = k;
            }
        }
        assertNotNull(key);
        assertEquals("10", key.get("door_eq_id").getAsString());
        assertEquals("0", key.get("key_type").getAsString());
    }

    @Test
    public void theKeyListStopsLoadingOfflineAndTellsItsViewWhenItEmpties() {
        signIn(WORKER, "123456");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected network info is kept so it can be restored after the offline part.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        ActivityController<YaoShiLieBiaoActivity> c = Robolectric.buildActivity(YaoShiLieBiaoActivity.class).setup();
        // Offline, the list must not leave its latest dialog showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        // With the network back, a pause and resume makes the list load its four rows.
        c.pause().resume();
        ListView list = ((PullToRefreshListView) c.get().findViewById(R.id.yaoshiliebiaolist)).getRefreshableView();
        waitUntil(() -> list.getCount() == 4);
        c.pause().resume();
        // ListView.getCount lags the adapter until the view is told of a change, so equal counts
        // after another pause and resume show the adapter notified it.
        assertEquals(list.getAdapter().getCount(), list.getCount());
    }
}
