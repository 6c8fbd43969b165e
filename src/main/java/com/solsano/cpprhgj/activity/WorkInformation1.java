/*
 * Shows one repair work order and lets the signed-in user act on it according to the stored role.
 * A "normal" user grabs or receives the order, and an "admin" user assigns it to a repair worker
 * or voids it. The order comes in as a Work object in the intent or, when the "from" extra is
 * "推送", is fetched by repair id and rebuilt from JSON, after which initData fills the views and
 * builds the media grid. Every network reply comes back through the one handler under a negative
 * msg.what code. Each action first asks for a save token (-10000), and that reply uses flags, the
 * role and the order state to pick the real request. Assign, void and confirmed grab post an
 * EvenBusBean with the list position, then finish the screen.
 */
package com.solsano.cpprhgj.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.ACache;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.FileUtils;
import com.solsano.cpprhgj.adapter.SpinnerAdapter;
import com.solsano.cpprhgj.adapter.UnabsorbedWorkAdapter;
import com.solsano.cpprhgj.bean.EvenBusBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.Acceptance;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Type;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.myqianming.activity.ScrawlActivity;
import com.solsano.cpprhgj.view.GridViewForScrollView;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.solsano.cpprhgj.view.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the order being shown in wk and its request id in repairdId; each order request built
 * below reads repairdId, so it must come from the intent before any button or push fetch is used.
 */
public class WorkInformation1 extends BaseActivity implements View.OnClickListener {

    RelativeLayout header;
    public static WorkInformation1 instance;
    ImageView show_stus;

    ImageView ivshow;
    RelativeLayout lilshow;
    ImageView icon;
    TextView repair_no, repair_status, user_name, user_address, serving_time, description, repair_time;
    GridViewForScrollView gv;
    MediaPlayer mediaPlayer;
    /**
     * True while a voice clip started from the grid is meant to be playing; a tap on the voice
     * cell reads it to choose between starting a new MediaPlayer and stopping the current one.
     */
    boolean playState;
    /**
     * Countdown thread for the voice clip; it is interrupted before each tap on the voice cell is
     * handled and in onDestroy, so an older countdown stops posting once it sees the interrupt.
     */
    UpdateProgress progress;
    ImageView xian;
    /**
     * Built by getList and null until initData runs, which is why the handler checks it before
     * passing countdown ticks on.
     */
    GridAdapter adapter;
    /**
     * Media cells for the grid; GridAdapter keeps this same list, and grid click positions index
     * straight into it, so the sorted order is what both the adapter and the click listener see.
     */
    List<Type> types = new ArrayList<>();
    /**
     * The order on screen: set from the intent or from the -69 detail reply, then read by
     * initData, getList and the handler's role checks.
     */
    Work wk = null;
    /**
     * pop的控件信息
     **/
    private LinearLayout llRepairdHidden;
    private Spinner spAttenant;
    private EditText edtRemarks;
    private ImageView iv;
    /**
     * normal身份的"抢单"按钮和管理员的"分配工单"按钮
     **/
    private Button btnAllocateOrder;
    /**
     * "作废"按钮
     **/
    private Button btnAllocateCancle;
    /**
     * 维修员名字
     **/
    private TextView tvRepairdMasterName;
    /**
     * 维修员电话
     **/
    private TextView tvRepairdMasterPhone;
    /**
     * User id of the worker an admin assigns to; it starts from the intent, may be replaced by the
     * first worker in the -28 reply and then by a spinner pick, and is sent as rep[repair_who].
     */
    private String repairdWho = null;
    /**
     * 预约开始时间
     **/
    private String serviceTime;
    /**
     * 工单id
     **/
    private String repairdId;
    /**
     * 标记是管理员的作废还是分配
     **/
    private boolean flags;

    /**
     * Wait dialog for a normal user's grab or receive; it is created only when the confirm button
     * in onClick is pressed, and the reply branches dismiss it.
     */
    private MyDialog loadDialog;
    /**
     * 二维码图片
     **/
    private LoadNetImageView qr_image;
    private TextView tvPublicArea;
    private RelativeLayout work_information_lil4;
    /**
     * 来自推送
     **/
    private String mFrom;
    private TextView tvPostTime;
    private ACache aCache;
    private MyDialog mMyDialog;
    private UnabsorbedWorkAdapter penddingAdapter;
    /**
     * 当前item
     **/
    private int mposition;
    /**
     * Workers offered in the admin's spinner; taken from the intent or filled by the -28 reply,
     * and indexed by the spinner position when a worker is picked.
     */
    private List<RepairdMasterBean.ReturnDataBean> return_data = new ArrayList<>();

    /**
     * Reads the intent extras, builds the views, then either fetches the order by id (push case)
     * or fills the screen at once from the passed Work. The worker list is requested only when the
     * intent carries none.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.work_information);
        // Wait dialog shown only while the worker list or the pushed order is being fetched; the
        // -28 and -69 branches close it.
        mMyDialog = DialogUtils.GetDialog(WorkInformation1.this);
        // Static reference to the live screen. It is set on every create and cleared on destroy.
        instance = this;
        aCache = ACache.get(this);
        /**接到intent**/
        return_data = getIntent().getParcelableArrayListExtra("return_data");
        // The dialog is shown only when property_id is set and the network is up, the same
        // conditions under which xutilsRepairedWho actually sends its request, so a reply exists
        // to close it.
        if (return_data == null) {

            xutilsRepairedWho();

            if (!TextUtils.isEmpty(SpUtil.getString("property_id", "")) && Futil.isNetworkConnected()) {
                mMyDialog.show();
            }
        }

