/*
 * Robolectric tests for the work tab's live-order panel. Each test signs in, opens the work tab
 * and starts work, so polling fills a popup window with one queued item at a time. The test then
 * acts on the popup and checks both the screen and the backend's stored records. The helpers
 * stack: workTab opens the tab, child finds the live-order fragment inside it, and started adds
 * the registered voice clips and waits for the first popup. next, confirming and spoken drive the
 * skip dialog, the wait dialog and the speech shadow. Time passes only when the main looper is
 * idled, so polling gaps and delayed confirmations are moved forward with idleFor.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.WorkOrderNewTest.field;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import backend.Backend;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.activity.AuditInfoActivity;
import com.solsano.cpprhgj.activity.ComplainInfoActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.dao.TingDanDao;
import com.solsano.cpprhgj.fragment.JieDanFragment;
import com.solsano.cpprhgj.fragment.WorkFragment;
import com.solsano.cpprhgj.lingling.activity.FenPeiYaoShiActivity;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The work tab's live orders (JieDanFragment): polled, shown one at a time and spoken. */
public class LiveOrderTest extends AppTestBase {

    /** The work tab in the main screen, as the bottom bar's 工作 shows it. */
    static WorkFragment workTab(Intent main) {
        // setup() takes the activity through create, start and resume with the signed-in intent,
        // and the bottom-bar click switches the content area to the work tab.
        MainActivity m = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        click(m, R.id.mian_lil2);
        // The fragment is looked up right after the click. The idle that follows lets its pending
        // child transactions run, so child() can then find the live-order fragment inside it.
        WorkFragment work = (WorkFragment) m.getSupportFragmentManager().findFragmentById(R.id.main_content);
        shadowOf(Looper.getMainLooper()).idle();
        return work;
    }

