/*
 * Tests the new-order detail screen, WorkInformation1, against the test server. Opened from a push
 * or from a list row, it shows the order's media and lets an admin dispatch or invalidate the
 * order, or a worker grab or take it, in one case only after an owner signature. The helpers build
 * the screen's intents the way the lists and the push receiver do, read orders from the server
 * state, and answer the screen's dialogs. Each test registers an Events subscriber on the default
 * EventBus and removes it afterwards, so events.got holds only what that test's screen posted.
 * Other test classes reuse prefs(), text() and listed().
 */
package com.solsano.cpprhgj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.WorkInformation1;
import com.solsano.cpprhgj.bean.EvenBusBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.entity.Acceptance;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.myqianming.activity.ScrawlActivity;
import com.solsano.cpprhgj.myqianming.activity.ShowQianActivity;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new order (WorkInformation1): view, dispatch, invalidate, grab and take. */
public class WorkOrderNewTest extends AppTestBase {
    /** What the detail screens told the order lists. */
    public static class Events {
        /**
         * Each entry is "position state". For example, a dispatch opened at list position 2 gives
         * "2 分派".
         */
        public final List<String> got = new ArrayList<>();

        @Subscribe
        public void on(EvenBusBean e) {
            got.add(e.getPos() + " " + e.getState());
        }
    }

    Events events = new Events();

    @Before
    public void listen() {
        consented();
        EventBus.getDefault().register(events);
    }

    @After
    public void unlisten() {
        // Unregistering after each test keeps the bus from delivering events to the subscriber of
        // a finished test.
        EventBus.getDefault().unregister(events);
    }

    static SharePreferenceUtil prefs() {
        return new SharePreferenceUtil(RuntimeEnvironment.getApplication());
    }

