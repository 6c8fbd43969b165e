/*
 * Handles JPush broadcasts for repair work orders and turns them into an in-app popup that is read
 * aloud. When a notification arrives while the main screen is in front, the system notification is
 * cleared and the order id is kept from the extra JSON. The receiver then requests order details
 * and the staff list, and builds the popup views; the shared handler fills the popup and speaks it
 * when the detail reply comes. Popup buttons first request a save token, and the flag field
 * decides whether that token goes to the assign request or to the accept/grab request, whose
 * replies return as further handler messages. Opening a notification restarts the main activity
 * and shows that order, or the login screen when not logged in. Fields carry views and order data
 * between these asynchronous steps, so SpeechOrder must have run before the -23 reply is handled.
 */
package com.solsano.cpprhgj.receiver;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.Gson;
import com.solsano.cpprhgj.ACache;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.activity.WorkInformation1;
import com.solsano.cpprhgj.adapter.SpinnerAdapter;
import com.solsano.cpprhgj.bean.OrderDetailBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.entity.WorkerOrderBean;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver {
    /**
     * Log tag used for every push-related log line in this receiver.
     */
    private static final String TAG = "JPush";

    private static final int PRINT = 0;

    MediaPlayer player = new MediaPlayer();
    private MyDialog myDialog;
    /**
     * Order id from the latest in-app notification's extra JSON; it is sent as repair_id by the
     * detail, accept/grab and confirm_grab requests. It keeps its previous value when the extra
     * has no readable "id".
     */
    private String orderid5 = null;
    /**
     * Staff list shown in the assign spinner, filled from the cached "repair_who" entry or the -28
     * reply; a spinner position is used directly as an index into it.
     */
    public List<RepairdMasterBean.ReturnDataBean> return_data = new ArrayList<>();
    private LinearLayout llNameNumbere;
    private TextView tvPublicArea;
    private View popView;
    private PopupWindow pop;
    private ImageView ivPopClose;
    private TextView tvVillageName;
    private TextView tvRepairdType;
    private TextView tvAddress;
    private TextView tvRepairder;
    private TextView tvPhone;
    private TextView tvTime, tvContent, tvMute, tvAcceptOrder;
    private TextView tvRemarks;
    private LinearLayout llRemarks;
    /**
     * Order details from the -23 reply; the accept, grab and assign requests read it, so they
     * depend on that reply having arrived.
     */
    private OrderDetailBean.ReturnDataBean returnDataBean;
    private TextView textView9, tvAdmeasureOrder, tvNoAcceptOrder;
    private Spinner spAttenant;
    private ImageView iv;
    private EditText edtRemarks;
    /**
     * User id of the staff member last picked in the assign spinner, sent as rep[repair_who].
     */
    private String repairdWho;
    /**
     * Cache reopened on every broadcast in onReceive; only its "repair_who" entry is read here.
     */
    private ACache aCache;
    /**
     * Routes the next save token: false sends it to accept/grab, true to assign. Only the assign
     * dialog's confirm button sets it, and nothing here sets it back to false, so later tokens in
     * the same instance also go to assign.
     */
    private boolean flag = false;
    WorkerOrderBean.ReturnDataBean returnOrderDataBean = null;
    private List<Work> works2 = new ArrayList<>();
    private SharePreferenceUtil Scache = new SharePreferenceUtil(AppcationUtils.getInstance().getAppcationHome(), "mlgj_cache");
    /**
     * Preferences read for property_id, community_id, community_name, user_id, session_rndid and
     * role throughout this class.
     */
    private SharePreferenceUtil SpUtil = new SharePreferenceUtil(AppcationUtils.getInstance().getAppcationHome());


    /**
     * 请求报修人员列表
     */
    private void xutilsRepairedWho() {
        // Nothing is requested without a stored property id or a network connection, and
        // return_data then keeps whatever it held before.
        if (!TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> params = new HashMap<>();
                // Encrypt.AddMap adds the shared request fields from the module, action, user id
                // and session id; the reply arrives at the handler as what -28.
                Encrypt.AddMap(params, "mlgj_api", "repair", "repair_who", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                params.put("property_id", SpUtil.getString("property_id", ""));
                params.put("community_id", SpUtil.getString("community_id", ""));
                Futil.xutils(Command.TextUrl, params, handler, -28);
            }
        }
    }

    /**
     * Every network reply and the delayed grab retry arrive here, told apart by msg.what: -23
     * detail, -10000 save token, -40 accept/grab, -28 staff list, -29 assign, -68 retry, -54 grab
     * confirm. The no-argument Handler constructor binds it to the looper of the thread that
     * creates the receiver.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is a JSONObject; its text is passed to Futil.judge, and only a result of "1"
            // fills the popup.
            if (msg.what == -23) {//工单详情
                JSONObject json = (JSONObject) msg.obj;
                String str = msg.obj.toString();
                Log.d("this is orderid3", Futil.judge(str, AppcationUtils.getInstance().getAppcationHome()));
                if ("1".equals(Futil.judge(str, AppcationUtils.getInstance().getAppcationHome()))) {

                    OrderDetailBean orderDetailBean = new Gson().fromJson(str, OrderDetailBean.class);
                    returnDataBean = orderDetailBean.getReturn_data();
                    // Stops before any popup view is touched when the detail has no return_data.
                    if (returnDataBean == null) return;
                    tvPhone.setText(returnDataBean.getContact());
                    tvRemarks.setText(returnDataBean.getRemarks());
                    tvVillageName.setText(SpUtil.getString("community_name", ""));
                    tvRepairdType.setText(returnDataBean.getParent_class());
                    // An empty room address falls back to the position text; for example, room
                    // address "" with position "Lobby" shows "Lobby".
                    if (("").equals(returnDataBean.getRoom_info().getRoom_address())) {
                        tvAddress.setText(returnDataBean.getPosition());
                    } else {
                        tvAddress.setText(returnDataBean.getRoom_info().getRoom_address());
                    }
                    tvRepairder.setText(returnDataBean.getName());
                    tvTime.setText(returnDataBean.getRepair_time());
                    String content = null;
                    // Media type wins over description in the order video, voice, images; an order
                    // with both voice and images is labelled a voice order. With no media and a
                    // null description, content stays null.
                    if (returnDataBean.getIvv_json().getVideo().size() != 0) {
                        content = "视频工单";
                    } else if (returnDataBean.getIvv_json().getVoice().size() != 0) {
                        content = "语音工单";
                    } else if (returnDataBean.getIvv_json().getImages().size() != 0) {
                        content = "图片工单";
                    } else {
                        if (returnDataBean.getDescription() != null) {
                            content = returnDataBean.getDescription();
                        }
                    }
                    tvContent.setText(content);

                    Intent intent = new Intent();
                    intent.setClassName("com.solsano.cpprhgj", "MainActivity");
                    // The popup built in SpeechOrder is shown before speaking, and the spoken text
                    // reads address, reporter and time back from the views filled above, so those
                    // setText calls must come first.
                    pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
                    // "W" orders speak the reporter's name and mobile number from user_info. Any
                    // other value hides the name and number row, shows the public-area label and
                    // leaves the caller out of the speech. In both cases an empty remark skips the
                    // remark row, and any other remark shows the row and is appended.
                    if (returnDataBean.getIs_op().equals("W")) {
                        if (("").equals(returnDataBean.getRemarks())) {
                            String st = "实时，" + SpUtil.getString("community_name", "") + "小区，您有一条" + returnDataBean.getParent_class() + ",工单需要处理，地址，" + tvAddress.getText().toString() + "室，报修人，" + tvRepairder.getText().toString() + ",电话，" + returnDataBean.getUser_info().getMobile_phone() + "，预约时间，" + tvTime.getText().toString() + ",工单内容，" + content;
                            speak(st);
                        } else {
                            llRemarks.setVisibility(View.VISIBLE);
                            String st = "实时，" + SpUtil.getString("community_name", "") + "小区，您有一条" + returnDataBean.getParent_class() + ",工单需要处理，地址，" + tvAddress.getText().toString() + "室，报修人，" + tvRepairder.getText().toString() + ",电话，" + returnDataBean.getUser_info().getMobile_phone() + "，预约时间，" + tvTime.getText().toString() + ",工单内容，" + content + "备注，" + returnDataBean.getRemarks();
                            speak(st);
                        }
                    } else {
                        llNameNumbere.setVisibility(View.GONE);
                        tvPublicArea.setVisibility(View.VISIBLE);
                        if (("").equals(returnDataBean.getRemarks())) {
                            String st = "实时，" + SpUtil.getString("community_name", "") + "小区，您有一条" + returnDataBean.getParent_class() + ",工单需要处理，地址，" + tvAddress.getText().toString() + "室，公共区域报事工单，，预约时间，" + tvTime.getText().toString() + ",工单内容，" + content;
                            speak(st);
                        } else {
                            llRemarks.setVisibility(View.VISIBLE);
                            String st = "实时，" + SpUtil.getString("community_name", "") + "小区，您有一条" + returnDataBean.getParent_class() + ",工单需要处理，地址，" + tvAddress.getText().toString() + "室，公共区域报事工单，预约时间，" + tvTime.getText().toString() + ",工单内容，" + content + "备注，" + returnDataBean.getRemarks();
                            speak(st);
                        }
                    }

                    //tvAcceptOrder
                    if ("normal".equals(SpUtil.getString("role", ""))) {
                        if ("RND".equals(returnDataBean.getAllot_type())) {
                            tvAcceptOrder.setText("抢单");
                        }
                    }
                    // Replaces the listener set in SpeechOrder, so once details have loaded,
                    // tapping accept requests a save token (reply -10000) instead of only closing
                    // the popup.
                    tvAcceptOrder.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
                        }
                    });

                }
            } else if (msg.what == -10000) {//save_token
                // The token is read from return_data.save_token only when state is the string "1";
                // any other state does nothing.
                JSONObject jsonToken = (JSONObject) msg.obj;
                try {
                    if (jsonToken.getString("state").equals("1")) {
                        String save_token = jsonToken.getJSONObject("return_data").getString("save_token");
                        if (flag == true) {
                            allocateXutils(save_token);//指派
                        } else {
                            acceptOrderXutils(save_token);//接单
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            } else if (msg.what == -40) {//tv_accept_order OnClick
                // On state 1, speech is paused and the popup closed. Directly assigned orders just
                // show the server text, while "RND" grab orders send -68 after 3000 ms to confirm
                // the grab. Other states close the loading dialog, if one exists, and show the
                // server text.
                JSONObject json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("state") == 1) {
                        String return_data1 = json.getString("return_data");
                        speakPause();
                        pop.dismiss();
                        if (!"RND".equals(returnDataBean.getAllot_type())) {
                            Futil.showToast(AppcationUtils.getInstance().getAppcationHome(), return_data1);
                        } else {
                            handler.sendEmptyMessageDelayed(-68, 3000);

                        }
                    } else {
                        if (myDialog != null) {
                            myDialog.dismiss();
                        }
                        Futil.showToast(AppcationUtils.getInstance().getAppcationHome(), json.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // This second if-chain runs after the first, but all what values differ, so at most
            // one branch acts per message.
            if (msg.what == -28) {//报修人员
                String str = msg.obj.toString();
                // On success, return_data is replaced for the spinner; this reply is not written
                // into aCache here.
                if (Futil.judge(str, MainActivity.instance).equals("1")) {

                    RepairdMasterBean rep_bean = new Gson().fromJson(str, RepairdMasterBean.class);
                    return_data = rep_bean.getReturn_data();

                }
            } else if (msg.what == -29) {//指派 确定 点击

                // Only success shows a toast; a failed assign gives no feedback here.
                JSONObject json = (JSONObject) msg.obj;
                try {
                    if (json.getString("state").equals("1")) {
                        Futil.showToast(MainActivity.instance, json.getString("return_data"));

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -68) {//再次请求抢单
                // Confirms the grab for orderid5 without a network check; the reply comes back as
                // -54.
                HashMap<String, String> params = new HashMap<>();
                Encrypt.AddMap(params, "mlgj_api", "repair", "confirm_grab", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                params.put("repair_id", orderid5);
                Futil.xutils(Command.TextUrl, params, handler, -54);
            } else if (msg.what == -54) {//确定接单
                // Both outcomes close the loading dialog created in acceptOrderXutils for grab
                // orders; success also closes the popup.
                JSONObject json = (JSONObject) msg.obj;
                try {
                    if (json.getInt("state") == 1) {
                        Futil.showToast(MainActivity.instance, json.getString("return_data"));
                        myDialog.dismiss();
                        pop.dismiss();
                    } else {
                        myDialog.dismiss();
                        Futil.showToast(MainActivity.instance, json.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onReceive(final Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        aCache = ACache.get(context);
        // The registration id is only logged.
        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            // The in-app flow runs only when Futil reports MainActivity in the foreground and
            // MainActivity.isForeground is also set; otherwise only a sound is played.
            if (Futil.isForeground(AppcationUtils.getInstance().getAppcationHome(), "com.solsano.cpprhgj.activity.MainActivity") && MainActivity.isForeground) {
                JPushInterface.clearNotificationById(context, notifactionId);
                String json = bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA);
                Log.d(TAG, bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA) + "接收到推送下来的通知" + bundle.toString());
                try {
                    JSONObject object = new JSONObject(json);
                    // If the extra is not JSON or lacks "id", the exception is printed and
                    // orderid5 keeps its old value while the flow continues.
                    orderid5 = object.getString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Order of calls: detail request first, then the staff list (from cache or
                // network), then the popup views that the -23 reply will fill.
                xutils3();
                if (aCache.getAsString("repair_who") == null) {
                    xutilsRepairedWho();
                } else {

                    // The cached text is parsed the same way as a -28 reply body.
                    RepairdMasterBean rep_bean = new Gson().fromJson(aCache.getAsString("repair_who"), RepairdMasterBean.class);
                    return_data = rep_bean.getReturn_data();
                }
                SpeechOrder();
            } else {
                Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                Log.d(TAG, bundle.toString() + "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

                Log.d("this is voice", "this is voice0");
                // In the background, the notification stays in place and only a sound is played
                // through the application object.
                AppcationUtils.getInstance().getAppcationHome().playSoundPool(1);
            }
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            // On open, the order id is read into a local variable so that it doesn't touch
            // orderid5.
            String json = bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA);
            Log.d(TAG, bundle.getString(cn.jpush.android.api.JPushInterface.EXTRA_EXTRA) + "用户点击打开了" + bundle.toString());
            String orderid2 = null;
            try {
                JSONObject object = new JSONObject(json);
                orderid2 = object.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The incoming intent is pointed at MainActivity only to check that it resolves; if it
            // does, a live MainActivity instance is finished so the launch below starts a fresh
            // one.
            intent.setClassName("com.solsano.cpprhgj", "com.solsano.cpprhgj.activity.MainActivity");

            if (context.getPackageManager().resolveActivity(intent, 0) != null) {
                if (MainActivity.instance != null && !MainActivity.instance.isFinishing()){
                    MainActivity.instance.finish();
                }

            }

            // Without an order id, nothing is launched after that.
            if (orderid2 == null) return;
            if (Futil.isLogin()) {
                // NEW_TASK is needed because a receiver context is not an activity. MainActivity
                // is started with CLEAR_TOP first, then WorkInformation1 on top of it with the
                // order id and a "from" marker for push.
                Intent intent2 = new Intent(context, MainActivity.class);
                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent2);

                Intent intent1 = new Intent(context, WorkInformation1.class);
                intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent1.putExtra("repaird_id", orderid2);
                intent1.putExtra("from", "推送");
                context.startActivity(intent1);
            } else {
                Intent intent4 = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent4);
            }

        } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

        } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
        }
        player.start();
    }

    /**
     * Chooses a notification sound from the extra's "voice" field: each of the five known names
     * maps to a packaged resource id and posts a bare Notification. The first three reuse id 1 so
     * each replaces the last, while the urgent and normal ones use the push's notification id.
     * Unknown names post nothing, and a missing key throws a JSONException that is printed.
     */
    private void setVoice(Bundle bundle, Context context) {
        String json = bundle.getString("cn.jpush.android.EXTRA");
        int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
        Log.d("this is voice", "this is voice1");
        try {
            JSONObject object = new JSONObject(json);

            if (object.getString("voice").equals("default")) {

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = new Notification();
                n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131623941");
                manager.notify(1, n);
            } else if (object.getString("voice").equals("solsano_repair_set")) {

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = new Notification();
                n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131623951");
                manager.notify(1, n);
            } else if (object.getString("voice").equals("solsano_repair_notice")) {
                Log.d("this is voice", "this is voice2");
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = new Notification();
                n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131623950");
                manager.notify(1, n);
            } else if (object.getString("voice").equals("solsano_notice_urgent")) {

                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = new Notification();
                n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131623948");
                manager.notify(notifactionId, n);
            } else if (object.getString("voice").equals("solsano_notice_nomall")) {
                NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                Notification n = new Notification();
                n.sound = Uri.parse("android.resource://" + context.getPackageName() + "/2131623947");
                manager.notify(notifactionId, n);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the popup against MainActivity.instance and keeps each view in a field for the
     * handler. Role "admin" shows only assign and "normal" shows only accept; any other role keeps
     * the layout's defaults.
     */
    private void SpeechOrder() {
        popView = View.inflate(MainActivity.instance, R.layout.speech_order_pop1, null);
        tvVillageName = (TextView) popView.findViewById(R.id.tv_village_name);
        tvRepairdType = (TextView) popView.findViewById(R.id.tv_repaird_type);
        ivPopClose = (ImageView) popView.findViewById(R.id.iv_pop_close);
        tvAddress = (TextView) popView.findViewById(R.id.tv_address);
        tvRepairder = (TextView) popView.findViewById(R.id.tv_repairder);
        tvPhone = (TextView) popView.findViewById(R.id.tv_phone);
        tvTime = (TextView) popView.findViewById(R.id.tv_time);
        tvContent = (TextView) popView.findViewById(R.id.tv_content);
        tvAcceptOrder = (TextView) popView.findViewById(R.id.tv_accept_order);
        llRemarks = (LinearLayout) popView.findViewById(R.id.ll_remarks);
        tvRemarks = (TextView) popView.findViewById(R.id.tv_remarks);
        llNameNumbere = (LinearLayout) popView.findViewById(R.id.ll_name_number);
        tvPublicArea = (TextView) popView.findViewById(R.id.tv_public_area);
        tvMute = (TextView) popView.findViewById(R.id.tv_mute);
        tvNoAcceptOrder = (TextView) popView.findViewById(R.id.tv_no_accept_order);
        tvAdmeasureOrder = (TextView) popView.findViewById(R.id.tv_admeasure_order);
        if ("admin".equals(SpUtil.getString("role", ""))) {
            tvAdmeasureOrder.setVisibility(View.VISIBLE);
            tvAcceptOrder.setVisibility(View.GONE);
        } else if ("normal".equals(SpUtil.getString("role", ""))) {
            tvAdmeasureOrder.setVisibility(View.GONE);
            tvAcceptOrder.setVisibility(View.VISIBLE);
        }

        // Assign opens the staff dialog and stops the reading.
        tvAdmeasureOrder.setOnClickListener(new View.OnClickListener() {//指派
            @Override
            public void onClick(View v) {
                showAllocateDialog();
                speakPause();

            }
        });
        tvMute.setOnClickListener(new View.OnClickListener() {//静音
            @Override
            public void onClick(View v) {
                speakPause();
            }
        });
        tvNoAcceptOrder.setOnClickListener(new View.OnClickListener() {//暂不接单
            @Override
            public void onClick(View v) {
                speakPause();
                pop.dismiss();
            }
        });
        // Initial accept action: pauses JPush for the main activity and closes the popup; the -23
        // reply replaces it with the token request.
        tvAcceptOrder.setOnClickListener(new View.OnClickListener() {//接单
            @Override
            public void onClick(View v) {
                JPushInterface.onPause(MainActivity.instance);
                speakPause();
                pop.dismiss();
            }
        });

        DisplayMetrics dm = MainActivity.instance.getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;

        // The popup covers the whole screen and is created non-focusable; the background
        // 0xb0000000 is black with alpha 0xb0 (176/255, about 69% opaque).
        pop = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);

        ColorDrawable dw = new ColorDrawable(0xb0000000);
        pop.setBackgroundDrawable(dw);
        ivPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakPause();
                pop.dismiss();
            }
        });
    }

    /**
     * Pauses the synthesizer owned by MainActivity; this does nothing when it has not been
     * created.
     */
    private void speakPause() {
        SpeechSynthesizer mSpeechSynthesizer = MainActivity.mSpeechSynthesizer;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.pause();
        }
    }

    /**
     * Requests repair_work_detail for orderid5 with reply -23. Without a property id or a network
     * it only shows a toast and no popup gets filled.
     */
    public void xutils3() {

        Log.d("property_id     ", SpUtil.getString("property_id", ""));
        if (!TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> params = new HashMap<>();
                Encrypt.AddMap(params, "mlgj_api", "repair", "repair_work_detail", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                params.put("repair_id", orderid5);
                Futil.xutils(Command.TextUrl, params, handler, -23);

            } else {
                ToastUtil.show("无网络");
            }
        } else {
            ToastUtil.show("没有小区id");
        }
    }

    /**
     * Speaks through MainActivity's shared synthesizer; the text is dropped when none exists.
     */
    private void speak(String x) {
        SpeechSynthesizer mSpeechSynthesizer = MainActivity.mSpeechSynthesizer;

        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.speak(x);
        }
    }

    /**
     * Sends the "accept" action with rep[...] fields for assigning. It reads the remark EditText
     * and repairdWho from the assign dialog, so showAllocateDialog must have run. An empty serving
     * time is sent as the fixed "尽快" appointed time; type is always "S".
     */
    private void allocateXutils(String save_token) {

        if (!TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> params = new HashMap<>();
                Encrypt.AddMap(params, "mlgj_api", "repair", "accept", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));

                params.put("rep[property_id]", SpUtil.getString("property_id", ""));
                params.put("save_token", save_token);
                params.put("rep[repair_who]", repairdWho);
                if (returnDataBean.getServing_time().equals("")) {
                    params.put("rep[appointed_time]", "尽快");
                } else {
                    params.put("rep[appointed_time]", returnDataBean.getServing_time());
                }
                params.put("type", "S");
                params.put("rep[repair_id]", returnDataBean.getRepair_id());
                params.put("rep[remarks]", edtRemarks.getText().toString());
                Futil.xutils(Command.TextUrl, params, handler, -29);
            }
        }
    }

    /**
     * A "normal" role on an "RND" order sends the grab action with property_id and shows a loading
     * dialog, which the -40 failure branch or the -54 reply later closes. All other cases send
     * receive. Both carry the token and orderid5, and reply as -40.
     */
    private void acceptOrderXutils(String save_token) {
        HashMap<String, String> params = new HashMap<>();
        if ("normal".equals(SpUtil.getString("role", "")) && "RND".equals(returnDataBean.getAllot_type())) {
            Encrypt.AddMap(params, "mlgj_api", "repair", "grab", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            params.put("property_id", SpUtil.getString("property_id", ""));

            myDialog = DialogUtils.GetDialog(MainActivity.instance);
            myDialog.show();
        } else {
            Encrypt.AddMap(params, "mlgj_api", "repair", "receive", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
        }
        params.put("save_token", save_token);
        params.put("repair_id", orderid5);
        Futil.xutils(Command.TextUrl, params, handler, -40);

    }

    private void showAllocateDialog() {
        // Dialog size comes from the display: width 0.8 and height 0.4, so a 1080x1920 screen
        // gives 864x768.
        Dialog allocateDialog = new Dialog(MainActivity.instance, R.style.dialog);
        allocateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View allocateDialogView = View.inflate(MainActivity.instance, R.layout.dispatch_work, null);
        iv = (ImageView) allocateDialogView.findViewById(R.id.dispatch_work_iv_cancle);
        spAttenant = (Spinner) allocateDialogView.findViewById(R.id.sp_attendant);
        edtRemarks = (EditText) allocateDialogView.findViewById(R.id.dispatch_work_et_beizhu);
        Button btnYes = (Button) allocateDialogView.findViewById(R.id.dispatch_work_btn_yes);
        allocateDialog.setContentView(allocateDialogView);

        Window dialogWindow = allocateDialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        Display d = MainActivity.instance.getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        lp.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        lp.height = (int) (d.getHeight() * 0.4);
        dialogWindow.setAttributes(lp); // 设置生效
        allocateDialog.show();


        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allocateDialog.dismiss();
            }
        });

        // Spinner rows come from return_data at the moment the dialog opens; a later -28 reply
        // does not refresh this adapter.
        SpinnerAdapter arrayAdapter = new SpinnerAdapter(MainActivity.instance, return_data);
        spAttenant.setAdapter(arrayAdapter);
        arrayAdapter.notifyDataSetChanged();
        spAttenant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repairdWho = return_data.get(position).getUser_id();
                Log.d("ssssssssss    ", repairdWho + "");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps do nothing. Online, flag is set before the token request so the
                // -10000 reply goes to allocateXutils, and both the dialog and the popup close at
                // once.
                if (Futil.isNetworkConnected()) {
                    flag = true;
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
                    allocateDialog.dismiss();
                    pop.dismiss();
                }
            }
        });

    }


    // 打印所有的 intent extra 数据
    private static String printBundle(Bundle bundle) {
        // Builds one "\nkey:..., value:..." line per bundle key: the notification id is read as an
        // int and the connection change as a boolean. The extra JSON is expanded into one line per
        // inner key, and every other key is read as a string. An empty extra is logged and
        // skipped, and malformed extra JSON logs an error without a line.
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                if (bundle.getString(JPushInterface.EXTRA_EXTRA).isEmpty()) {
                    Log.i(TAG, "This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    Log.e(TAG, "Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    private void processCustomMessage(Context context, Bundle bundle) {

        // Both blocks check the same foreground flag, so a foreground app gets two broadcasts with
        // the same action. The first carries the message, plus the extras only when they parse to
        // a non-empty JSON object. The second carries the raw extras, the EXTRA_MSG_ID key name
        // itself under "msg", and a copy of every bundle extra.
        if (MainActivity.isForeground) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            if (!TextUtils.isEmpty(extras)) {
                try {
                    JSONObject extraJson = new JSONObject(extras);
                    if (extraJson.length() > 0) {
                        msgIntent.putExtra("extras", extras);
                    }
                } catch (JSONException e) {

                }

            }
            context.sendBroadcast(msgIntent);
        }
        if (MainActivity.isForeground) {
            String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
            Intent msgIntent = new Intent("com.example.jpushdemo.MESSAGE_RECEIVED_ACTION");
            msgIntent.putExtra("message", message);
            msgIntent.putExtra("extras", extras);
            msgIntent.putExtra("msg", JPushInterface.EXTRA_MSG_ID);
            msgIntent.putExtras(bundle);
            context.sendBroadcast(msgIntent);
        }

    }


}