    /**
     * Returns the first child fragment that is an instance of c, so a subclass also matches.
     */
    static <T extends Fragment> T child(WorkFragment work, Class<T> c) {
        for (Fragment f : work.getChildFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        // Failing with the class's simple name stops the test at the lookup instead of with a null
        // dereference later.
        throw new AssertionError(c.getSimpleName());
    }

    /**
     * The id must name a TextView or a subclass of it; any other view type fails the cast.
     */
    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static PopupWindow popup() {
        // The application shadow keeps the most recently shown popup window. This is null before
        // any popup, so callers that read isShowing right away must check for null first, as
        // started() does.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The seeded orders' voice clips, as the media player finds them. */
    static void voices(Backend server) {
        // Every voice entry of every seeded order is registered as a 3000 ms clip with no
        // preparation delay, so the popup's voice row can play whichever order comes up.
        for (JsonElement o : server.list("orders")) {
            for (JsonElement v : o.getAsJsonObject().getAsJsonArray("voices")) {
                Uri uri = Uri.parse(v.getAsJsonObject().get("voice").getAsString());
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
        }
    }

    static View pop() {
        // Callers must already have a popup showing. Otherwise popup() returns null and this
        // throws.
        return popup().getContentView();
    }

    /** The live orders of the work tab, with work started: the first item is in the popup. */
    JieDanFragment started(String phone) {
        voices(server);
        consented();
        JieDanFragment live = child(workTab(signIn(phone, "123456")), JieDanFragment.class);
        // Starting work flips the label to 收工 and begins polling. The wait that follows holds
        // until the first poll's item is on screen.
        live.getView().findViewById(R.id.tv_working).performClick();
        waitUntil(() -> popup() != null && popup().isShowing());
        return live;
    }

    /** 下一条, then the dialog's button. */
    static void next(int button) {
        // The skip button opens an alert dialog. Its negative button only moves on, while the
        // positive button also records the order as ignored, as anIgnoredOrderIsNotShownAgain
        // shows through TingDanDao.
        pop().findViewById(R.id.tv_no_accept_order).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // Idling lets the next item render in the popup before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the speech engine said, once it is up. */
    static String spoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow engine never reports readiness by itself. Firing its init listener with
        // SUCCESS lets the fragment's speech go out, and only then is there a last spoken text to
        // read.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return shadowOf(tts).getLastSpokenText();
    }

    /** Waits for the grab's reply: the wait dialog then confirms three seconds later. */
    static void confirming() {
        // The match is on the wait text, so another dialog that happens to be latest does not
        // satisfy the wait.
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && "确认接单中...".equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_wait_text)));
        // Moving the clock three seconds lets the grab's delayed confirmation run, which closes
        // the wait dialog and shows the result toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    @Test
    public void aWorkerGrabsOneSpokenOrderAndReceivesAnother() {
        JieDanFragment live = started(WORKER);
        assertEquals("收工", text(live.getView(), R.id.tv_working));
        assertEquals("1号楼1单元101", text(pop(), R.id.tv_address));
        assertEquals("赵大", text(pop(), R.id.tv_repairder));
        assertEquals("抢单", text(pop(), R.id.tv_accept_order));
        // A worker gets the grab button and the voice row, while the dispatch button stays hidden;
        // an admin sees the reverse in anAdminDispatchesARepairToAWorker.
        assertFalse(shown(pop().findViewById(R.id.tv_admeasure_order)));
        assertTrue(shown(pop().findViewById(R.id.rl_voice)));
        assertTrue(spoken().startsWith("阳光花园小区，您有一条户内报修工单需要处理，地址，1号楼1单元101，报修人，赵大"));

        pop().findViewById(R.id.tv_accept_order).performClick();
        confirming();
        waitUntil(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
        // Order "1" now carries master "2", which is the WORKER's user id as stored at sign-in in
        // LoginTest.
        assertEquals("2", field(this, "1", "repair_master_id"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("2号楼地下车库入口", text(pop(), R.id.tv_address));

        next(DialogInterface.BUTTON_NEGATIVE);
        // This item offers 接单 rather than 抢单. Accepting it moves order "4" to 处理中 with no
        // confirmation wait, and the popup closes afterwards.
        assertEquals("接单", text(pop(), R.id.tv_accept_order));
        assertEquals("钱二", text(pop(), R.id.tv_repairder));
        pop().findViewById(R.id.tv_accept_order).performClick();
        waitUntil(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("处理中", field(this, "4", "repair_status"));
        assertFalse(popup().isShowing());
    }

    @Test
    public void aGrabLostToAnotherWorkerClosesTheWaitAndThePollingGoesOn() {
        JieDanFragment live = started(WORKER);
        // Setting master "3" on the first order before the grab makes the server's check find it
        // already taken, so the grab fails.
        server.list("orders").get(0).getAsJsonObject().addProperty("repair_master_id", "3");
        pop().findViewById(R.id.tv_accept_order).performClick();
        confirming();
        waitUntil(() -> "抢单失败，工单已被他人接走".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(popup().isShowing());
        // Eight seconds of idling is enough for a new poll, which brings back the next order in a
        // fresh popup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitUntil(() -> popup().isShowing());
        assertEquals("2号楼地下车库入口", text(pop(), R.id.tv_address));
    }

    @Test
    public void anAdminDispatchesARepairToAWorker() {
        started(ADMIN);
        assertEquals("派单", text(pop(), R.id.tv_admeasure_order));
        assertFalse(shown(pop().findViewById(R.id.tv_accept_order)));
        pop().findViewById(R.id.tv_admeasure_order).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.sp_attendant) != null);
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner who = d.findViewById(R.id.sp_attendant);
        // The attendant spinner lists two workers. Picking position 1 assigns the order to user
        // "3", and the remark is stored with it.
        assertEquals(2, who.getAdapter().getCount());
        who.getOnItemSelectedListener().onItemSelected(who, null, 1, 1);
        ((EditText) d.findViewById(R.id.dispatch_work_et_beizhu)).setText("带上扳手");
        d.findViewById(R.id.dispatch_work_btn_yes).performClick();
        waitUntil(() -> "分派成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已分配", field(this, "1", "repair_status"));
        assertEquals("3", field(this, "1", "repair_master_id"));
        assertEquals("带上扳手", field(this, "1", "remarks"));
        assertEquals("2号楼地下车库入口", text(pop(), R.id.tv_address));
    }

    @Test
    public void anAdminOpensTheScreenOfAComplaintAConsultationAnAuditAndAKeyApplication() {
        JieDanFragment live = started(ADMIN);
        MainActivity m = MainActivity.instance;
        // Two skips from the first item reach the complaint.
        next(DialogInterface.BUTTON_NEGATIVE);
        next(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("投诉", text(pop(), R.id.tv_repaird_type));
        // an anonymous complaint: no name, and its contact field is no phone
        assertEquals("匿名 ", text(pop(), R.id.tv_repairder) + " " + text(pop(), R.id.tv_phone));
        assertEquals("处理", text(pop(), R.id.tv_admeasure_order));
        pop().findViewById(R.id.tv_admeasure_order).performClick();
        Intent complaint = shadowOf(m).getNextStartedActivity();
        assertEquals(ComplainInfoActivity.class.getName(), complaint.getComponent().getClassName());
        // Complaints and consultations open the same screen; the feedback id travels as an extra
        // and the kind goes into preferences.
        assertEquals("2", complaint.getStringExtra("feedback_list"));
        assertEquals("complain", prefs().getString("complainandconsult", ""));

        next(DialogInterface.BUTTON_NEGATIVE);
        next(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("咨询", text(pop(), R.id.tv_repaird_type));
        pop().findViewById(R.id.tv_admeasure_order).performClick();
        assertEquals("4", shadowOf(m).getNextStartedActivity().getStringExtra("feedback_list"));
        assertEquals("consult", prefs().getString("complainandconsult", ""));

        next(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("李小四", text(pop(), R.id.tv_repairder));
        pop().findViewById(R.id.tv_admeasure_order).performClick();
        Intent audit = shadowOf(m).getNextStartedActivity();
        assertEquals(AuditInfoActivity.class.getName(), audit.getComponent().getClassName());
        assertEquals("3", audit.getStringExtra("owneraudit"));
        // the audit is decided: the next item comes up
        shadowOf(m).receiveResult(audit, Activity.RESULT_OK, new Intent());
        assertEquals("孙丽", text(pop(), R.id.tv_repairder));

        next(DialogInterface.BUTTON_NEGATIVE);
        next(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("钥匙申请（单元门）", text(pop(), R.id.tv_repaird_type));
        pop().findViewById(R.id.tv_admeasure_order).performClick();
        Intent key = shadowOf(m).getNextStartedActivity();
        assertEquals(FenPeiYaoShiActivity.class.getName(), key.getComponent().getClassName());
        assertEquals("1", key.getStringExtra("apkey_id"));
        // The key screen's pos extra is -1 because it was opened from the popup.
        assertEquals(-1, key.getIntExtra("pos", 0));
    }

    @Test
    public void anIgnoredOrderIsNotShownAgain() throws Exception {
        JieDanFragment live = started(WORKER);
        next(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2号楼地下车库入口", text(pop(), R.id.tv_address));
        // This positive answer ignores the item just shown. The DAO then holds exactly one record
        // for repair id "2".
        next(DialogInterface.BUTTON_POSITIVE);
        assertEquals("钱二", text(pop(), R.id.tv_repairder));
        assertEquals(1, TingDanDao.getInstance(RuntimeEnvironment.getApplication()).getCallByRepairId("2").size());
        View working = live.getView().findViewById(R.id.tv_working);
        // Stopping work resets the label to 开工. The old popup is dismissed by hand so the
        // restarted polling's popup can be told apart.
        working.performClick();
        assertEquals("开工", text(live.getView(), R.id.tv_working));
        popup().dismiss();
        working.performClick();
        waitUntil(() -> popup().isShowing());
        assertEquals("赵大", text(pop(), R.id.tv_repairder));
        next(DialogInterface.BUTTON_NEGATIVE);
        // After the restart the first item returns, but one skip jumps straight past the ignored
        // order to the next one, and no empty-list toast appears.
        assertEquals("钱二", text(pop(), R.id.tv_repairder));
        assertFalse("暂无更多工单".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void afterLocationIsRefusedTheNextItemStillComes() {
        JieDanFragment live = started(WORKER);
        // Denies location for request code 100. The dialog that follows is answered positively,
        // and the popup still advances afterwards.
        live.onRequestPermissionsResult(100, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        RepairReportTest.answer(DialogInterface.BUTTON_POSITIVE);
        next(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("2号楼地下车库入口", text(pop(), R.id.tv_address));
    }

    @Test
    public void whileShownThePositionGoesToTheServerAndTheDayTotalsFollow() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        PatrolInspectTest.fix();
        // Order index 8 is marked finished now, so it counts toward today's totals.
        JsonObject done = server.list("orders").get(8).getAsJsonObject();
        done.addProperty("finished_time", Backend.now());
        consented();
        JieDanFragment live = child(workTab(signIn(WORKER, "123456")), JieDanFragment.class);
        // The first cycle sends the granted location to the server and refreshes the day's count
        // (1) and amount (80.00).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitUntil(() -> text(live.getView(), R.id.tv_order_count).equals("1"));
        assertEquals("80.00", text(live.getView(), R.id.tv_order_price));
        JsonObject at = server.list("positions").get(0).getAsJsonObject();
        assertEquals("2", at.get("user_id").getAsString());
        assertEquals("39.909752", at.get("lat").getAsString());

        // the phone has not moved, so no newer fix comes; the next cycles still bring the totals
        server.list("orders").get(7).getAsJsonObject().addProperty("finished_time", Backend.now());
        // Each check idles one more second, so the loop advances through polling cycles until the
        // second finished order shows.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return text(live.getView(), R.id.tv_order_count).equals("2");
        });
        assertEquals("125.50", text(live.getView(), R.id.tv_order_price));
    }

    @Test
    public void stoppingWorkStopsThePolling() {
        JieDanFragment live = started(ADMIN);
        // The close icon only hides the popup; polling goes on and shows an item again within
        // eight seconds.
        pop().findViewById(R.id.iv_pop_close).performClick();
        assertFalse(popup().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        waitUntil(() -> popup().isShowing());

        pop().findViewById(R.id.iv_pop_close).performClick();
        // Stopping work also stops the speech engine. After ten idle seconds and a settle, the
        // popup stays closed, so no poll ran.
        live.getView().findViewById(R.id.tv_working).performClick();
        assertEquals("开工", text(live.getView(), R.id.tv_working));
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // time for a poll's reply, had one gone out
        settle();
        assertFalse(popup().isShowing());
    }
}
