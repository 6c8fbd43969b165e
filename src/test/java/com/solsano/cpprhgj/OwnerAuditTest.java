/*
 * Exercises the owner-application review as the admin, from the list screen through the details
 * screen to the server's stored record. The list loads applications from the fake server's
 * "owner_audits" data in pages, and a scroll to the end asks for the next page. Tapping a row
 * starts AuditInfoActivity with the audit id, and a test builds that screen itself from the
 * captured intent. Agree and refuse each open a popup whose remark is sent with the decision. The
 * tests then read the server record to see what was written.
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.AuditInfoActivity;
import com.solsano.cpprhgj.activity.OwnerAuditActivity;
import com.solsano.cpprhgj.image.BigImg3;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class OwnerAuditTest extends AppTestBase {

    @Before
    public void admin() {
        consented();
        signIn(ADMIN, "123456");
    }

    /**
     * The RecyclerView that holds the pending applications.
     */
    static RecyclerView list(Activity a) {
        return a.findViewById(R.id.rv_owner_audit);
    }

    /**
     * Returns -1 while the adapter is not set yet, so a waitUntil condition such as rows(a) == 10
     * stays false during loading instead of throwing.
     */
    static int rows(Activity a) {
        RecyclerView.Adapter<?> adapter = list(a).getAdapter();
        return adapter == null ? -1 : adapter.getItemCount();
    }

    /**
     * Robolectric gives the list no real layout pass, so this scrolls, then measures and lays the
     * list out at 480x800. Only then does the layout manager hold a child view for the position
     * that findViewByPosition can return.
     */
    static String rowName(Activity a, int position) {
        RecyclerView rv = list(a);
        rv.scrollToPosition(position);
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        View row = rv.getLayoutManager().findViewByPosition(position);
        return ((TextView) row.findViewById(R.id.tv_name)).getText().toString();
    }

    /** The user drags the list to its end and lets go. */
    static void scrollToEnd(RecyclerView rv) {
        // The viewport is only 300 px tall, so the rows overflow it and scrollBy really moves the
        // list.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 300);
        // setScrollState is not public, so it is called by reflection to give scroll listeners the
        // same drag-then-idle sequence a finger would.
        ReflectionHelpers.callInstanceMethod(rv, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_DRAGGING));
        // 100000 px is more than any page here needs, so the list stops at its last row.
        rv.scrollBy(0, 100000);
        ReflectionHelpers.callInstanceMethod(rv, "setScrollState", ClassParameter.from(int.class, RecyclerView.SCROLL_STATE_IDLE));
    }

    /** Pending applications in the admin's community, so that the list takes two pages. */
    private void moreApplications(int n) {
        // Each copy starts from audit 2 and gets its own id from 100 up and the name 申请人i. With n
        // = 9, ids 100 to 108 are added.
        for (int i = 0; i < n; i++) {
            JsonObject a = server.find("owner_audits", "audit_id", "2").deepCopy();
            a.addProperty("audit_id", String.valueOf(100 + i));
            a.addProperty("nick_name", "申请人" + i);
            a.addProperty("post_time", "2025-05-0" + (i + 1) + " 08:00:00");
            server.list("owner_audits").add(a);
        }
    }

    @Test
    public void theListPagesAndAResumeStartsAgainFromTheFirstPage() {
        // The nine copies plus the seeded applications come to 12 pending rows, as the asserts
        // show. They load as a page of 10, then a page of 2.
        moreApplications(9);
        ActivityController<OwnerAuditActivity> c = Robolectric.buildActivity(OwnerAuditActivity.class).setup();
        OwnerAuditActivity a = c.get();
        waitUntil(() -> rows(a) == 10);
        assertEquals("四哥", rowName(a, 0));
        scrollToEnd(list(a));
        waitUntil(() -> rows(a) == 12);
        // Row 11 is the first added copy, so the second page continues where the first one
        // stopped.
        assertEquals("申请人0", rowName(a, 11));

        // Pausing and resuming reloads only the first page, so the count drops from 12 back to 10.
        c.pause().resume();
        waitUntil(() -> rows(a) == 10);
        assertEquals("四哥", rowName(a, 0));
    }

    @Test
    public void aScrollWhileAPageLoadsSkipsNoPage() {
        // With 22 copies the server holds 25 rows, which load as pages of 10, 10 and 5.
        moreApplications(22);
        OwnerAuditActivity a = Robolectric.buildActivity(OwnerAuditActivity.class).setup().get();
        waitUntil(() -> rows(a) == 10);
        scrollToEnd(list(a));
        // The second scroll comes while page two is still loading. If it asked for another page,
        // the count would pass 20 or page two would be skipped.
        scrollToEnd(list(a));
        waitUntil(() -> rows(a) == 20);
        scrollToEnd(list(a));
        waitUntil(() -> rows(a) == 25);
    }

    private AuditInfoActivity openFirst(OwnerAuditActivity list) {
        // Without extra copies the admin's community has three pending rows.
        waitUntil(() -> rows(list) == 3);
        // Lays the list out so row views exist. findViewById then returns the first rl_item, which
        // belongs to row 0.
        rowName(list, 0);
        list.findViewById(R.id.rl_item).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        // Row 0 is application 3 (四哥), and its id travels as the "owneraudit" extra.
        assertEquals("3", details.getStringExtra("owneraudit"));
        // Robolectric does not launch started activities, so the details screen is built from the
        // captured intent.
        AuditInfoActivity a = Robolectric.buildActivity(AuditInfoActivity.class, details).setup().get();
        waitUntil(() -> "四哥".equals(((TextView) a.findViewById(R.id.tv_name)).getText().toString()));
        return a;
    }

    private static void decide(AuditInfoActivity a, int button, String remark) {
        click(a, button);
        // The decision popup is the latest PopupWindow the application has shown.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) pop.getContentView().findViewById(R.id.et_remarks)).setText(remark);
        pop.getContentView().findViewById(R.id.tv_comfirm).performClick();
        // The popup must close as soon as confirm is tapped, before the server has replied.
        assertFalse(pop.isShowing());
    }

    @Test
    public void anAdminOpensAnApplicationSeesItsPicturesAndAgrees() {
        ActivityController<OwnerAuditActivity> c = Robolectric.buildActivity(OwnerAuditActivity.class).setup();
        AuditInfoActivity a = openFirst(c.get());
        assertEquals("男", ((TextView) a.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("2号楼", ((TextView) a.findViewById(R.id.edt_building)).getText().toString());
        GridView pics = a.findViewById(R.id.gv_pic);
        assertEquals(3, pics.getAdapter().getCount());
        // Position 1 should open the viewer on the second picture, which the asserts check through
        // the select and list extras.
        pics.performItemClick(null, 1, 1);
        Intent big = shadowOf(a).getNextStartedActivity();
        assertEquals(BigImg3.class.getName(), big.getComponent().getClassName());
        assertEquals(1, big.getIntExtra("select", -1));
        assertTrue(big.getStringArrayListExtra("list").get(1).endsWith("/files/audit3_lease.png"));

        decide(a, R.id.btn_agree, "资料齐全");
        waitUntil(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("审核已通过", ShadowToast.getTextOfLatestToast());
        JsonObject audit = server.find("owner_audits", "audit_id", "3");
        assertEquals("Y", audit.get("status").getAsString());
        assertEquals("资料齐全", audit.get("remark").getAsString());
        // "1" is the user id of the signed-in admin, stored as the reviewer.
        assertEquals("1", audit.get("audit_user_id").getAsString());

        c.pause().resume();
        // Once approved, application 3 is no longer pending, so the reloaded list has two rows and
        // starts with 小孙.
        waitUntil(() -> rows(c.get()) == 2);
        assertEquals("小孙", rowName(c.get(), 0));
    }

    @Test
    public void aRefusalIsRecordedAndADecidedApplicationIsRefused() {
        ActivityController<OwnerAuditActivity> c = Robolectric.buildActivity(OwnerAuditActivity.class).setup();
        AuditInfoActivity a = openFirst(c.get());
        // Marks the application as decided on the server before the refusal is sent. The refusal
        // is then rejected, the screen stays open and the remark keeps its empty value.
        server.find("owner_audits", "audit_id", "3").addProperty("status", "N");
        decide(a, R.id.btn_refuse, "房号不符");
        waitUntil(() -> "该申请已审核".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals("", server.find("owner_audits", "audit_id", "3").get("remark").getAsString());

        // Setting the status back to "W" makes the application pending again, and the same refusal
        // now succeeds.
        server.find("owner_audits", "audit_id", "3").addProperty("status", "W");
        decide(a, R.id.btn_refuse, "房号不符");
        waitUntil(a::isFinishing);
        assertEquals("已拒绝该申请", ShadowToast.getTextOfLatestToast());
        assertEquals("N", server.find("owner_audits", "audit_id", "3").get("status").getAsString());
        assertEquals("房号不符", server.find("owner_audits", "audit_id", "3").get("remark").getAsString());
    }

    @Test
    public void agreeingToAnApplicationThatCouldNotBeLoadedKeepsTheScreenOpen() {
        OwnerAuditActivity list = Robolectric.buildActivity(OwnerAuditActivity.class).setup().get();
        waitUntil(() -> rows(list) == 3);
        rowName(list, 0);
        list.findViewById(R.id.rl_item).performClick();
        Intent details = shadowOf(list).getNextStartedActivity();
        // The record is removed after the row was tapped but before the details screen loads, so
        // loading fails and shows 审核信息不存在.
        server.list("owner_audits").remove(server.find("owner_audits", "audit_id", "3"));
        AuditInfoActivity a = Robolectric.buildActivity(AuditInfoActivity.class, details).setup().get();
        waitUntil(() -> "审核信息不存在".equals(ShadowToast.getTextOfLatestToast()));
        decide(a, R.id.btn_agree, "资料齐全");
        // Nothing on screen changes when the reply comes, so the test waits one second of wall
        // time before checking that the screen did not finish.
        long replied = System.currentTimeMillis() + 1000;
        waitUntil(() -> System.currentTimeMillis() > replied);
        assertFalse(a.isFinishing());
    }
}
