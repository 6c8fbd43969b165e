/*
 * Drives the in-progress order screen WorkInformation2, and the CompleteActivity and
 * TimeSelectActivity it launches, with Robolectric against the test server. Each test signs in and
 * opens an order as its list row would. It reaches an action through the header menu, fills forms
 * with pickTime, fee and type, submits with the header button, then checks toasts, stored order
 * fields and the EventBus posts in events. A screen started by another is rebuilt from the
 * captured Intent with Robolectric.buildActivity, so it is driven on its own and any result is
 * handed back by hand. Expected event strings begin with the row position given to open.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.WorkOrderNewTest.dialog;
import static com.solsano.cpprhgj.WorkOrderNewTest.field;
import static com.solsano.cpprhgj.WorkOrderNewTest.listed;
import static com.solsano.cpprhgj.WorkOrderNewTest.order;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static com.solsano.cpprhgj.WorkOrderNewTest.send;
import static com.solsano.cpprhgj.WorkOrderNewTest.sign;
import static com.solsano.cpprhgj.WorkOrderNewTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.cpprhgj.activity.CompleteActivity;
import com.solsano.cpprhgj.activity.TimeSelectActivity;
import com.solsano.cpprhgj.activity.WorkInformation2;
import com.solsano.cpprhgj.myqianming.activity.ScrawlActivity;
import com.solsano.zxing.viewutils.PopwindowUtils;
import java.util.Arrays;
import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** An order in progress (WorkInformation2): complete it (CompleteActivity, the signature), transfer it, invalidate it. */
public class WorkOrderProgressTest extends AppTestBase {
    WorkOrderNewTest.Events events = new WorkOrderNewTest.Events();

    @Before
    public void listen() {
        consented();
        EventBus.getDefault().register(events);
    }

    @After
    public void unlisten() {
        EventBus.getDefault().unregister(events);
    }

