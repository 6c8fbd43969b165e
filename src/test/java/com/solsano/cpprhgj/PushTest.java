/*
 * Drives MyReceiver with broadcasts shaped like JPush's and checks the results against the test
 * server's orders. push sends the broadcast and idles the main looper. pushedInFront first puts
 * the main screen up, so the receiver shows its order popup, and receiverField reads the
 * receiver's private state by reflection. The tests cover grabbing, accepting and dispatching from
 * the popup, and a refused grab. They also cover sound only when no screen is open, and opening a
 * notification with and without a session.
 */
package com.solsano.cpprhgj;

import static com.solsano.cpprhgj.LiveOrderTest.popup;
import static com.solsano.cpprhgj.LiveOrderTest.spoken;
import static com.solsano.cpprhgj.LiveOrderTest.text;
import static com.solsano.cpprhgj.WorkOrderNewTest.field;
import static com.solsano.cpprhgj.WorkOrderNewTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import cn.jpush.android.api.JPushInterface;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.WorkInformation1;
import com.solsano.cpprhgj.receiver.MyReceiver;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Push messages as JPush hands them to MyReceiver. */
public class PushTest extends AppTestBase {

    /**
     * Delivers one push for the given order id; action picks the kind, received or opened.
     */
    static void push(String action, String id) throws Exception {
        // the receiver starts its never prepared player on each push: a device only logs an error
        shadowOf((MediaPlayer) receiverField("player")).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        Application app = RuntimeEnvironment.getApplication();
        // Addressed to this app's package and category, with notification id 7 and the order id in
        // the JSON extra, e.g. {"id":"4"}, which the opened-notification test later reads back as
        // repaird_id.
        app.sendBroadcast(new Intent(action).setPackage(app.getPackageName()).addCategory(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7).putExtra(JPushInterface.EXTRA_EXTRA, "{\"id\":\"" + id + "\"}"));
        // Runs the receiver's onReceive and anything it posts to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen in front, then a new order pushed: its popup once the order is loaded. */
    static View pushedInFront(Intent main, String id) throws Exception {
        // setup takes MainActivity to resumed, which is what makes the next push arrive with the
        // app in front.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, id);
        // The popup can show before the order's details arrive from the server, so this waits
        // until the address is filled in.
        waitUntil(() -> popup() != null && popup().isShowing() && !text(popup().getContentView(), R.id.tv_address).isEmpty());
        return popup().getContentView();
    }

    static Object receiverField(String name) throws Exception {
        // Searches only receivers registered at runtime, so the app must already have registered
        // MyReceiver; otherwise this fails with an AssertionError.
        for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof MyReceiver) {
                Field f = MyReceiver.class.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(w.broadcastReceiver);
            }
        }
        throw new AssertionError("MyReceiver is not registered");
    }

    @Test
    public void aNewOrderInFrontIsShownSpokenAndGrabbed() throws Exception {
        consented();
        View pop = pushedInFront(signIn(WORKER, "123456"), "1");
        assertEquals("1号楼1单元101", text(pop, R.id.tv_address));
        assertEquals("赵大", text(pop, R.id.tv_repairder));
        assertEquals("抢单", text(pop, R.id.tv_accept_order));
        assertEquals("视频工单", text(pop, R.id.tv_content));
        assertTrue(spoken().startsWith("实时，阳光花园小区，您有一条户内报修,工单需要处理，地址，1号楼1单元101室，报修人，赵大"));

        // Grabbing sends the claim, and the server then records this worker, id 2, as the master.
        pop.findViewById(R.id.tv_accept_order).performClick();
        waitUntil(() -> !popup().isShowing());
        assertEquals("2", field(this, "1", "repair_master_id"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Moves the paused main looper's clock on by three seconds; the success toast and the
        // closed dialog are only expected after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> "抢单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aWorkerReceivesAnOrderAllottedToHim() throws Exception {
        consented();
        // Order 4 is already allotted to this worker, so the button reads accept rather than grab.
        View pop = pushedInFront(signIn(WORKER, "123456"), "4");
        assertEquals("接单", text(pop, R.id.tv_accept_order));
        pop.findViewById(R.id.tv_accept_order).performClick();
        waitUntil(() -> "接单成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("处理中", field(this, "4", "repair_status"));
        assertFalse(popup().isShowing());
    }

    @Test
    public void aRefusedGrabSaysWhyAndClosesTheWait() throws Exception {
        consented();
        View pop = pushedInFront(signIn(WORKER, "123456"), "1");
        // Before the click, the first stored order, which the last assertion shows is order 1, is
        // given to master 3, so the server turns the grab down.
        server.list("orders").get(0).getAsJsonObject().addProperty("repair_master_id", "3");
        pop.findViewById(R.id.tv_accept_order).performClick();
        waitUntil(() -> "手慢了，该工单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("3", field(this, "1", "repair_master_id"));
    }

    @Test
    public void anAdminDispatchesAPushedOrder() throws Exception {
        consented();
        View pop = pushedInFront(signIn(ADMIN, "123456"), "2");
        // Admins get the dispatch controls instead of the grab button.
        assertFalse(shown(pop.findViewById(R.id.tv_accept_order)));
        assertTrue(shown(pop.findViewById(R.id.tv_public_area)));
        // Waits until the receiver's return_data list holds two entries, matching the two seeded
        // workers, before the dispatch dialog is opened.
        waitUntil(() -> {
            try {
                return ((List<?>) receiverField("return_data")).size() == 2;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        pop.findViewById(R.id.tv_admeasure_order).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        Spinner who = d.findViewById(R.id.sp_attendant);
        // Calls the selection listener directly, as a user's pick would, choosing the first entry;
        // the assertions below show that entry is worker 2.
        who.getOnItemSelectedListener().onItemSelected(who, null, 0, 0);
        d.findViewById(R.id.dispatch_work_btn_yes).performClick();
        waitUntil(() -> "分派成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已分配", field(this, "2", "repair_status"));
        assertEquals("2", field(this, "2", "repair_master_id"));
        assertFalse(popup().isShowing());
    }

    @Test
    public void inTheBackgroundANewOrderOnlySounds() throws Exception {
        consented();
        signIn(WORKER, "123456");
        // No screen was built after sign-in, so the push arrives with the app in the background.
        push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, "1");
        Field f = com.solsano.cpprhgj.httptools.AppcationHome.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        // Reads the application's private SoundPool to check that the repair notice sound was
        // played.
        assertTrue(shadowOf((SoundPool) f.get(RuntimeEnvironment.getApplication())).wasResourcePlayed(R.raw.solsano_repair_notice));
        assertTrue(popup() == null || !popup().isShowing());
    }

    @Test
    public void openingTheNotificationOpensTheOrderOrTheLogin() throws Exception {
        consented();
        signIn(WORKER, "123456");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "4");
        Application app = RuntimeEnvironment.getApplication();
        // the main screen first, the order's screen over it (the latest comes first here)
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(WorkInformation1.class.getName(), order.getComponent().getClassName());
        assertEquals("4", order.getStringExtra("repaird_id"));
        assertEquals("推送", order.getStringExtra("from"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // With the stored session cleared, the same push opens the login screen instead.
        prefs().setString("session_rndid", "");
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "4");
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