    /** A signed-in call to the server, as the app makes it. */
    static JSONObject call(String cls, String fn, String... kv) throws Exception {
        HashMap<String, String> map = new HashMap<>();
        // Encrypt.AddMap adds its fields from the API name, class, function and the stored user_id
        // and session_rndid. With no one signed in, the last two are empty strings.
        Encrypt.AddMap(map, "mlgj_api", cls, fn, prefs().getString("user_id", ""), prefs().getString("session_rndid", ""));
        // kv is read in key/value pairs, so ("repair_id", "8") puts repair_id=8. An odd count
        // makes kv[i + 1] throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        // Every key and value is URL-encoded as UTF-8 and each pair is followed by &, so one pair
        // gives a body like a=1&.
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8")).append('&');
        }
        // setDoOutput(true) makes HttpURLConnection send a POST, and the body is written before
        // the response is read.
        HttpURLConnection c = (HttpURLConnection) new URL(Command.TextUrl).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // The whole response is parsed as one JSON object, so a reply that is not JSON throws
        // JSONException.
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** The order as the order lists hand it to a detail screen (read from the server's order record). */
    static Work listed(String id) throws Exception {
        // Each getString and getJSONObject throws JSONException for a missing key. The detail must
        // therefore carry every field read here, including room_info, repaird, user_info, ivv_json
        // and acceptance.
        JSONObject o = call("repair", "repair_work_detail", "repair_id", id).getJSONObject("return_data");
        JSONObject room = o.getJSONObject("room_info");
        JSONObject rep = o.getJSONObject("repaird");
        JSONObject user = o.getJSONObject("user_info");
        Work w = new Work();
        w.setAllot_type(o.getString("allot_type"));
        w.setAutograph(rep.getString("autograph"));
        w.setTrue_name(o.getString("name"));
        w.setRemarks(rep.getString("work_remarks"));
        w.setNick_name(user.getString("nick_name"));
        w.setAvatar(user.getString("avatar"));
        // An empty contact falls back to user_info's mobile_phone. Any other contact is used as
        // given.
        w.setMobile_phone(o.getString("contact").isEmpty() ? user.getString("mobile_phone") : o.getString("contact"));
        w.setRepair_qrcode(o.getString("repair_qrcode"));
        w.setRoom_address(room.getString("room_address"));
        w.setPost_time(o.getString("post_time"));
        w.setIs_op(o.getString("is_op"));
        w.setPosition(o.getString("position"));
        // repair_master_name fills both the repaird field and the master-name field.
        w.setRepaird(rep.getString("repair_master_name"));
        w.setRepair_master_name(rep.getString("repair_master_name"));
        w.setRepair_master_phone(rep.getString("repair_master_phone"));
        w.setCome_in_time(rep.getString("come_in_time"));
        w.setCome_out_time(rep.getString("come_out_time"));
        w.setFinished_time(rep.getString("finished_time"));
        w.setService_charge(rep.getString("service_charge"));
        w.setMaterial_fee(rep.getString("material_fee"));
        w.setOwner_cost(rep.getString("owner_cost"));
        w.setOnline_pay_cost(rep.getString("online_pay_cost"));
        for (String k : new String[]{"community_id", "repair_id", "repair_no", "repair_time", "serving_time", "description", "repair_status"}) {
            // Each key maps to its setter by upper-casing the first letter: community_id gives
            // setCommunity_id, and repair_status gives setRepair_status. A setter missing from
            // Work throws NoSuchMethodException.
            Work.class.getMethod("set" + Character.toUpperCase(k.charAt(0)) + k.substring(1), String.class).invoke(w, o.getString(k));
        }
        JSONObject ivv = o.getJSONObject("ivv_json");
        ArrayList<String> images = new ArrayList<>();
        for (int i = 0; i < ivv.getJSONArray("images").length(); i++) {
            // Each images entry is an object whose own images key holds the picture address.
            images.add(ivv.getJSONArray("images").getJSONObject(i).getString("images"));
        }
        w.setImages(images);
        // Only the first voice entry and the first video entry are used. An empty array leaves
        // those Work fields unset.
        if (ivv.getJSONArray("voice").length() > 0) {
            w.setVoice(ivv.getJSONArray("voice").getJSONObject(0).getString("voice"));
            w.setVoice_time(ivv.getJSONArray("voice").getJSONObject(0).getString("voice_time"));
        }
        if (ivv.getJSONArray("video").length() > 0) {
            w.setVideo(ivv.getJSONArray("video").getJSONObject(0).getString("video"));
            w.setVideo_im(ivv.getJSONArray("video").getJSONObject(0).getString("video_img"));
        }
        List<Acceptance> acceptances = new ArrayList<>();
        // Only each acceptance's reply_content is carried over.
        JSONArray acc = o.getJSONArray("acceptance");
        for (int i = 0; i < acc.length(); i++) {
            Acceptance a = new Acceptance();
            a.setReply_content(acc.getJSONObject(i).getString("reply_content"));
            acceptances.add(a);
        }
        w.setAcceptances(acceptances);
        return w;
    }

    /** repair/repair_who as the 未处理 list fetched it. */
    static ArrayList<RepairdMasterBean.ReturnDataBean> workers() throws Exception {
        // Workers are fetched for property 1 and the community stored in preferences. return_data
        // is copied into an ArrayList because the parcelable list extra below needs one.
        String json = call("repair", "repair_who", "property_id", "1", "community_id", prefs().getString("community_id", "")).toString();
        return new ArrayList<>(new Gson().fromJson(json, RepairdMasterBean.class).getReturn_data());
    }

    /** The extras a row of the 未处理 list (and of the 待处理 list) passes to its detail screen. */
    static Intent fromRow(Class<? extends Activity> screen, Work w, int position, ArrayList<RepairdMasterBean.ReturnDataBean> who) {
        // The screen posts position back in its EvenBusBean, and repaird_id is the order's
        // repair_id. repairdWho is put as an explicit null string.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("flag", 1).putExtra("work", w)
                .putParcelableArrayListExtra("return_data", who).putExtra("repairdWho", (String) null)
                .putExtra("position", position).putExtra("service_time", w.getServing_time()).putExtra("repaird_id", w.getRepair_id());
    }

    /** What MyReceiver opens when the push about an order is tapped. */
    static WorkInformation1 fromPush(String id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WorkInformation1.class)
                .putExtra("repaird_id", id).putExtra("from", "推送").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        WorkInformation1 a = Robolectric.buildActivity(WorkInformation1.class, i).setup().get();
        // A pushed order carries only its id, so the screen fetches the rest. The wait ends once
        // the order number has been filled in.
        waitUntil(() -> !text(a, R.id.repair_no).isEmpty());
        return a;
    }

