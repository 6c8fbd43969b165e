/*
 * Drives the pending-order screen WorkInformation1to1 with Robolectric against the test server.
 * Each test signs in as one role and opens an order with open() the way a list row would. It then
 * clicks through buttons and dialogs and checks the toast text, the order's stored fields as read
 * by field(), and the EventBus posts collected in events. Helpers are shared statically from
 * WorkOrderNewTest. Each expected event string begins with the row position given to open, so
 * opening at position 3 and handling the order yields "3 处理".
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.WorkOrderNewTest.confirm;
import static com.solsano.cpprhgj.WorkOrderNewTest.dialog;
import static com.solsano.cpprhgj.WorkOrderNewTest.field;
import static com.solsano.cpprhgj.WorkOrderNewTest.fromRow;
import static com.solsano.cpprhgj.WorkOrderNewTest.listed;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static com.solsano.cpprhgj.WorkOrderNewTest.send;
import static com.solsano.cpprhgj.WorkOrderNewTest.sign;
import static com.solsano.cpprhgj.WorkOrderNewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.solsano.cpprhgj.activity.WorkInformation1to1;
import com.solsano.cpprhgj.myqianming.activity.ScrawlActivity;
import com.solsano.zxing.viewutils.PopwindowUtils;
import java.util.ArrayList;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A pending order (WorkInformation1to1): handle, transfer, cancel. */
public class WorkOrderPendingTest extends AppTestBase {
    /**
     * JUnit creates a new test instance for each method, so got starts empty in every test and the
     * list assertions see only that test's posts.
     */
    WorkOrderNewTest.Events events = new WorkOrderNewTest.Events();

    @Before
    public void listen() {
        consented();
        // EventBus.getDefault() is one process-wide bus that outlives each test, so this receiver
        // is unregistered in unlisten; left registered, it would keep collecting posts from later
        // tests.
        EventBus.getDefault().register(events);
    }

    @After
    public void unlisten() {
        EventBus.getDefault().unregister(events);
    }

    /** As a row of the 待处理 list opens it: that list has no worker list of its own yet. */
    static WorkInformation1to1 open(String id, int position) throws Exception {
        // The position is passed through to the screen, and the tests expect it back as the prefix
        // of the posted event.
        Intent i = fromRow(WorkInformation1to1.class, listed(id), position, new ArrayList<>());
        return Robolectric.buildActivity(WorkInformation1to1.class, i).setup().get();
    }

    @Test
    public void aWorkerHandlesAnOrderAllottedToHim() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation1to1 a = open("4", 3);
        // For the worker this bottom button reads 处理工单; for ADMIN the same button reads 转移工单 and
        // opens the transfer dialog instead.
        assertEquals("处理工单", text(a, R.id.btn_allocate_order));
        click(a, R.id.btn_allocate_order);
        confirm();
        // Waiting for the screen to finish lets the asynchronous request complete before the toast
        // and the stored status are read.
        waitUntil(a::isFinishing);
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
        assertEquals("处理中", field(this, "4", "repair_status"));
        assertEquals(Arrays.asList("3 处理"), events.got);
    }

    @Test
    public void anAdminTransfersAnOrderToAnotherWorkerForATime() throws Exception {
        signIn(ADMIN, "123456");
        WorkInformation1to1 a = open("4", 1);
        assertEquals("转移工单", text(a, R.id.btn_allocate_order));
        click(a, R.id.btn_allocate_order);
        Dialog transfer = dialog();
        // Tapping the time row opens a picker alert, and pressing its positive button keeps the
        // preselected choice.
        transfer.findViewById(R.id.work_zhuanyi_lil_time).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the callbacks queued by that click, so the chosen time is on
        // tv_appoitment before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        String time = text(transfer.findViewById(android.R.id.content), R.id.tv_appoitment);
        // The expected format is a four-digit year, month and day, two spaces, then two numbers
        // joined by a dash; the same string must later be stored as serving_time.
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d  \\d+-\\d+"));

        // popwindow is a static field, so clearing it makes the wait below see only the popup
        // opened by this click, not one left from an earlier test.
        PopwindowUtils.popwindow = null;
        transfer.findViewById(R.id.work_zhuanyi_lil_user).performClick();
        waitUntil(() -> PopwindowUtils.popwindow != null && PopwindowUtils.popwindow.isShowing());
        ListView who = (ListView) PopwindowUtils.popwindow.getContentView();
        assertEquals(2, who.getAdapter().getCount());
        // This picks the second of the two workers, after which the order's repair_master_id is
        // expected to become 3.
        who.performItemClick(null, 1, 1);
        assertEquals("张丽", text(transfer.findViewById(android.R.id.content), R.id.tv_transfer));
        transfer.findViewById(R.id.dispatch_work_btn_yes).performClick();
        waitUntil(a::isFinishing);
        assertEquals("转移成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", field(this, "4", "repair_master_id"));
        // A transfer with a chosen time records repair_time as 预约.
        assertEquals("预约", field(this, "4", "repair_time"));
        assertEquals(time, field(this, "4", "serving_time"));
        assertEquals(Arrays.asList("1 转移"), events.got);
    }

    @Test
    public void aWorkerCancelsAnOrder() throws Exception {
        signIn(WORKER2, "123456");
        WorkInformation1to1 a = open("5", 0);
        click(a, R.id.btn_allocate_cancle);
        send("业主已自行修好");
        waitUntil(a::isFinishing);
        assertEquals("已无效", field(this, "5", "repair_status"));
        assertEquals("业主已自行修好", field(this, "5", "cancel_reason"));
        assertEquals(Arrays.asList("0 标记"), events.got);
    }

    @Test
    public void aTransferNeedsAWorker() throws Exception {
        signIn(ADMIN, "123456");
        WorkInformation1to1 a = open("4", 0);
        click(a, R.id.btn_allocate_order);
        // Confirming with no worker chosen must be refused before anything is saved:
        // repair_master_id stays 2 and no event is posted.
        dialog().findViewById(R.id.dispatch_work_btn_yes).performClick();
        waitUntil(() -> "请选择用户".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", field(this, "4", "repair_master_id"));
        assertTrue(events.got.isEmpty());
    }

    @Test
    public void handledWithTheOwnersSignatureTheOrderLeavesItsListAndScreen() throws Exception {
        signIn(WORKER, "123456");
        // With these preferences, handling does not finish at once but launches ScrawlActivity for
        // the owner's signature.
        prefs().setString("community_id", "2");
        prefs().setString("is_autograph", "F");
        WorkInformation1to1 a = open("15", 2);
        click(a, R.id.btn_allocate_order);
        confirm();
        Intent toBoard = shadowOf(a).getNextStartedActivity();
        assertEquals(ScrawlActivity.class.getName(), toBoard.getComponent().getClassName());
        sign(toBoard);
        // The status changes only once sign() has completed the signature step, and by then the
        // screen is already finishing, so no wait is needed.
        assertEquals("处理中", field(this, "15", "repair_status"));
        assertEquals(Arrays.asList("2 处理"), events.got);
        assertTrue(a.isFinishing());
    }
}