    /** As a row of the 处理中 list opens it. */
    static WorkInformation2 open(String id, int postion) throws Exception {
        // The id is also stored under repaird_id in prefs, besides the listed order in the work
        // extra; flag 2 and the postion key are the extras a 处理中 row supplies.
        prefs().setString("repaird_id", id);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkInformation2.class)
                .putExtra("flag", 2).putExtra("work", listed(id)).putExtra("postion", postion);
        return Robolectric.buildActivity(WorkInformation2.class, i).setup().get();
    }

    /** The header's "... " menu, then one of its entries. */
    static void menu(WorkInformation2 a, int entry) {
        // rel4 is the header's menu button here, and dialog() is then expected to return the menu
        // it shows.
        a.findViewById(R.id.rel4).performClick();
        dialog().findViewById(entry).performClick();
    }

    static CompleteActivity completeFrom(WorkInformation2 a) {
        menu(a, R.id.operation_main_complete);
        // The complete entry only records a started Intent, because Robolectric does not launch
        // activities by itself, so the Intent is checked and built here.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(CompleteActivity.class.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(CompleteActivity.class, i).setup().get();
    }

    static void pickTime(CompleteActivity c, int row) {
        click(c, row);
        // data_yes on the activity's menuWindows accepts the picker's preselected value, so the
        // test needs no particular time.
        c.menuWindows.findViewById(R.id.data_yes).performClick();
    }

    static void fee(CompleteActivity c, int row, String amount) {
        // Tapping a fee row opens an input that send() fills and confirms.
        click(c, row);
        send(amount);
    }

    static void submit(Activity a) {
        // rel4 is also CompleteActivity's submit button, so this helper works for any screen whose
        // header uses that id.
        a.findViewById(R.id.rel4).performClick();
    }

    @Test
    public void anOrderIsCompletedWithFeesAndTheOwnersSignature() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation2 a = open("6", 1);
        assertEquals("处理中", text(a, R.id.tv_state));
        CompleteActivity c = completeFrom(a);
        pickTime(c, R.id.complete_main_intime);
        pickTime(c, R.id.complete_main_offtime);
        assertTrue(text(c, R.id.sTime).matches("\\d+:\\d+"));
        type(c, R.id.edt_reminder, "已更换龙头");
        // Choosing not_free makes the fee rows usable; is_free instead hides free_root.
        click(c, R.id.not_free);
        fee(c, R.id.ll_material_fee, "15.5");
        fee(c, R.id.ll_service_charge, "30");
        // Owner cost is the sum of the fees to two decimals: 15.5 + 30 = 45.50. Material_fee is
        // likewise stored as 15.50.
        assertEquals("45.50", text(c, R.id.tv_owner_cost));
        submit(c);
        // CompleteActivity finishes once the form is accepted and hands on to ScrawlActivity with
        // orderNum 6; the order is marked completed only after sign().
        waitUntil(c::isFinishing);
        Intent toBoard = shadowOf(c).getNextStartedActivity();
        assertEquals(ScrawlActivity.class.getName(), toBoard.getComponent().getClassName());
        assertEquals("6", toBoard.getStringExtra("orderNum"));

        sign(toBoard);
        assertEquals("工单已完工", ShadowToast.getTextOfLatestToast());
        assertEquals("已处理", field(this, "6", "repair_status"));
        assertEquals("45.50", field(this, "6", "owner_cost"));
        assertEquals("15.50", field(this, "6", "material_fee"));
        // No payment button was clicked in this test, yet cash payment is the stored pay_type.
        assertEquals("现金支付", field(this, "6", "pay_type"));
        assertEquals("已更换龙头", field(this, "6", "work_remarks"));
        assertEquals(text(c, R.id.sTime), field(this, "6", "come_in_time"));
        // The signature ends up as a URL under the test server's /files/ path.
        assertTrue(field(this, "6", "autograph").startsWith(server.base() + "/files/"));
        assertEquals(Arrays.asList("1 完成完工"), events.got);
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutTheSignatureRuleAFreeOrderIsCompletedAtOnce() throws Exception {
        signIn(WORKER, "123456");
        // the worker works in 翠湖苑, whose owners sign when an order is taken, not when it is done
        prefs().setString("community_id", "2");
        prefs().setString("is_autograph", "F");
        WorkInformation2 a = open("14", 0);
        CompleteActivity c = completeFrom(a);
        pickTime(c, R.id.complete_main_intime);
        pickTime(c, R.id.complete_main_offtime);
        click(c, R.id.is_free);
        assertFalse(shown(c.findViewById(R.id.free_root)));
        // Under these settings submitting alone completes the order, with no signature board
        // started.
        submit(c);
        waitUntil(c::isFinishing);
        assertEquals("已处理", field(this, "14", "repair_status"));
        assertEquals("免费", field(this, "14", "pay_type"));
        // A free order stores an owner cost of 0.00 and a pay_type of 免费.
        assertEquals("0.00", field(this, "14", "owner_cost"));
        assertEquals(Arrays.asList("0 完成完工"), events.got);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theOwnerCanPayByScanningACode() throws Exception {
        signIn(WORKER, "123456");
        CompleteActivity c = completeFrom(open("6", 0));
        click(c, R.id.not_free);
        fee(c, R.id.ll_owner_cost, "88");
        click(c, R.id.rb_scan_code_pay);
        // Choosing scan-to-pay shows a popup at once, while the code arrives asynchronously, so
        // the test waits for pay_qrcode on the stored order.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
        waitUntil(() -> order(this, "6").has("pay_qrcode"));
        // The amount typed as 88 is stored as pay_total 88.00, and the order stays 处理中 because
        // paying by code does not complete it.
        assertEquals("88.00", field(this, "6", "pay_total"));
        assertEquals("处理中", field(this, "6", "repair_status"));
    }

    @Test
    public void theFinishFormChecksTimesTypeAndAmount() throws Exception {
        signIn(WORKER, "123456");
        CompleteActivity c = completeFrom(open("6", 0));
        // Each check stops the submission and the checks run in a fixed order: both times first,
        // then a service type, then an amount, so only one message shows per attempt.
        submit(c);
        assertEquals("请选择出入户时间", ShadowToast.getTextOfLatestToast());
        pickTime(c, R.id.complete_main_intime);
        pickTime(c, R.id.complete_main_offtime);
        submit(c);
        assertEquals("请选择服务类型", ShadowToast.getTextOfLatestToast());
        click(c, R.id.not_free);
        submit(c);
        assertEquals("请输入费用金额", ShadowToast.getTextOfLatestToast());
        // The scan-code button applies the same amount check before showing anything.
        click(c, R.id.rb_scan_code_pay);
        assertEquals("请输入费用金额", ShadowToast.getTextOfLatestToast());
        assertFalse(c.isFinishing());
        assertEquals("处理中", field(this, "6", "repair_status"));
    }

    @Test
    public void anOwnerCostOfNoughtIsNoAmountForAPaidOrder() throws Exception {
        signIn(WORKER, "123456");
        CompleteActivity c = completeFrom(open("6", 0));
        pickTime(c, R.id.complete_main_intime);
        pickTime(c, R.id.complete_main_offtime);
        click(c, R.id.not_free);
        fee(c, R.id.ll_owner_cost, "0");
        // Zero is shown formatted as 0.00 yet counts as no amount for a paid order, so submission
        // is refused.
        assertEquals("0.00", text(c, R.id.tv_owner_cost));
        submit(c);
        assertEquals("请输入费用金额", ShadowToast.getTextOfLatestToast());
        settle();
        // Even after settle() the form stays open.
        assertFalse(c.isFinishing());
    }

    @Test
    public void anOrderInProgressIsTransferredToAnotherWorkerForATime() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation2 a = open("6", 2);
        menu(a, R.id.operation_main_transfer);
        Dialog transfer = dialog();
        View form = transfer.findViewById(android.R.id.content);
        // The worker list loads asynchronously, so the user row is clicked again on each poll
        // until the popup lists both workers.
        waitUntil(() -> {
            transfer.findViewById(R.id.work_zhuanyi_lil_user).performClick();
            return ((ListView) PopwindowUtils.popwindow.getContentView()).getAdapter().getCount() == 2;
        });
        ((ListView) PopwindowUtils.popwindow.getContentView()).performItemClick(null, 1, 1);
        assertEquals("张丽", text(form, R.id.tv_transfer));

        transfer.findViewById(R.id.work_zhuanyi_lil_time).performClick();
        // Here the time row starts TimeSelectActivity for a result, rather than showing a picker
        // alert as the pending screen does.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(TimeSelectActivity.class.getName(), pick.getComponent().getClassName());
        TimeSelectActivity t = Robolectric.buildActivity(TimeSelectActivity.class, pick).setup().get();
        // tap() finds the dialog's 确定 button by its text, since the test has no id to look it up
        // by.
        tap(dialog().getWindow().getDecorView(), "确定");
        assertTrue(t.isFinishing());
        // Result code 5 with a time extra is what the transfer form receives; this format has a
        // single space and a colon, unlike the pending screen's picker.
        assertEquals(5, shadowOf(t).getResultCode());
        String time = shadowOf(t).getResultIntent().getStringExtra("time");
        assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        // Robolectric does not route a result between separately built activities, so it is
        // delivered to a by hand with the same request Intent.
        shadowOf(a).receiveResult(pick, 5, shadowOf(t).getResultIntent());
        assertEquals(time, text(form, R.id.tv_appoitment));

        ((EditText) transfer.findViewById(R.id.dispatch_work_et_beizhu)).setText("换人处理");
        transfer.findViewById(R.id.dispatch_work_btn_yes).performClick();
        waitUntil(a::isFinishing);
        assertEquals("转移成功", ShadowToast.getTextOfLatestToast());
        assertEquals("3", field(this, "6", "repair_master_id"));
        assertEquals(time, field(this, "6", "serving_time"));
        assertEquals(Arrays.asList("2 完成转移"), events.got);
    }

    @Test
    public void aTransferNeedsAWorker() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation2 a = open("6", 0);
        menu(a, R.id.operation_main_transfer);
        dialog().findViewById(R.id.dispatch_work_btn_yes).performClick();
        // With no worker picked, this screen answers 请选择维修师傅, a different message from the pending
        // screen's, and the order keeps worker 2.
        waitUntil(() -> "请选择维修师傅".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", field(this, "6", "repair_master_id"));
        assertFalse(a.isFinishing());
    }

    @Test
    public void anOrderInProgressIsInvalidated() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation2 a = open("6", 3);
        // The nullity entry asks for a reason; send() supplies it, and it is stored as
        // cancel_reason along with the status 已无效.
        menu(a, R.id.operation_main_nullity);
        send("业主取消");
        waitUntil(a::isFinishing);
        assertEquals("已无效", field(this, "6", "repair_status"));
        assertEquals("业主取消", field(this, "6", "cancel_reason"));
        assertEquals(Arrays.asList("3 完成无效"), events.got);
    }

    /** Clicks the view showing the text. */
    static boolean tap(View v, String text) {
        // This is a depth-first search that compares the full text exactly. A match returns the
        // result of performClick; if that is false, the caller's loop goes on to the next
        // siblings, so a match without a click listener does not end the search.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v.performClick();
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (tap(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        // Returns false when no view in the subtree both matches and handles the click.
        return false;
    }
}