        // This intent value is the default worker; a later -28 reply can replace it with the first
        // worker in the list.
        repairdWho = getIntent().getStringExtra("repairdWho");

        wk = (Work) getIntent().getSerializableExtra("work");
        mposition = getIntent().getIntExtra("position", -1);
        repairdId = getIntent().getStringExtra("repaird_id");
        serviceTime = getIntent().getStringExtra("service_time");
        mFrom = getIntent().getStringExtra("from");

        // Views must be found before setheader, setListener and initData touch them.
        setupview();
        setheader();
        setListener();
        // A push carries only repaird_id, so the order is fetched (-69) and initData runs from
        // that reply. The dialog may already be showing from the worker request, hence the
        // isShowing check; in this case the -28 branch leaves it open and the -69 branch closes
        // it.
        if (!TextUtils.isEmpty(mFrom) && mFrom.equals("推送")) {
            orderDetails();
            if (!mMyDialog.isShowing()) {
                mMyDialog.show();
            }
        } else if (wk != null) {
            // With neither a push nor a Work object, the views keep their layout defaults and no
            // grid is built.
            initData();
        }

    }

    /**
     * 请求维修员列表
     **/
    private void xutilsRepairedWho() {
        // Sends the repair_who request for the stored property and community; without a property
        // id or network nothing is sent. The reply arrives as -28.
        if (TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {

            return;
        }
        if (Futil.isNetworkConnected()) {

            HashMap<String, String> map = new HashMap<>();
            // Encrypt.AddMap receives the api, module and action names plus the stored user and
            // session ids; the keys put after it are specific to this action.
            Encrypt.AddMap(map, "mlgj_api", "repair", "repair_who", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("property_id", SpUtil.getString("property_id", ""));
            map.put("community_id", SpUtil.getString("community_id", ""));

            Futil.xutils(Command.TextUrl, map, handler, -28);
        }
    }

    /**
     * 推送详情请求
     **/
    private void orderDetails() {
        // Requests the full order for repairdId; the reply is parsed in the handler's -69 branch,
        // which builds a Work and calls initData.
        HashMap<String, String> map = new HashMap<>();
        Encrypt.AddMap(map, "mlgj_api", "repair", "repair_work_detail",
                SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
        map.put("repair_id", repairdId);
        Futil.xutils(Command.TextUrl, map, handler, -69);
    }

    /**
     * Single dispatcher for every asynchronous reply on this screen, chosen by msg.what. Only the
     * branch taken reads msg.obj, so countdown ticks with no obj never reach the JSON code.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // Countdown ticks from UpdateProgress arrive here with the remaining seconds as
            // msg.what and no obj. Every request result uses a negative code, so the two kinds of
            // message never share a value. The ticks are also passed to the adapter, so the
            // voice cell can show the latest count.
            JSONObject jobj = (JSONObject) msg.obj;
            if (adapter != null && msg.what >= 0) {
                adapter.setflag(msg.what, true);
            }
            // -10000 is the save-token reply asked for by the confirm buttons; nothing further is
            // sent unless state is "1".
            if (msg.what == -10000) {
                try {
                    if (jobj.getString("state").equals("1")) {
                        String save_token = jobj.getJSONObject("return_data").getString("save_token");

                        /**作废请求**/
                        if (flags) {

                            // flags is true only after the void button, so the token goes to
                            // edit_invalid; otherwise the role decides the request.
                            editInvalidXutils(save_token);
                        } else {

                            /**如果身份为维修员**/
                            if (SpUtil.getString("role", "").equals("normal")) {

                                /**如果为已分配**/
                                if (wk.getAllot_type().equals("ORD") || wk.getRepair_status().equals("已分配")) {
                                    // An order with allot_type ORD or status 已分配 is received, not
                                    // grabbed. Example: allot_type ORD with is_autograph "F" opens
                                    // ScrawlActivity with the order number; with any other
                                    // is_autograph value it sends receive (-41). Any other type
                                    // and status sends grab (-51). In the ScrawlActivity case the
                                    // load dialog is closed here, since no reply follows.
                                    if (SpUtil.getString("is_autograph", "").equals("F")) {
                                        loadDialog.dismiss();
                                        Intent intent = new Intent(WorkInformation1.this.context, ScrawlActivity.class);
                                        intent.putExtra("orderNum", repairdId);
                                        WorkInformation1.this.context.startActivity(intent);
                                    } else {
                                        RepairReceiverXutils1(save_token);
                                    }

                                } else {

                                    RepairReceiverXutils(save_token);
                                }
                            } else {
                                /**如果身份为管理员**/
                                if (SpUtil.getString("role", "").equals("admin")) {

                                    // Admins send the assignment; roles other than normal and
                                    // admin send nothing after the token.
                                    allocateXutils(save_token);
                                }
                            }
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {

                /********** 请求维修负责人 **********/
                if (msg.what == -28) {
                    // In the push case the dialog stays open for the -69 branch. The worker list
                    // comes as raw text parsed with Gson, and the first worker becomes the default
                    // so an admin who never touches the spinner still sends a worker id.
                    if (!"推送".equals(mFrom)) {
                        mMyDialog.dismiss();
                    }
                    String result = msg.obj.toString();
                    // Only a reply judged "1" replaces the list; any other result keeps the
                    // previous list and default worker.
                    if (Futil.judge(result, WorkInformation1.this.context).equals("1")) {
                        RepairdMasterBean bean = new Gson().fromJson(result, RepairdMasterBean.class);
                        return_data = bean.getReturn_data();
                        if (return_data.size() > 0) {

                            repairdWho = return_data.get(0).getUser_id();

                        }
                    }
                } else

                    /******* 请求分配工单 ********/

                    if (msg.what == -29) {
                        // -29 is the reply to accept (assignment); on success subscribers are told
                        // through EventBus with the row position and the "分派" tag, and this screen
                        // closes.
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        try {
                            if (jsonObject.getString("state").equals("1")) {
                                Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));
                                EventBus.getDefault().post(new EvenBusBean(mposition, "分派"));
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    } else

                        /********* 无效工单 ********/

                        if (msg.what == -30) {
                            // -30 is the edit_invalid reply and follows the -29 pattern, with the
                            // "无效" tag.
                            JSONObject jsonObject = (JSONObject) msg.obj;
                            try {
                                if (jsonObject.getString("state").equals("1")) {
                                    Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));

                                    EventBus.getDefault().post(new EvenBusBean(mposition, "无效"));

                                    finish();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else
                            /******** 抢单结果 ********/

                            if (msg.what == -51) {
                                // -51 is the grab reply. A successful grab is not final: after
                                // 3000 ms the handler sends -68 to itself, which sends
                                // confirm_grab. The load dialog stays open through that wait and
                                // is closed in -54.
                                JSONObject jsonObject = (JSONObject) msg.obj;
                                try {
                                    Log.d("this is accept", "this is accept");
                                    if (jsonObject.getString("state").equals("1")) {
                                        handler.sendEmptyMessageDelayed(-68, 3000);
                                        Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));

                                    } else {
                                        loadDialog.dismiss();
                                        Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            } else

                                /******* 确认接单 ********/

                                if (msg.what == -41) {
                                    // -41 is the receive reply. On success from a push,
                                    // MainActivity is started before this screen finishes and a
                                    // workInformation1 marker is stored in preferences; without a
                                    // push the screen just finishes.
                                    JSONObject jsonObject = (JSONObject) msg.obj;
                                    try {
                                        if (jsonObject.getString("state").equals("1")) {
                                            Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));
                                            loadDialog.dismiss();
                                            if (!TextUtils.isEmpty(mFrom)) {
                                                if (mFrom.equals("推送")) {

                                                    startActivity(new Intent(WorkInformation1.this.context, MainActivity.class));
                                                    Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));

                                                    SpUtil.setString("workInformation1", "workInformation1");
                                                }
                                            }
                                            finish();
                                        } else {
                                            loadDialog.dismiss();
                                            Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }

                                } else

                                    /*** 详情请求数据 *****/

                                    if (msg.what == -69) {
                                        // Closed first, whatever the reply, since this is the
                                        // request the push path waits on.
                                        mMyDialog.dismiss();

                                        JSONObject jsonObject = (JSONObject) msg.obj;

                                        try {
                                            if (jsonObject.getInt("state") == 1) {
                                                JSONObject return_object = jsonObject.getJSONObject("return_data");

                                                JSONObject room_info = return_object.getJSONObject("room_info");
                                                JSONObject repaird = return_object.getJSONObject("repaird");
                                                JSONObject user_info = return_object.getJSONObject("user_info");

                                                Work work = new Work();

                                                // optString is used for allot_type alone, so a
                                                // missing key gives an empty string; every getString
                                                // here instead throws JSONException on a missing
                                                // key, which skips the whole update and leaves the
                                                // screen empty.
                                                work.setAllot_type(return_object.optString("allot_type"));
                                                work.setTrue_name(return_object.getString("name"));
                                                work.setNick_name(user_info.getString("nick_name"));
                                                work.setAvatar(user_info.getString("avatar"));

                                                // An empty contact falls back to the requester's
                                                // mobile_phone from user_info.
                                                if ("".equals(return_object.getString("contact"))) {
                                                    work.setMobile_phone(user_info.getString("mobile_phone"));
                                                } else {
                                                    work.setMobile_phone(return_object.getString("contact"));
                                                }

                                                work.setRepair_qrcode(return_object.getString("repair_qrcode"));
                                                work.setRepaird(repaird.getString("repair_master_name"));
                                                work.setOnline_pay_cost(repaird.getString("online_pay_cost"));

                                                work.setCommunity_name(room_info.getString("community_name"));
                                                work.setRoom_address(room_info.getString("room_address"));
                                                work.setOwner_name(room_info.getString("owner_name"));
                                                work.setBuilding_area(room_info.getString("building_area"));

                                                work.setProperty_id(room_info.getString("property_id"));
                                                work.setProperty_full_name(room_info.getString("property_full_name"));
                                                work.setProperty_telephone(room_info.getString("property_telephone"));
                                                work.setIs_op(return_object.getString("is_op"));

                                                work.setPosition(return_object.getString("position"));

                                                work.setCommunity_id(return_object.getString("community_id"));
                                                work.setRepair_id(return_object.getString("repair_id"));
                                                work.setRepair_no(return_object.getString("repair_no"));
                                                work.setRoom_id(return_object.getString("room_id"));
                                                work.setParent_class(return_object.getString("parent_class"));
                                                work.setSort_class(return_object.getString("sort_class"));
                                                work.setRepair_time(return_object.getString("repair_time"));
                                                work.setServing_time(return_object.getString("serving_time"));

                                                work.setDescription(return_object.getString("description"));

                                                work.setRepair_status(return_object.getString("repair_status"));

                                                work.setIs_paid(return_object.getString("is_paid"));
                                                work.setPay_type(return_object.getString("pay_type"));
                                                work.setPaid_fee(return_object.getString("paid_fee"));
                                                work.setPaid_time(return_object.getString("paid_time"));

                                                work.setCancel_reason(return_object.getString("cancel_reason"));
                                                work.setPost_time(return_object.getString("post_time"));

                                                JSONObject ivv_json = return_object.getJSONObject("ivv_json");

                                                // Each element of images is an object whose own
                                                // images key holds one picture address.
                                                JSONArray images_json = ivv_json.getJSONArray("images");
                                                ArrayList<String> images_list = new ArrayList<>();
                                                for (int i = 0; i < images_json.length(); i++) {
                                                    images_list.add(images_json.getJSONObject(i).getString("images"));
                                                }
                                                work.setImages(images_list);

                                                JSONArray voice_json = ivv_json.getJSONArray("voice");
                                                // Only the first voice and the first video entry are
                                                // used; with none, the Work keeps no voice or video
                                                // and getList adds no cell for it.
                                                if (voice_json.length() > 0) {
                                                    work.setVoice(voice_json.getJSONObject(0).getString("voice"));
                                                    work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url", ""), voice_json.getJSONObject(0).getString("voice")));
                                                    work.setVoice_time(voice_json.getJSONObject(0).getString("voice_time"));

                                                }

                                                JSONArray video_json = ivv_json.getJSONArray("video");
                                                if (video_json.length() > 0) {
                                                    work.setVideo(video_json.getJSONObject(0).getString("video"));
                                                    work.setVideo_im(video_json.getJSONObject(0).getString("video_img"));
                                                }

                                                List<Acceptance> acceptances = new ArrayList<>();

                                                // Acceptance records are parsed apart from the rest:
                                                // any failure here, including a missing acceptance
                                                // key, keeps whatever records were already added and
                                                // the order still shows.
                                                try {
                                                    JSONArray acceptance_json = return_object.getJSONArray("acceptance");

                                                    for (int i = 0; i < acceptance_json.length(); i++) {
                                                        JSONObject acceptance_info = acceptance_json.getJSONObject(i);

                                                        Acceptance acceptance = new Acceptance();
                                                        acceptance.setAcceptance_id(acceptance_info.getString("acceptance_id"));
                                                        acceptance.setAccrepair_status(acceptance_info.getString("accrepair_status"));
                                                        acceptance.setSatisfied(acceptance_info.getString("satisfied"));
                                                        acceptance.setService_quality(acceptance_info.getString("service_quality"));
                                                        acceptance.setContents(acceptance_info.getString("contents"));
                                                        acceptance.setStars(acceptance_info.getString("stars"));
                                                        acceptance.setPost_time(acceptance_info.getString("post_time"));
                                                        acceptance.setReply_content(acceptance_info.getString("reply_content"));
                                                        acceptance.setReply_time(acceptance_info.getString("reply_time"));
                                                        acceptance.setImages(new ArrayList<String>());
                                                        acceptances.add(acceptance);
                                                    }

                                                } catch (Exception e) {

                                                }

                                                work.setAcceptances(acceptances);

                                                // serviceTime is taken from the fetched order
                                                // because the accept request sends it as
                                                // rep[appointed_time].
                                                wk = work;
                                                serviceTime = wk.getServing_time();
                                                initData();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else

                                        /********** 确认抢单 **********/

                                        if (msg.what == -68) {

                                            // -68 is the delayed message from a successful grab;
                                            // it sends confirm_grab for repairdId, answered as
                                            // -54.
                                            HashMap<String, String> map = new HashMap<>();
                                            Encrypt.AddMap(map, "mlgj_api", "repair", "confirm_grab",
                                                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                                            map.put("repair_id", repairdId);
                                            Futil.xutils(Command.TextUrl, map, handler, -54);


                                        } else

                                            /******* 确认抢单完成*******/

                                            if (msg.what == -54) {
                                                // -54 ends the grab: success tells subscribers with
                                                // the "接单" tag and closes the screen; any other
                                                // state closes only the dialog and shows the server
                                                // text.
                                                JSONObject jsonObject = (JSONObject) msg.obj;
                                                try {
                                                    if (jsonObject.getInt("state") == 1) {
                                                        Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));
                                                        loadDialog.dismiss();
                                                        EventBus.getDefault().post(new EvenBusBean(mposition, "接单"));
                                                        finish();
                                                    } else {
                                                        loadDialog.dismiss();
                                                        Futil.showToast(WorkInformation1.this.context, jsonObject.getString("return_data"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                            }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Fills every view from wk, chooses which action buttons show for the stored role, sizes the
     * QR image and builds the media grid. It needs setupview to have run and wk to be non-null.
     */
    private void initData() {

        ImageLoader.getInstance().displayImage(wk.getAvatar(), icon);
        repair_no.setText(wk.getRepair_no());
        repair_status.setText(wk.getRepair_status());

        String true_name;
        // The requester is shown by true name, or by nickname when the true name is empty; the
        // same name fills the master name field.
        if (wk.getTrue_name().length() > 0) {
            true_name = wk.getTrue_name();
        } else {
            true_name = wk.getNick_name();
        }

        user_name.setText(true_name + wk.getMobile_phone());
        user_address.setText(wk.getRoom_address());

        tvPostTime.setText(wk.getPost_time());
        /** 维修员姓名电话 **/
        tvRepairdMasterName.setText(true_name);
        tvRepairdMasterPhone.setText(wk.getMobile_phone());

        if (!wk.getDescription().isEmpty()) {
            description.setText(wk.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }
        // For a booked order (repair_time "预约") the booked serving_time is shown in place of the
        // repair time text.
        if ("预约".equals(wk.getRepair_time())) {
            repair_time.setText(wk.getServing_time());
        } else {
            repair_time.setText(wk.getRepair_time());
        }

        /******** 二维码 **********/

        ImageLoader.getInstance().displayImage(wk.getRepair_qrcode(), qr_image);
        // Admin sees assign and void. Normal sees one button, labelled "抢单" for an open order and
        // "处理工单" for one that is ORD or 已分配. Any other role sees neither.
        if (SpUtil.getString("role", "").equals("admin")) {
            /** 如果为管理员身份显示"分发"和"作废" **/
            btnAllocateCancle.setVisibility(View.VISIBLE);
            btnAllocateOrder.setVisibility(View.VISIBLE);
        } else {
            if (SpUtil.getString("role", "").equals("normal")) {
                // Same ORD or 已分配 test as the -10000 branch, so the label matches the request that
                // button will send.
                if (!wk.getAllot_type().equals("ORD") && !wk.getRepair_status().equals("已分配")) {
                    btnAllocateOrder.setText("抢单");
                } else {

                    btnAllocateOrder.setText("处理工单");
                }
                /** 维修员显示"抢单"按钮 **/
                btnAllocateOrder.setVisibility(View.VISIBLE);
                btnAllocateCancle.setVisibility(View.GONE);
            } else {
                btnAllocateOrder.setVisibility(View.GONE);
                btnAllocateCancle.setVisibility(View.GONE);
            }
        }

        /*********二维码图片的大小***********/
        int width = context.getResources().getDisplayMetrics().widthPixels;
        ViewGroup.LayoutParams layoutParams = qr_image.getLayoutParams();
        // The QR image is made square at 60% of screen width, e.g. a 1080 px wide screen gives 648
        // x 648.
        layoutParams.height = layoutParams.width = (int) ((double) width * 0.6);
        qr_image.setLayoutParams(layoutParams);
        /**如果是公用区域那么第四栏要隐藏，旁边显示公用区域***/

        if (wk.getIs_op().equals("P")) {

            // is_op "P" hides the fourth row and shows the public area label; other values leave
            // the layout as it is.
            work_information_lil4.setVisibility(View.GONE);
            tvPublicArea.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.position)).setText(wk.getPosition());

        // getList appends to types and sets the adapter; the click listener below reads the same
        // list.
        getList();

        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picture cell: the viewer gets only the picture paths, with select set to the
                // grid position. Because sorting puts every type 1 cell first, the grid position
                // equals the index within that picture list.
                if (types.get(position).getType().equals("1")) {
                    ArrayList<String> list = new ArrayList<>();
                    for (int i = 0; i < types.size(); i++) {
                        if (types.get(i).getType().equals("1")) {
                            list.add(types.get(i).getFilepath());
                        }
                    }
                    startActivity(new Intent(context, BigImg3.class).putExtra("select", position).putStringArrayListExtra("list", list));

                } else if (types.get(position).getType().equals("2")) {
                    // Video cell: a full-screen popup plays the cell's video path; dismissing the
                    // popup, by touching it or by the player's back button, releases the player.
                    View contentView = View.inflate(WorkInformation1.this, R.layout.popwindow, null);
                    // 创建PopupWindw对象
                    final PopupWindow popupWindow = new PopupWindow(contentView, -1, -1, true);
                    // 需要设置一下此参数，点击外边可消失
                    popupWindow.setBackgroundDrawable(new ColorDrawable(0xb0000000));
                    // 设置点击窗口外边窗口消失
                    popupWindow.setFocusable(true);
                    // 设置popWindow的显示和消失动画
                    popupWindow.setAnimationStyle(R.style.PopupAnimation);
                    contentView.setOnTouchListener(new View.OnTouchListener() {

                        @Override
                        public boolean onTouch(View touchedView, MotionEvent event) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                            // Returning false leaves the touch unconsumed after the popup is
                            // closed.
                            return false;
                        }
                    });
                    final JCVideoPlayerStandard custom_videoplayer_standard = (JCVideoPlayerStandard) contentView
                            .findViewById(R.id.custom_videoplayer_standard);
                    custom_videoplayer_standard.setUp(types.get(position).getPath(), JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");
                    Log.d("TTTTT    ", Scache.getString("app_video_url", "") + types.get(position).getPath());

                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            custom_videoplayer_standard.release();
                        }
                    });
                    custom_videoplayer_standard.getBackButton().setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (popupWindow.isShowing()) {
                                popupWindow.dismiss();
                            }
                        }
                    });

                    popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

                } else if (types.get(position).getType().equals("3")) {
                    // Voice cell: a running countdown is interrupted first. If nothing is playing,
                    // any old player is released and a new one prepares wk's voice and starts;
                    // otherwise the tap stops playback.
                    if (progress != null) {
                        progress.interrupt();
                    }
                    if (!playState) {
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                        }
                        mediaPlayer = new MediaPlayer();
                        String path = wk.getVoice();
                        // prepare() blocks until the source is ready; any of the three caught
                        // failures leaves playState false and starts no countdown.
                        try {
                            mediaPlayer.setDataSource(path);
                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            playState = true;
                            // The countdown length is the cell's voice_time in whole seconds and
                            // must parse as an int.
                            progress = new UpdateProgress(Integer.parseInt(types.get(position).getTime()));
                            progress.start();
                            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // On completion the cell goes back to showing its stored
                                    // length, because flag false makes getView ignore the tick
                                    // value.
                                    adapter.setflag(0, false);
                                    if (playState) {
                                        playState = false;
                                    }
                                }
                            });
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Second tap: the cell reverts to its stored length and playback stops if
                        // still running; the player itself is released on the next play or in
                        // onDestroy.
                        adapter.setflag(0, false);
                        if (mediaPlayer.isPlaying()) {
                            mediaPlayer.stop();
                            playState = false;
                        } else {
                            playState = false;
                        }
                    }
                }

            }
        });
    }

    /**
     * Finds the views from work_information; setListener and initData dereference these fields, so
     * this must run first.
     */
    public void setupview() {
        work_information_lil4 = (RelativeLayout) findViewById(R.id.work_information_lil4);
        ivshow = (ImageView) findViewById(R.id.work_information_iv_show);
        lilshow = (RelativeLayout) findViewById(R.id.work_information_lil_show);
        icon = (ImageView) findViewById(R.id.work_information_user_iv);
        repair_no = (TextView) findViewById(R.id.repair_no);
        repair_status = (TextView) findViewById(R.id.repair_status);
        user_name = (TextView) findViewById(R.id.work_information_user_name);
        user_address = (TextView) findViewById(R.id.work_information_user_address);
        serving_time = (TextView) findViewById(R.id.serving_time);
        description = (TextView) findViewById(R.id.description);
        repair_time = (TextView) findViewById(R.id.repair_time);
        xian = (ImageView) findViewById(R.id.show_xian);
        show_stus = (ImageView) findViewById(R.id.show_stus);

        gv = (GridViewForScrollView) findViewById(R.id.gridview);

        /**维修员信息布局**/
        llRepairdHidden = (LinearLayout) findViewById(R.id.ll_repaird_hidden);
        /**维修员 姓名 电话**/
        tvRepairdMasterName = (TextView) findViewById(R.id.tv_repair_master_name);
        tvRepairdMasterPhone = (TextView) findViewById(R.id.tv_repair_master_phone);
        /**  二维码**/
        qr_image = (LoadNetImageView) findViewById(R.id.qr_image);
        /**  公用区域**/
        tvPublicArea = (TextView) findViewById(R.id.tv_public_area);
        /**  tvPostTime**/
        tvPostTime = (TextView) findViewById(R.id.tv_post_time);
        /**Normal身份的 抢单  和 管理员身份的 分派**/
        btnAllocateOrder = (Button) findViewById(R.id.btn_allocate_order);
        /**管理员身份的 无效**/
        btnAllocateCancle = (Button) findViewById(R.id.btn_allocate_cancle);
    }

    /**
     * Routes the show toggle and both action buttons to onClick.
     */
    public void setListener() {
        ivshow.setOnClickListener(this);

        btnAllocateCancle.setOnClickListener(this);
        btnAllocateOrder.setOnClickListener(this);
    }

    /**
     * Sets up the title bar with a back arrow that finishes the screen and the title 工单详情.
     */
    public void setheader() {
        header = (RelativeLayout) findViewById(R.id.work_information_lil1);
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "工单详情");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 作废**/
            case R.id.btn_allocate_cancle:
                // The void dialog's own button asks for the token, so flags must already be true
                // when that reply arrives.
                flags = true;//标记作废请求

                cancleWorkOrderXutils(mposition);
                break;
            /*** 管理员"受理工单" 普通员工"抢单"**/
            case R.id.btn_allocate_order:

                // Cleared here so a token reply after this button takes the grab, receive or
                // assign path, even if the void dialog was opened earlier.
                flags = false;
                /** 如果角色是员工 **/
                if (SpUtil.getString("role", "").equals("normal")) {

                    // Normal users confirm first; only the confirm button asks for the token
                    // (-10000) and opens loadDialog.
                    final Dialog dialog = new Dialog(context,
                            R.style.selectdialog);
                    View view = Futil.initDialog(context,
                            dialog);
                    TextView cancle = (TextView) view
                            .findViewById(R.id.tv_cancle);
                    TextView comfirm = (TextView) view
                            .findViewById(R.id.tv_comfirm);
                    TextView tip = (TextView) view
                            .findViewById(R.id.tv_villagename);
                    tip.setText("是否确定接受该工单");
                    cancle.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    comfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
                            dialog.cancel();
                            loadDialog = DialogUtils.GetDialog(WorkInformation1.this.context);
                            loadDialog.show();
                        }
                    });

                    /******** 管理员分派 **********/

                } else if (SpUtil.getString("role", "").equals("admin")) {
                    // Admins pick a worker in a dialog whose button asks for the token.
                    showAllocateDialog(mposition);
                }
                break;

            /******* 右边隐藏按钮 ************/

            case R.id.work_information_iv_show:
                // The toggle hides or shows the block and its divider together and swaps the arrow
                // icon to match.
                if (lilshow.isShown()) {
                    ivshow.setImageResource(R.drawable.sysicon_n_36_2x);
                    lilshow.setVisibility(View.GONE);
                    xian.setVisibility(View.GONE);
                } else {
                    ivshow.setImageResource(R.drawable.sysicon_n_39_2x);
                    lilshow.setVisibility(View.VISIBLE);
                    xian.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    /**
     * @param save_token action=receive 接单
     */
    private void RepairReceiverXutils1(String save_token) {

        // Sends receive for repairdId with the fresh save token; without network nothing is sent.
        // The reply arrives as -41.
        if (Futil.isNetworkConnected()) {

            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "repair", "receive",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("repair_id", repairdId);
            map.put("save_token", save_token);
            Futil.xutils(Command.TextUrl, map, handler, -41);
        }
    }

    /**
     * @param save_token action=grab 抢单
     */
    private void RepairReceiverXutils(String save_token) {

        // Sends grab with the save token and the stored property id; the reply arrives as -51.
        if (Futil.isNetworkConnected()) {

            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "repair", "grab",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("repair_id", repairdId);
            map.put("save_token", save_token);
            map.put("property_id", SpUtil.getString("property_id", ""));
            Futil.xutils(Command.TextUrl, map, handler, -51);
        }
    }

    /**
     * Orders media cells by numeric type, so pictures (1) come before video (2) and video before
     * voice (3). Type strings must parse as int; getList sets only these three.
     */
    public class SortComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {

            Type resultInfo1 = (Type) o1;
            Type resultInfo2 = (Type) o2;
            int f1 = Integer.parseInt(resultInfo1.getType());
            int f2 = Integer.parseInt(resultInfo2.getType());

            // Subtraction cannot overflow for the values 1 to 3 that getList sets.
            return f1 - f2;
        }
    }

    /**
     * 状态　１：图片　　２：视频　　３：语音
     */
    public void getList() {
        // Adds one cell per picture, then at most one video and one voice cell, then sorts and
        // attaches a new adapter to the grid.
        if (wk.getImages().size() > 0) {
            for (int i = 0; i < wk.getImages().size(); i++) {
                Type type = new Type();
                type.setFilepath(wk.getImages().get(i));
                type.setType("1");
                types.add(type);

            }
        }
        if (!TextUtils.isEmpty(wk.getVideo())) {
            Type type = new Type();
            // A video cell shows its preview image (video_img) and keeps the video address in path
            // for the player.
            type.setFilepath(wk.getVideo_im());
            type.setType("2");
            type.setPath(wk.getVideo());
            // A local file is attached only when FileUtils.setFile returns one; null leaves the
            // cell without a file.
            File files = FileUtils.setFile(Scache.getString("app_video_url", ""),
                    wk.getVideo());
            if (files != null) {
                type.setFile(files);
            }
            types.add(type);

        }
        if (!TextUtils.isEmpty(wk.getVoice())) {
            Type type = new Type();
            // The voice cell has no picture; its label comes from voice_time.
            type.setTime(wk.getVoice_time());
            type.setType("3");
            type.setPath(wk.getVoice());
            File files = FileUtils.setFile(Scache.getString("app_voice_url", ""),
                    wk.getVoice());
            if (files != null) {
                type.setFile(files);
            }
            types.add(type);

        }
        // Sorting after all cells are added fixes the order the adapter and the click listener
        // both rely on.
        Collections.sort(types, comp);
        adapter = new GridAdapter(context, types);
        gv.setAdapter(adapter);


    }

    /**
     * One comparator instance, used by getList.
     */
    Comparator comp = new SortComparator();

    /**
     * Renders the media cells from the shared list; time and flag carry the voice countdown so the
     * voice cell can show the remaining seconds.
     */
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater; // 视图容器
        List<Type> types;

        public GridAdapter(Context context, List<Type> types) {
            inflater = LayoutInflater.from(context);
            this.types = types;

        }

        int time;
        boolean flag;

        /**
         * Called with each countdown tick (flag true) and when playback ends or is stopped (flag
         * false); each call redraws the whole grid.
         */
        public void setflag(int time, boolean flag) {
            this.flag = flag;
            this.time = time;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return types.size();
        }

        @Override
        public Object getItem(int position) {
            return types.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Views are inflated once per recycled cell and kept in the ViewHolder tag, so each
            // branch below sets every visibility it depends on.
            if (convertView == null) {

                convertView = inflater.inflate(R.layout.photo_item_published_grida,
                        parent, false);
                holder = new ViewHolder();
                holder.image = (LoadNetImageView) convertView
                        .findViewById(R.id.item_grida_image);
                holder.show = (LinearLayout) convertView.findViewById(R.id.show);
                holder.stbo = (ImageView) convertView.findViewById(R.id.stbo);
                holder.time = (TextView) convertView.findViewById(R.id.luyin_time);
                holder.ivs = (ImageView) convertView.findViewById(R.id.item_grida_images);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Picture: image only. Video: image plus the overlay ivs. Voice: only the show block
            // with its length.
            if (types.get(position).getType().equals("1")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(types.get(position).getFilepath(), holder.image);
            } else if (types.get(position).getType().equals("2")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.ivs.setVisibility(View.VISIBLE);
                holder.show.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(types.get(position).getFilepath(), holder.image);
            } else if (types.get(position).getType().equals("3")) {
                holder.image.setImageBitmap(types.get(position).getBm());
                holder.image.setVisibility(View.GONE);
                holder.ivs.setVisibility(View.GONE);
                holder.show.setVisibility(View.VISIBLE);
                // Lengths are written as seconds followed by two apostrophes, e.g. voice_time 12
                // shows 12''. While flag is set the countdown value replaces it, e.g. 11'' after
                // the first tick.
                holder.time.setText(types.get(position).getTime() + "'" + "'");
                if (flag) {
                    holder.time.setText(time + "'" + "'");

                }
            }

            return convertView;
        }

        /**
         * Caches the cell's views between getView calls.
         */
        public class ViewHolder {
            LoadNetImageView image;
            public ImageView ivs;
            public ImageView stbo;
            RelativeLayout lil;
            LinearLayout show;
            TextView time;


        }
    }

    /**
     * 分配工单对话框
     *
     * @param position
     */
    private void showAllocateDialog(int position) {

        // Opens the assign dialog and rebinds the spAttenant, edtRemarks and iv fields;
        // allocateXutils later reads edtRemarks, so the remarks sent are those in the dialog
        // opened last.
        final Dialog dialog = new Dialog(context,
                R.style.Dialog_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(this, R.layout.popupwindow_home,
                null);

        LinearLayout llAllRoot = (LinearLayout) view
                .findViewById(R.id.ll_allRoot);
        iv = (ImageView) view
                .findViewById(R.id.dispatch_work_iv_cancle);

        spAttenant = (Spinner) view
                .findViewById(R.id.sp_attendant);
        edtRemarks = (EditText) view
                .findViewById(R.id.dispatch_work_et_beizhu);

        Button btn = (Button) view
                .findViewById(R.id.dispatch_work_btn_yes);

        dialog.setContentView(view);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The spinner lists return_data; if that list is empty no worker can be picked and
        // repairdWho keeps its previous value.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(
                context, return_data
        );

        spAttenant.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();

        /** 维修员的选择结果 **/
        spAttenant
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(
                            AdapterView<?> parent, View view,
                            int position, long id) {
                        // Spinner positions match return_data indices because the adapter is built
                        // from that list.
                        repairdWho = return_data
                                .get(position).getUser_id();
                        Log.d("ssssssssss    ", "" + repairdWho);
                    }

                    @Override
                    public void onNothingSelected(
                            AdapterView<?> parent) {
                    }
                });

        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without network the button does nothing and the dialog stays open. Otherwise
                // only the token is requested here; the assignment goes out from the -10000
                // branch.
                if (Futil.isNetworkConnected()) {
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);

                    dialog.dismiss();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static handle only if it still refers to this screen, since a newer instance
        // may already have set it.
        if (instance == this) {
            instance = null;
        }
        // Interrupting the countdown stops further ticks reaching the handler once the screen is
        // gone; the player is then released.
        if (progress != null) {
            progress.interrupt();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Opens the void dialog. Its button asks for a save token, and because flags was set true the
     * -10000 branch then sends edit_invalid with this dialog's remarks.
     */
    private void cancleWorkOrderXutils(int position) {
        final Dialog dialog = new Dialog(context,
                R.style.Dialog_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = View.inflate(context,
                R.layout.dispatch_work_cancle, null);
        iv = (ImageView) view
                .findViewById(R.id.dispatch_work_iv_cancle);
        edtRemarks = (EditText) view
                .findViewById(R.id.dispatch_work_et_beizhu);

        Button btn = (Button) view
                .findViewById(R.id.dispatch_work_btn_yes);

        dialog.setContentView(view);
        dialog.show();
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Futil.isNetworkConnected()) {

                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);

                    dialog.dismiss();
                }

            }
        });

        /*** cancle 作废***/

        iv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    //action=edit_invalid   设置作废原因
    private void editInvalidXutils(String save_token) {
        // Sends edit_invalid for repairdId with the void remarks under rep[...] keys; the reply
        // arrives as -30. Without network nothing is sent.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "repair", "edit_invalid",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("property_id", SpUtil.getString("property_id", ""));
            map.put("community_id", SpUtil.getString("community_id", ""));
            map.put("save_token", save_token);

            map.put("rep[repair_id]", repairdId);
            map.put("rep[work_remarks]", edtRemarks.getText().toString());

            Futil.xutils(Command.TextUrl, map, handler, -30);
        }
    }

    /**
     * @param save_token 分配工单  设置为保存token请求
     */
    private void allocateXutils(String save_token) {

        // Sends accept with type S, the chosen worker, the booked service time and the remarks;
        // the reply arrives as -29. Nothing is sent without a property id or network.
        if (TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {

            return;
        }
        if (Futil.isNetworkConnected()) {

            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "repair", "accept",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("property_id", SpUtil.getString("property_id", ""));
            map.put("community_id", SpUtil.getString("community_id", ""));
            map.put("save_token", save_token);

            map.put("type", "S");

            // The worker is the spinner pick, or the first worker from the -28 reply if no pick
            // was made.
            map.put("rep[repair_who]", repairdWho);
            map.put("rep[repair_id]", repairdId);
            map.put("rep[appointed_time]", serviceTime);
            map.put("rep[remarks]", edtRemarks.getText().toString());
            Futil.xutils(Command.TextUrl, map, handler, -29);
        }
    }

    /**
     * Background countdown for voice playback: it posts one tick per step with the remaining count
     * as msg.what, ending at 0.
     */
    private class UpdateProgress extends Thread {
        int time;

        public UpdateProgress(int time) {
            super();
            this.time = time;
        }

        @Override
        public void run() {
            super.run();
            // Each step sleeps 900 ms, a little under a second. Example: time 3 posts 2, 1 and 0
            // over about 2.7 s.
            for (int i = 0; i < time; i++) {
                try {
                    Thread.sleep(900);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt during the sleep ends the thread without posting further ticks.
                    return;
                }
                // The last tick is 0, which the handler still forwards to the adapter because it
                // accepts any msg.what of 0 or more.
                handler.sendEmptyMessage(time - i - 1);
            }

        }
    }

}