    static JsonObject order(AppTestBase t, String id) {
        // Finds the order in the server state by repair_id. get() throws NoSuchElementException
        // when no order has that id. The tests change orders through the returned object to act as
        // another worker.
        return t.server.state().getAsJsonArray("orders").asList().stream().map(e -> e.getAsJsonObject())
                .filter(o -> o.get("repair_id").getAsString().equals(id)).findFirst().get();
    }

    static String field(AppTestBase t, String id, String key) {
        JsonObject o = order(t, id);
        // An absent key reads as "", so a field that was never set compares equal to "".
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Answers the latest 是否确定 dialog with 确定. */
    static void confirm() {
        dialog().findViewById(R.id.tv_comfirm).performClick();
    }

    /** Fills a dispatch or invalidate dialog and sends it. */
    static void send(String remark) {
        Dialog d = dialog();
        ((EditText) d.findViewById(R.id.dispatch_work_et_beizhu)).setText(remark);
        d.findViewById(R.id.dispatch_work_btn_yes).performClick();
    }

    /** Signs on the board, sends the signature and waits for ShowQianActivity's final answer. */
    static void sign(Intent toBoard) {
        ScrawlActivity board = Robolectric.buildActivity(ScrawlActivity.class, toBoard).setup().get();
        View v = board.findViewById(R.id.board_view);
        // Idling first lets anything the board posted during setup run before the stroke is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        // One stroke is drawn: down at (10,10), move to (60,40), up at (90,20), at event times 0,
        // 10 and 20 ms, so the board has a signature to submit.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 20, 0));
        click(board, R.id.tijiao);
        // Submitting may start ShowQianActivity later, so the test peeks until an intent is there
        // and then takes it.
        waitUntil(() -> shadowOf(board).peekNextStartedActivity() != null);
        ShowQianActivity shown = Robolectric.buildActivity(ShowQianActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        click(shown, R.id.bt_next);
        waitUntil(shown::isFinishing);
        // ShowQianActivity's answer also finishes the board that started it.
        assertTrue(board.isFinishing());
    }

    static int cells(Activity a) {
        return ((GridView) a.findViewById(R.id.gridview)).getAdapter().getCount();
    }

    static View cell(Activity a, int i) {
        GridView g = a.findViewById(R.id.gridview);
        return g.getAdapter().getView(i, null, g);
    }

    @Test
    public void aPushedOrderLoadsAndShowsItsPicturesVideoAndVoice() {
        signIn(WORKER, "123456");
        WorkInformation1 a = fromPush("1");
        assertEquals("R202612160001", text(a, R.id.repair_no));
        assertEquals("赵大13900000001", text(a, R.id.work_information_user_name));
        assertEquals("1号楼1单元101", text(a, R.id.work_information_user_address));
        assertEquals("厨房水龙头漏水，关不紧", text(a, R.id.description));
        assertEquals("抢单", text(a, R.id.btn_allocate_order));
        // The grid fills in after loading, so one second of main-looper time runs before the cells
        // are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Order 1 has four cells: two pictures (cells 0 and 1, both in the BigImg3 list), the
        // video (cell 2, with its image view shown) and the voice (cell 3, 6'' long).
        assertEquals(4, cells(a));
        assertTrue(shown(cell(a, 2).findViewById(R.id.item_grida_images)));
        assertEquals("6''", text(cell(a, 3), R.id.luyin_time));

        ((GridView) a.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
        Intent pictures = shadowOf(a).getNextStartedActivity();
        assertEquals(BigImg3.class.getName(), pictures.getComponent().getClassName());
        // The viewer opens at the tapped cell's index, 1, over both picture addresses.
        assertEquals(1, pictures.getIntExtra("select", -1));
        assertEquals(Arrays.asList(server.base() + "/files/order1_a.png", server.base() + "/files/order1_b.png"),
                pictures.getStringArrayListExtra("list"));

        ((GridView) a.findViewById(R.id.gridview)).performItemClick(cell(a, 2), 2, 2);
        PopupWindow video = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(video.isShowing());
        // The player's first child is the VideoView, and its URI must be the order's video on the
        // test server.
        VideoView player = (VideoView) ((ViewGroup) video.getContentView().findViewById(R.id.custom_videoplayer_standard)).getChildAt(0);
        assertEquals(server.base() + "/files/order1_video.mp4", shadowOf(player).getVideoURIString());
        ((JCVideoPlayerStandard) video.getContentView().findViewById(R.id.custom_videoplayer_standard)).getBackButton().performClick();
        // The player's back button closes the popup.
        assertFalse(video.isShowing());
    }

    @Test
    public void anAdminDispatchesANewOrderToAWorker() throws Exception {
        signIn(ADMIN, "123456");
        // The screen is built as row 2 of the 未处理 list would open it, from the server's own order
        // and worker list.
        WorkInformation1 a = Robolectric.buildActivity(WorkInformation1.class, fromRow(WorkInformation1.class, listed("1"), 2, workers())).setup().get();
        assertTrue(shown(a.findViewById(R.id.btn_allocate_cancle)));
        click(a, R.id.btn_allocate_order);
        Spinner who = dialog().findViewById(R.id.sp_attendant);
        assertEquals(2, who.getAdapter().getCount());
        assertEquals("张丽", ((TextView) who.getAdapter().getView(1, null, (ViewGroup) who.getParent())).getText().toString());
        // The spinner's listener is called directly with index 1, 张丽. The server then records that
        // worker as repair_master_id 3.
        who.getOnItemSelectedListener().onItemSelected(who, null, 1, 1);
        send("尽快上门");
        waitUntil(a::isFinishing);
        assertEquals("分派成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已分配", field(this, "1", "repair_status"));
        assertEquals("3", field(this, "1", "repair_master_id"));
        assertEquals("尽快上门", field(this, "1", "remarks"));
        assertEquals(Arrays.asList("2 分派"), events.got);
    }

    @Test
    public void anAdminInvalidatesANewOrder() throws Exception {
        signIn(ADMIN, "123456");
        WorkInformation1 a = Robolectric.buildActivity(WorkInformation1.class, fromRow(WorkInformation1.class, listed("2"), 0, workers())).setup().get();
        click(a, R.id.btn_allocate_cancle);
        send("重复报修");
        waitUntil(a::isFinishing);
        assertEquals("已无效", field(this, "2", "repair_status"));
        // The remark typed into the dialog is stored as the cancel reason.
        assertEquals("重复报修", field(this, "2", "cancel_reason"));
        assertEquals(Arrays.asList("0 无效"), events.got);
    }

    @Test
    public void aWorkerGrabsANewOrderAndItIsConfirmedThreeSecondsLater() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation1 a = Robolectric.buildActivity(WorkInformation1.class, fromRow(WorkInformation1.class, listed("1"), 1, workers())).setup().get();
        click(a, R.id.btn_allocate_order);
        // A grab first asks 是否确定接受该工单. Confirming claims the order on the server at once, with
        // worker 2 and status 待处理, while the screen stays open.
        assertEquals("是否确定接受该工单", ((TextView) dialog().findViewById(R.id.tv_villagename)).getText().toString());
        confirm();
        waitUntil(() -> "抢单成功，正在确认".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", field(this, "1", "repair_master_id"));
        assertEquals("待处理", field(this, "1", "repair_status"));
        assertFalse(a.isFinishing());
        // The grab is confirmed after 3 seconds of main-looper time. Only then does the screen
        // finish, with the 抢单成功 toast and the 1 接单 event for position 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(a::isFinishing);
        assertEquals("抢单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("1 接单"), events.got);
    }

    @Test
    public void aWorkerTakesAnOrderAllottedToHimFromItsPush() {
        signIn(WORKER, "123456");
        WorkInformation1 a = fromPush("4");
        // An order already allotted to this worker shows 处理工单 instead of 抢单. Taking it sets 处理中
        // and returns to the main screen.
        assertEquals("处理工单", text(a, R.id.btn_allocate_order));
        click(a, R.id.btn_allocate_order);
        confirm();
        waitUntil(a::isFinishing);
        assertEquals("处理中", field(this, "4", "repair_status"));
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("接单成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void whereTheOwnerSignsForTheWorkerHeTakesTheOrderAfterTheSignatureIsSent() {
        signIn(WORKER, "123456");
        // the worker works in 翠湖苑, whose orders are taken with the owner's signature (is_autograph F)
        prefs().setString("community_id", "2");
        prefs().setString("is_autograph", "F");
        WorkInformation1 a = fromPush("15");
        click(a, R.id.btn_allocate_order);
        confirm();
        // With is_autograph F, confirming does not take the order. The dialog closes and the
        // signature board opens for order 15, which stays 已分配 until the signature is sent.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent toBoard = shadowOf(a).getNextStartedActivity();
        assertEquals(ScrawlActivity.class.getName(), toBoard.getComponent().getClassName());
        assertEquals("15", toBoard.getStringExtra("orderNum"));
        assertEquals("已分配", field(this, "15", "repair_status"));
        assertFalse(dialog().isShowing());

        sign(toBoard);
        assertEquals("处理中", field(this, "15", "repair_status"));
        // After signing, the order is 处理中 and its receive_autograph is a file address on the test
        // server.
        assertTrue(field(this, "15", "receive_autograph").startsWith(server.base() + "/files/"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void aGrabTakenBeforeItsConfirmationSaysWhyAndLetsTheWorkerGoOn() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation1 a = Robolectric.buildActivity(WorkInformation1.class, fromRow(WorkInformation1.class, listed("1"), 1, workers())).setup().get();
        click(a, R.id.btn_allocate_order);
        confirm();
        waitUntil(() -> "抢单成功，正在确认".equals(ShadowToast.getTextOfLatestToast()));
        // Worker 3 is put on the order between the first toast and the 3-second confirmation. The
        // confirmation then fails: a failure toast, no event, and the screen stays open.
        order(this, "1").addProperty("repair_master_id", "3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitUntil(() -> "抢单失败，工单已被他人接走".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        assertFalse(a.isFinishing());
        assertTrue(events.got.isEmpty());
    }

    @Test
    public void aRefusedGrabSaysWhyAndLetsTheWorkerGoOn() throws Exception {
        signIn(WORKER, "123456");
        WorkInformation1 a = Robolectric.buildActivity(WorkInformation1.class, fromRow(WorkInformation1.class, listed("1"), 0, workers())).setup().get();
        // Here worker 3 holds the order before the grab, so the server refuses it at once and
        // keeps 3 as the master.
        order(this, "1").addProperty("repair_master_id", "3");
        click(a, R.id.btn_allocate_order);
        confirm();
        waitUntil(() -> "手慢了，该工单已被抢走".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog().isShowing());
        assertFalse(a.isFinishing());
        assertEquals("3", field(this, "1", "repair_master_id"));
        assertTrue(events.got.isEmpty());
    }
}
