/*
 * Tests that drive three list-row adapters directly on a bare host Activity, with no list fragment
 * around them. Each test signs in and builds a row list from listed(...) orders. It inflates one
 * row with getView and clicks a button in it. It then follows the dialog or the started activity
 * that the click brings up. It checks the fake server's order fields, or the row list the adapter
 * was given, which the adapter changes in place. Dialog, order and completion helpers come from
 * WorkOrderNewTest and WorkOrderProgressTest.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.WorkOrderNewTest.confirm;
import static com.solsano.cpprhgj.WorkOrderNewTest.dialog;
import static com.solsano.cpprhgj.WorkOrderNewTest.field;
import static com.solsano.cpprhgj.WorkOrderNewTest.listed;
import static com.solsano.cpprhgj.WorkOrderNewTest.order;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static com.solsano.cpprhgj.WorkOrderProgressTest.pickTime;
import static com.solsano.cpprhgj.WorkOrderProgressTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.CompleteActivity;
import com.solsano.cpprhgj.activity.WorkInformation2;
import com.solsano.cpprhgj.adapter.LiveWorkAdapter;
import com.solsano.cpprhgj.adapter.UnabsorbedWorkAdapter;
import com.solsano.cpprhgj.adapter.UnabsorbedWorkAdapter1;
import com.solsano.cpprhgj.dao.OrderStateDao;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.zxing.viewutils.PopwindowUtils;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The two row actions whose order was lost on the way (the lists themselves come with ChirdlistFragment). */
public class WorkOrderRowsTest extends AppTestBase {

    /**
     * Completing the second of two in-progress rows must change only that row's order, because the
     * row position travels in the intent to CompleteActivity.
     */
    @Test
    public void completingFromARowOfTheInProgressListFinishesThatRowsOrder() throws Exception {
        consented();
        signIn(ADMIN, "123456");
        // owners here sign when an order is taken, not when it is done
        prefs().setString("is_autograph", "F");
        // A static field outlives each test, so it is reset before the completion flow runs again.
        WorkInformation2.instance = null;
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<Work> rows = new ArrayList<>(Arrays.asList(listed("6"), listed("7")));
        LiveWorkAdapter adapter = new LiveWorkAdapter(rows, list, new SharePreferenceUtil(list, "mlgj_cache"));
        // Row index 1 is order "7"; the operation area opens the action dialog that dialog()
        // returns next.
        adapter.getView(1, null, new ListView(list)).findViewById(R.id.work_item1_lil_caozuo).performClick();
        dialog().findViewById(R.id.operation_main_complete).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        // The position is sent under the key "postion", spelled that way, so the check has to use
        // the same key.
        assertEquals(1, i.getIntExtra("postion", -1));
        CompleteActivity c = Robolectric.buildActivity(CompleteActivity.class, i).setup().get();
        pickTime(c, R.id.complete_main_intime);
        pickTime(c, R.id.complete_main_offtime);
        click(c, R.id.is_free);
        submit(c);
        waitUntil(c::isFinishing);
        // Order "7" must become 已处理 while order "6" stays 处理中; this shows the position chose the
        // row.
        assertEquals("已处理", field(this, "7", "repair_status"));
        assertEquals("处理中", field(this, "6", "repair_status"));
    }

    /**
     * An admin transfers the second pending row to another user; the adapter must drop that row
     * from the list it holds.
     */
    @Test
    public void anAdminsTransferFromARowOfThePendingListRemovesThatRow() throws Exception {
        consented();
        signIn(ADMIN, "123456");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<Work> rows = new ArrayList<>(Arrays.asList(listed("4"), listed("5")));
        // Both red-dot callbacks are left empty because this test does not check the dot.
        UnabsorbedWorkAdapter1 adapter = new UnabsorbedWorkAdapter1(rows, list, new SharePreferenceUtil(list, "mlgj_cache"),
                OrderStateDao.getInstance(list), new UnabsorbedWorkAdapter1.UpDateRedHot() {
                    @Override
                    public void miss() {
                    }

                    @Override
                    public void show() {
                    }
                });
        adapter.getView(1, null, new ListView(list)).findViewById(R.id.work_item_btn_dispatch).performClick();
        Dialog transfer = dialog();
        // Cleared first so that the wait below sees the popup this click opens, not one left over
        // from an earlier run.
        PopwindowUtils.popwindow = null;
        transfer.findViewById(R.id.work_zhuanyi_lil_user).performClick();
        waitUntil(() -> PopwindowUtils.popwindow != null && PopwindowUtils.popwindow.isShowing());
        ((ListView) PopwindowUtils.popwindow.getContentView()).performItemClick(null, 0, 0);
        transfer.findViewById(R.id.dispatch_work_btn_yes).performClick();
        // The removal comes after a server reply, so the test waits for it instead of asserting at
        // once.
        waitUntil(() -> rows.size() == 1);
        assertEquals("4", rows.get(0).getRepair_id());
        // Popup item 0 was picked, and the order now carries master id "2".
        assertEquals("2", field(this, "5", "repair_master_id"));
    }

    /**
     * Cancelling the voice dialog before anything plays must simply close it.
     */
    @Test
    public void aPendingRowsVoiceClosedUnplayedClosesQuietly() throws Exception {
        consented();
        signIn(WORKER, "123456");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<Work> rows = new ArrayList<>(Arrays.asList(listed("1")));
        UnabsorbedWorkAdapter adapter = new UnabsorbedWorkAdapter(rows, list, new SharePreferenceUtil(list, "mlgj_cache"));
        adapter.getView(0, null, new ListView(list)).findViewById(R.id.work_item_lil_yuyin).performClick();
        Dialog voice = dialog();
        voice.cancel();
        // Runs whatever the cancel posted to the main looper before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(voice.isShowing());
    }

    /**
     * Order "1" already has master "3" on the server before the grab, so the grab loses the race.
     */
    @Test
    public void aGrabFromARowThatAnotherWorkerTookFirstClosesTheWait() throws Exception {
        consented();
        signIn(WORKER, "123456");
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        List<Work> rows = new ArrayList<>(Arrays.asList(listed("1")));
        order(this, "1").addProperty("repair_master_id", "3");
        UnabsorbedWorkAdapter adapter = new UnabsorbedWorkAdapter(rows, list, new SharePreferenceUtil(list, "mlgj_cache"));
        adapter.getView(0, null, new ListView(list)).findViewById(R.id.work_item_btn_dispatch).performClick();
        // confirm() accepts the grab prompt, and dialog() then returns the wait dialog shown
        // during the request.
        confirm();
        Dialog wait = dialog();
        waitUntil(() -> "手慢了，该工单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wait.isShowing());
        // The losing grab closes the wait but leaves the row in place.
        assertEquals(1, rows.size());
    }
}
