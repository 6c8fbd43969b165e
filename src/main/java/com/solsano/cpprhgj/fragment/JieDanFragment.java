/*
 * Polls the server for new work orders and shows each one to staff in a full-screen popup with
 * pictures, video, audio and spoken text. Tapping the start button sends message 2, which fetches
 * orders. Message 1 starts the location client, and each location fix is posted to the server. All
 * network replies return to mHandler under negative message codes, and those handlers re-arm the
 * delayed polling messages. haveData shows the order at orderIndex from mReturn_data, skips orders
 * saved in the TingDan table, and stores the shown order in returnDataBean, repair_id and
 * serviceTime; the accept, dispatch, handle and skip actions then read these fields.
 */
package com.solsano.cpprhgj.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.tts.client.SpeechSynthesizer;
import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.AuditInfoActivity;
import com.solsano.cpprhgj.activity.ComplainInfoActivity;
import com.solsano.cpprhgj.activity.MainActivity;
import com.solsano.cpprhgj.adapter.ImageRecycler;
import com.solsano.cpprhgj.adapter.SpinnerAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.dao.TingDanDao;
import com.solsano.cpprhgj.dao.DBdao.Community;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.TingDan;
import com.solsano.cpprhgj.entity.WorkerOrderBean;
import com.solsano.cpprhgj.httptools.AppcationHome;
import com.solsano.cpprhgj.lingling.activity.FenPeiYaoShiActivity;
import com.solsano.cpprhgj.view.JCVideoPlayerStandard;
import com.solsano.cpprhgj.view.MyDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一个依靠百度地图自定位的接单类
 */
public class JieDanFragment extends Fragment {
    /**
     * Created in onCreateView and read on almost every request for user_id, session_rndid, role,
     * property_id and community_id. It must exist before SpeechOrder runs, because SpeechOrder
     * reads the role.
     */
    public SharePreferenceUtil SpUtil;
    private Animation operatingAnim;   //指针动画

    private View mView;
    private TextView mTime;
    private ImageView mImageView;
    private TextView tvWorking;
    private TextView dan;
    private TextView yuan;
    /**
     * Coordinates are stored as strings by MyLocationListener and stay null until the first
     * accepted fix. PositionXutils sends nothing while either one is null, and getOrderXutils
     * leaves them out of the request while either one is empty.
     */
    private String lat = null;
    private String lng = null;
    private AppcationHome myapp;
    private String mFrom;
    private LocationClient client;   //百度地图类
    /**
     * Set to true by start() and to false by stop(), so the same button alternates between the two
     * actions.
     */
    private boolean flag = false;  //定义一个标志头记住是否在点击开工&收工按钮
    private View popView;
    private PopupWindow pop;
    private MyLocationListener mBdLocationListener;
    private CommunityDao mCommunityDao;
    /**
     * Index into mReturn_data of the order on screen. Each -42 reply resets it to 0, and it moves
     * forward after an accept, a dispatch, a skip, an ignored order or a successful return from a
     * detail activity.
     */
    private int orderIndex;
    private List<WorkerOrderBean.ReturnDataBean> mReturn_data = new ArrayList<>();   //定义一个用于存放工单值的放的集合
    /**
     * Set only by haveData. The popup's click handlers read this field when clicked, not when they
     * were attached, so it must always hold the order the popup is showing.
     */
    private WorkerOrderBean.ReturnDataBean returnDataBean;  //新建一个工单数据模型类用于存放从服务器获取到的数据
    private RelativeLayout mRlPicture;  //属于工单的图片界面  当有返回图片集合时将这个界面显示
    private RecyclerView mListPicture; //一个recyclerview用于存放图片的信息
    private List<WorkerOrderBean.ReturnDataBean.IvvJsonBean.ImagesBean> mImagesBeen;  //存放图片列表的集合
    private ImageRecycler mAdapter; //适配器
    private ImageView mImgVideo;  //视频图片
    private RelativeLayout mRlVideo;  //视频界面  当有值时显示
    private RelativeLayout mRlVoice;  //音频界面  当有值时显示
    private ImageView mShengYin;  //播放音频时显示动画的图片
    private MediaPlayer mediaPlayer;  //媒体播放的类
    private ImageView ivPopClose;
    private AnimationDrawable mDrawable;
    private TextView tvVillageName;
    private TextView tvRepairdType;
    private TextView tvAddress;
    private TextView tvRepairder;
    private TextView tvPhone;
    private TextView tvTimePop;
    private TextView tvContent;
    private TextView tvAcceptOrder;
    private LinearLayout llRemarks;
    private LinearLayout llNameNumbere;
    private TextView tvRemarks;
    private TextView tvPublicArea;
    private TextView tvAdmeasureOrder ;
    private RelativeLayout tvMute;
    /**
     * repair_id and serviceTime are copied from the shown order in haveData. acceptOrderXutils,
     * allocateXutils and the -68 confirm request send them.
     */
    private String repair_id;
    private String serviceTime;
    private MyDialog mMyDialog;
    /**
     * Staff list from the -28 reply, cleared and refilled on each fetch. The dispatch spinner's
     * selection writes the chosen user_id into repairdWho.
     */
    private List<RepairdMasterBean.ReturnDataBean> return_data = new ArrayList<>();
    private String repairdWho;
    private Spinner spAttenant;
    private EditText edtRemarks;
    private ImageView iv;

    private RelativeLayout xiayitaio;
    /**
     * Written only in onHiddenChanged, so it stays false until the fragment's hidden state first
     * changes. Messages 1, 2 and -38 schedule the next poll only while it is true.
     */
    private boolean mShow;
    /**
     * Built once and reused. Whichever branch of onRequestPermissionsResult creates it first fixes
     * the button texts for every later showing.
     */
    private AlertDialog mAlertDialog;
    private AlertDialog mNextAlertDialog;
    /**
     * One handler carries both the delayed polling ticks (what 1 and 2) and every network reply,
     * using the what codes passed to Futil.xutils and Encrypt.GetSaveToken.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Delayed messages can arrive up to 8 seconds after they were sent, possibly after the
            // fragment is detached, when getContext would return null.
            if (!isAdded()) {
                return;
            }
            switch (msg.what) {
                // Location tick: start a location fix while the fragment is visible; otherwise
                // stop the client so no further fixes arrive.
                case 1:   //配合延时提交一条定位命令
                    if (mShow) {
                        startDingWei();
                    } else {
                        // 关闭定位
                        if (client.isStarted()) {
                            client.stop();
                        }
                    }
                    break;
                // Order tick: fetch orders only while visible. The -42 reply decides whether to
                // poll again.
                case 2:   //配合延时获取工单命令
                    if (mShow) {
                        getOrderXutils();
                    }
                    break;
                // Token reply for a position upload. A state other than "1" ends the location
                // cycle, because no new message 1 is queued.
                case -10000:  //拿到token后提交当前位置
                    JSONObject jsonObject1 = (JSONObject) msg.obj;
                    try {
                        if (jsonObject1.getString("state").equals("1")) {
                            String save_token = jsonObject1.getJSONObject("return_data").getString("save_token");
                            PositionXutils(save_token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Each reply replaces the whole list and resets orderIndex to 0, so the walk
                // always starts again from the first returned order.
                case -42:   //获取最新工单列表的返回结果
                    String connect = msg.obj.toString();
                    orderIndex = 0;
                    String judge = Futil.judge(connect, getContext());
                    if (judge.equals("1")) {
                        WorkerOrderBean workerOrderBean = new Gson().fromJson(connect, WorkerOrderBean.class);
                        mReturn_data.clear();
                        mReturn_data.addAll(workerOrderBean.getReturn_data());
                        // With no orders, poll again in 8000 ms. With orders, haveData shows the
                        // popup and no new order tick is queued until the user acts or the list
                        // runs out.
                        if (mReturn_data == null || mReturn_data.size() <= 0) {
                            mHandler.sendEmptyMessageDelayed(2, 8000);
                        } else {
                            boolean haveData = haveData();
                        }
                    } else {
                        mHandler.sendEmptyMessageDelayed(2, 8000);
                    }
                    break;
                // The token is requested when the accept button is tapped. Speech and audio stop
                // before the progress dialog so they don't keep playing over it.
                case -11012: //用于提交一个确定接单的命令
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    try {
                        if (jsonObject.getInt("state") == 1) {
                            String save_token = jsonObject.getJSONObject("return_data").getString("save_token");
                            //拿到token先停止语音和音频等，然后开始提交一条接取工单的命令
                            speakPause();
                            if(mediaPlayer!=null) {
                                mediaPlayer.stop();
                                if (mDrawable != null) {
                                    mDrawable.stop();
                                }
                            }
                            acceptOrderXutils(save_token);
                            mMyDialog.setDText("请稍后");
                            mMyDialog.show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // State "1" shows the totals and queues the next location tick in 5 s, or stops
                // the client if hidden. State "0" retries in 2 s. State "4" asks for a new token
                // and re-uploads through -10000. Any other state ends the location loop.
                case -38:   //用于提交位置信息的返回结果
                    JSONObject jsonObject2 = (JSONObject) msg.obj;
                    if (jsonObject2.optString("state").equals("1")) {
                        JSONObject object = jsonObject2.optJSONObject("return_data");
                        String total_nums = object.optString("total_nums");
                        String total_cost = object.optString("total_cost");
                        //这个是设置布局中的数值
                        dan.setText(total_nums);
                        yuan.setText(total_cost);
                        //然后再进行下一条轮训指令
                        if (mShow) {
                            mHandler.sendEmptyMessageDelayed(1, 5000);
                        } else {
                            if (client.isStarted()) {
                                client.stop();
                            }
                        }
                    } else if (jsonObject2.optString("state").equals("0")) {
                        if (mShow) {
                            mHandler.sendEmptyMessageDelayed(1, 2000);
                        }
                    } else if (jsonObject2.optString("state").equals("4")) {
                        if (Futil.isNetworkConnected()) {
                           Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), mHandler, -10000);
                        }
                    }
                    break;
                // Replies to acceptOrderXutils. For "RND" orders a second step is needed: the
                // dialog text changes and -68 sends confirm_grab after 3000 ms. Other orders move
                // straight on to the next one.
                case -40:   //提交订单的返回结果
                    JSONObject jsonObject5 = (JSONObject) msg.obj;
                    try {
                        if ("RND".equals(returnDataBean.getAllot_type())) {
                            mMyDialog.dismiss();
                            mMyDialog.setDText("确认接单中...");
                            mMyDialog.show();
                            mHandler.sendEmptyMessageDelayed(-68, 3000);
                        } else {
                            orderIndex++;  //查看下一条工单
                            boolean haveData = haveData();
                            Futil.showToast(getContext(), jsonObject5.getString("return_data"));
                            mMyDialog.dismiss();

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Confirms a grab for the current repair_id; the reply comes back as -54.
                case -68:
                    HashMap<String, String> hashMap = new HashMap<>();
                    Encrypt.AddMap(hashMap, "mlgj_api", "repair", "confirm_grab", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                    hashMap.put("repair_id",repair_id);
                    Futil.xutils(Command.TextUrl, hashMap, mHandler, -54);
                    break;
                // On success, move to the next order. On failure, close the popup and poll for
                // orders again in 8 s.
                case -54:  //确认抢单的返回结果
                    JSONObject jsonObject4= (JSONObject) msg.obj;
                    try {
                        if (jsonObject4.getInt("state") == 1) {
                            Futil.showToast(getContext(), jsonObject4.getString("return_data"));
                            mMyDialog.dismiss();
                            orderIndex++;  //查看下一条工单
                            boolean haveData = haveData();
                        }else{
                            pop.dismiss();
                            mMyDialog.dismiss();
                            mHandler.sendEmptyMessageDelayed(2, 8000);
                            Futil.showToast(getContext(),jsonObject4.getString("return_data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Dispatch reply: success and failure both advance to the next order; they differ
                // only in when the toast appears.
                case -29:  //转派的返回结果
                    JSONObject jsonObject6 = (JSONObject) msg.obj;
                    mMyDialog.dismiss();
                    try {
                        if (jsonObject6.getInt("state") == 1) {
                            Futil.showToast(getContext(), jsonObject6.getString("return_data"));
                            orderIndex++;
                            haveData();
                        } else {
                            orderIndex++;
                            haveData();
                            Futil.showToast(getContext(), jsonObject6.getString("return_data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Token for a dispatch; a state other than 1 leaves the progress dialog showing.
                case -1103:  //拿到token后提交转派
                    JSONObject jsonObject3 = (JSONObject) msg.obj;
                    try {
                        if (jsonObject3.getInt("state") == 1) {
                            String save_token = jsonObject3.getJSONObject("return_data").getString("save_token");
                            allocateXutils(save_token);

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Staff list reply. The progress dialog opened by xutilsRepairedWho is closed
                // before the staff picker dialog opens.
                case -28:
                    mMyDialog.dismiss();
                    String resu = msg.obj.toString();
                    String judge1 = Futil.judge(resu, getContext());
                    if (judge1.equals("1")) {
                        RepairdMasterBean repairdMasterBean = new Gson().fromJson(resu, RepairdMasterBean.class);
                        return_data.clear();
                        return_data.addAll(repairdMasterBean.getReturn_data());
                        showAllocateDialog();
                    } else {
                        ToastUtil.show("请求员工列表失败");
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Starts the shared location client only when it isn't already running, so repeated ticks
     * don't restart a fix that is still in progress. On API 23 and later without fine location
     * permission, it asks with request code 100, which onRequestPermissionsResult handles.
     */
    private void startDingWei() {
        //判断是否有权限
        if (Build.VERSION.SDK_INT >= 23) {  //如果 API level 是大于等于 23(Android 6.0) 时
            //判断是否具有权限
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                if (!client.isStarted()) {
                    client.start();
                    showLog();
                }
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
            }
        } else {
            //如果 API level 小于 23 时
            if (!client.isStarted()) {
                client.start();
                showLog();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            int green = 1;  //用于存放响应结果
            //循环结果集, 如果有一个和没有就赋值为0
            for (int y = 0; y < grantResults.length; y++) {
                String s = permissions[y];
                boolean b = false;
                if (grantResults[y] == PackageManager.PERMISSION_GRANTED) {
                    b = true;
                }
                //如果不能再次弹出请求框以及ap也未赋予该权限、则执行禁止再询问框
                if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), s) && !b) {
                    // "tishi" is set to "Y" by the dialog's cancel button; after that the dialog
                    // never appears again.
                    if (SpUtil.getString("tishi", "").equals("Y")) {
                        return;
                    }
                    if (mAlertDialog == null) {
                        //初始化对话框
                        mAlertDialog = new AlertDialog.Builder(getContext()).setMessage("您需要授权定位权限,来获取完成订单数").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                                intent.setData(uri);
                                startActivity(intent);//跳到应用信息进行手动赋权
                                dialog.dismiss();
                            }
                        }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SpUtil.setString("tishi", "Y");
                                ToastUtil.show("如后续需要请手动在应用设置中打开定位权限");
                                dialog.dismiss();
                            }
                        }).create();
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    } else if (!mAlertDialog.isShowing()) {
                        mAlertDialog.show();
                    }
                    return;
                }
                // Reached only for permissions that were granted or can still be asked for again.
                green = green & (b ? 1 : 0);  //运算接收每次的循环结果
            }

            if (green == 1) {  //如果所有权限结果都是绿色
                if (mShow) {
                    if (client != null) {
                        if (!client.isStarted()) {
                            client.start();
                            showLog();
                        }
                    }
                }
            } else {
                //初始化对话框
                if (SpUtil.getString("tishi", "").equals("Y")) {
                    return;
                }
                if (mAlertDialog == null) {
                    mAlertDialog = new AlertDialog.Builder(getContext()).setMessage("您需要授权定位权限,来获取完成订单数").setNegativeButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            startActivity(intent);//跳到应用信息进行手动赋权
                            dialog.dismiss();
                        }
                    }).setPositiveButton("取消,不需要订单数", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SpUtil.setString("tishi", "Y");
                            ToastUtil.show("如后续需要请手动在应用设置中打开定位权限");
                            dialog.dismiss();
                        }
                    }).create();
                    mAlertDialog.setCanceledOnTouchOutside(false);
                    mAlertDialog.setCancelable(false);
                    mAlertDialog.show();
                } else if (!mAlertDialog.isShowing()) {
                    mAlertDialog.show();
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*
     *提交一条转派命令
     */
    private void allocateXutils(String save_token) {
        if (!TextUtils.isEmpty(SpUtil.getString("property_id",""))) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> map = new HashMap<>();
                Encrypt.AddMap(map, "mlgj_api", "repair", "accept", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                map.put("rep[property_id]", SpUtil.getString("property_id", ""));
                map.put("save_token", save_token);
                map.put("type", "S");
                map.put("rep[repair_who]", repairdWho);
                if (serviceTime.equals("")) {
                    map.put("rep[appointed_time]", "尽快");
                } else {
                    map.put("rep[appointed_time]", serviceTime);
                }
                map.put("rep[repair_id]", repair_id);
                map.put("rep[remarks]", edtRemarks.getText().toString());
                Futil.xutils(Command.TextUrl, map, mHandler, -29);
            }
        }
    }

    /*
    提交一条确认接单的命令
     */
    private void acceptOrderXutils(String save_token) {
        HashMap<String, String> map = new HashMap<>();
        if ("RND".equals(returnDataBean.getAllot_type())) {
            Encrypt.AddMap(map, "mlgj_api", "repair", "grab", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("property_id", SpUtil.getString("property_id", ""));
        } else {
            Encrypt.AddMap(map, "mlgj_api", "repair", "receive", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
        }
        map.put("save_token", save_token);
        map.put("repair_id", repair_id);
        Futil.xutils(Command.TextUrl, map, mHandler, -40);
    }

    /**
     * 当第二个页面处理完成返回时继续展示下一条工单
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 100) {
                orderIndex++;
                boolean haveData = haveData();
                if (!haveData) {
                    ToastUtil.show("暂无更多工单");
                }
            } else if (requestCode == 101) {
                orderIndex++;
                boolean haveData = haveData();
                if (!haveData) {
                    ToastUtil.show("暂无更多工单");
                }
            }
        }
    }

    /*
  轮训工单接口延时执行查询工单列表里第一条是否是被延时过的工单 ，如果是则继续在剩余的集合中找寻满足条件的工单
   */
    private boolean haveData() {
        if (mReturn_data.size() > orderIndex) {  //如果没有工单就返回false ，有的话继续执行下面的操作
            returnDataBean = mReturn_data.get(orderIndex);  //将到设置索引的工单返回
            String value = returnDataBean.getValue();   //记录这个工单的ID
            List<TingDan> list = new ArrayList<>();   //定义一个存放被延时工单的集合
            // If the query throws, the list stays empty and the order is shown.
            try {
                list = TingDanDao.getInstance(getContext()).getCallByRepairId(value);  //查找所有匹配的工单
            } catch (SQLException e) {
                e.printStackTrace();
            }
            if (list.size() > 0) {       //如果有将该单跳过  继续轮训
                orderIndex++;
                return haveData();
            } else {                 //如果没有就继续展示这个表单
                String voice_type = returnDataBean.getVoice_type();  //获取工单类型
                // Type "R" and any unknown type label the button "派单"; A, C, M and SD label it
                // "处理".
                switch (voice_type) {
                    case "A":
                        tvAdmeasureOrder.setText("处理");
                        break;
                    case "C":
                        tvAdmeasureOrder.setText("处理");
                        break;
                    case "M":
                        tvAdmeasureOrder.setText("处理");
                        break;
                    case "R":
                        tvAdmeasureOrder.setText("派单");
                        break;
                    case "SD":
                        tvAdmeasureOrder.setText("处理");
                        break;
                    default:
                        tvAdmeasureOrder.setText("派单");
                        break;
                }
                List<WorkerOrderBean.ReturnDataBean.IvvJsonBean.ImagesBean> images = returnDataBean.getIvv_json().getImages();
                // The image list is cleared and refilled in place because the adapter holds the
                // same mImagesBeen list.
                if (images.size() > 0) {  //如果图片列表中大于0条数据，就将布局显示，绑定适配器
                    mRlPicture.setVisibility(View.VISIBLE);
                    mImagesBeen.clear();
                    mImagesBeen.addAll(images);
                    mAdapter.updataImage();
                    mAdapter.notifyDataSetChanged();
                } else {  //如果没有内容刚将布局隐藏
                    mRlPicture.setVisibility(View.GONE);
                }
                // Only the first video is used; its thumbnail is loaded into mImgVideo.
                if (returnDataBean.getIvv_json().getVideo().size() > 0) {  //如果视频集合中大于零条数据  就显示界面并设置缩略图
                    mRlVideo.setVisibility(View.VISIBLE);
                    WorkerOrderBean.ReturnDataBean.IvvJsonBean.VideoBean videoBean = returnDataBean.getIvv_json().getVideo().get(0);
                    String video_img = videoBean.getVideo_img();
                    mRlVideo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each tap builds a new focusable full-screen popup, separate from
                            // pop. Dismissing it releases the player, and a touch anywhere on it
                            // or the back button dismisses it.
                            View inflate = View.inflate(getContext(), R.layout.popwindow, null);
                            final PopupWindow pop = new PopupWindow(inflate,
                                    -1, -1, true);
                            //设置窗口外部阴影:半透明的黑色
                            ColorDrawable cd = new ColorDrawable(0xb0000000);
                            //设置popwindow弹出窗体的背景
                            pop.setBackgroundDrawable(cd);
                            pop.setFocusable(true);

                            final JCVideoPlayerStandard video = (JCVideoPlayerStandard) inflate.findViewById(R.id.custom_videoplayer_standard);
                            video.setUp(videoBean.getVideo(), JCVideoPlayerStandard.SCREEN_WINDOW_FULLSCREEN, "");
                            pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    video.release();
                                }
                            });
                            video.getBackButton().setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (pop.isShowing()) {
                                        pop.dismiss();
                                    }
                                }
                            });
                            inflate.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    if (pop.isShowing()) {
                                        pop.dismiss();
                                    }
                                    return false;
                                }
                            });
                            // Anchored to the host activity's all_root view.
                            pop.showAtLocation((View) getActivity().findViewById(R.id.all_root), Gravity.CENTER, 0, 0);
                        }
                    });
                    ImageLoader.getInstance().displayImage(video_img, mImgVideo);
                } else {
                    mRlVideo.setVisibility(View.GONE);   //如果集合中没有数据  就将视屏布局隐藏
                }
                // Only the first voice clip is used. The one player is reused for every order, so
                // reset must come before setDataSource. prepare runs synchronously; if it fails,
                // the voice section is hidden. Playback begins only when rl_voice is tapped.
                if (returnDataBean.getIvv_json().getVoice().size() > 0) {  //如果音频集合中大于0条数据就显示视显示界面并添加动画
                    mRlVoice.setVisibility(View.VISIBLE);
                    Uri uri = Uri.parse(returnDataBean.getIvv_json().getVoice().get(0).getVoice());
                    try {
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(getContext(), uri);
                        mediaPlayer.prepare();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mRlVoice.setVisibility(View.GONE);
                    }
                    // Animation of the speaker image, started and stopped together with playback.
                    mDrawable = (AnimationDrawable)mShengYin.getDrawable();
                } else {
                    mRlVoice.setVisibility(View.GONE); //如果集合中没有数据  就将音频布局隐藏
                }
                tvPhone.setText(returnDataBean.getTel());
                tvVillageName.setText(SpUtil.getString("community_name", ""));
                tvRepairdType.setText(returnDataBean.getType_name());
                tvAddress.setText(returnDataBean.getAdd());
                tvRepairder.setText(returnDataBean.getName());//设置名字
                serviceTime = returnDataBean.getTime();//设置服务时间
                repair_id = returnDataBean.getValue();  //设置repari_id
                tvTimePop.setText(returnDataBean.getTime());//设置具体报修时间
                tvContent.setText(returnDataBean.getType_name());//设置投诉内容

                if (!TextUtils.isEmpty(returnDataBean.getRemarks())) {
                    llRemarks.setVisibility(View.VISIBLE);
                    tvRemarks.setText(returnDataBean.getRemarks());
                } else {
                    llRemarks.setVisibility(View.GONE);
                }


                //为普通员工时按分配方式将按钮设置为抢单或接单
                if (SpUtil.getString("role", "").equals("normal")) {
                    if ("RND".equals(returnDataBean.getAllot_type()))
                        tvAcceptOrder.setText("抢单");
                    else if ("ORD".equals(returnDataBean.getAllot_type()))
                        tvAcceptOrder.setText("接单");
                }
                // The one popup is shown only once; showing the next order just refreshes its
                // fields.
                if (!pop.isShowing()) {
                    pop.showAtLocation(popView, Gravity.CENTER, 0, 0);
                }

                //文字转语音，并语音播报
                speak();
                // Accepting first fetches a save token; -11012 continues.
                tvAcceptOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), mHandler, -11012);
                    }
                });

                // "R" orders fetch the staff list for dispatch. "A" and "C" open
                // ComplainInfoActivity without a result. "M" and "SD" open activities for results
                // 100 and 101. Afterwards every pending handler message is removed and speech
                // pauses, so polling stops while the user handles the order.
                tvAdmeasureOrder.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //区分是什么类型的工单
                        if (returnDataBean.getVoice_type().equals("R")) {//维修工单先获取可转派的人员

                            xutilsRepairedWho();
                        } else {
                            switch (returnDataBean.getVoice_type()) {
                                case "A": {//咨询工单
                                    SpUtil.setString("complainandconsult", "consult");
//需要提交这个工单的id
                                    getActivity().startActivity(new Intent(getActivity(), ComplainInfoActivity.class).putExtra("feedback_list", returnDataBean.getValue()));
                                    break;
                                }
                                case "C": {//投诉工单
                                    SpUtil.setString("complainandconsult",
                                            "complain");
//需要提交这个工单的id
                                    getActivity().startActivity(new Intent(getActivity(), ComplainInfoActivity.class).putExtra("feedback_list", returnDataBean.getValue()));
                                    break;

                                } case "M": {//检测是否是业主认证类型  如果是则跳到业主认证页面

                                    Intent intent = new Intent(getContext(), AuditInfoActivity.class)
                                            .putExtra("owneraudit", returnDataBean.getValue());
                                    startActivityForResult(intent, 100);
                                    break;
                                }

                                case "SD": {   //钥匙工单
                                    Intent intent = new Intent(getContext(), FenPeiYaoShiActivity.class);
                                    intent.putExtra("apkey_id", returnDataBean.getValue());
                                    intent.putExtra("pos", -1);
                                    startActivityForResult(intent, 101);
                                    break;
                                }
                            }
                        }
                        mHandler.removeCallbacksAndMessages(null);
                        speakPause();

                    }
                });

                tvMute.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakPause();
                    }
                });

                // Skip: the positive button stores the repair id in TingDan so later polls skip it
                // for good, the negative button only advances, and the neutral button just closes
                // the dialog.
                xiayitaio.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        speakPause();
                        if (mediaPlayer != null)
                            mediaPlayer.pause();
                        // Built once. Its buttons read returnDataBean when clicked, so the reused
                        // dialog always applies to the order on screen.
                        if(mNextAlertDialog==null)
                    mNextAlertDialog = new AlertDialog.Builder(getContext()).setPositiveButton("忽略不再提示", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            TingDan tingDan = new TingDan();
                            tingDan.setRepair_id(returnDataBean.getValue());
                            try {
                                TingDanDao.getInstance(getContext()).add(tingDan);
                            } catch (SQLException e) {
                                e.printStackTrace();
                            }
                            orderIndex++;

                            boolean haveData = haveData();
                            if (!haveData) {
                                ToastUtil.show("暂无更多工单");
                            }
                        }
                    }).setNegativeButton("不忽略查看下一条", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            orderIndex++;

                            boolean haveData = haveData();
                            if (!haveData) {
                                ToastUtil.show("暂无更多工单");
                            }
                        }
                    }).setNeutralButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setTitle("注意!").setMessage("忽略此条信息后将不再提示此工单").setCancelable(false).create();
                        mNextAlertDialog.show();
                    }
                });
                return true;
            }
        } else {
            //尝试刷新轮训
            pop.dismiss();
            mHandler.sendEmptyMessageDelayed(2, 8000);
            return false;
        }
    }



    //语音播报调用停止
    private void speakPause() {
        SpeechSynthesizer mSpeechSynthesizer = MainActivity.instance.mSpeechSynthesizer;
        if (mSpeechSynthesizer != null) {
            //音频暂停阅读
            mSpeechSynthesizer.pause();
        }
    }


    //语音播报调用开始
    private void speak() {
        //转语音
        SpeechSynthesizer speechSynthesizer = MainActivity.instance.mSpeechSynthesizer;
        if (speechSynthesizer != null) {
            //执行语音播报
            speechSynthesizer.speak(returnDataBean.getVoice_txt());
        }
    }

    /**
     * 选择转派人之前先获取一下有关人员信息
     */
    private void xutilsRepairedWho() {
        if (!TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> map = new HashMap<>();
                Encrypt.AddMap(map, "mlgj_api", "repair", "repair_who", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                map.put("property_id", SpUtil.getString("property_id", ""));
                map.put("community_id", SpUtil.getString("community_id", ""));
                Futil.xutils(Command.TextUrl, map, mHandler, -28);
                mMyDialog.show();
            }
        }
    }

    /**
     * Builds a new full-screen dialog each time. spAttenant and edtRemarks are reassigned, so
     * allocateXutils reads the remarks from the latest dialog.
     */
    private void showAllocateDialog() {
        final Dialog dialog = new Dialog(getContext(), R.style.Dialog_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        View inflate = View.inflate(getContext(), R.layout.popupwindow_home, null);
        LinearLayout layout= (LinearLayout) inflate.findViewById(R.id.ll_allRoot);
        iv = (ImageView) inflate.findViewById(R.id.dispatch_work_iv_cancle);
        spAttenant = (Spinner) inflate.findViewById(R.id.sp_attendant);
        edtRemarks = (EditText) inflate.findViewById(R.id.dispatch_work_et_beizhu);
        Button button = (Button) inflate.findViewById(R.id.dispatch_work_btn_yes);

        dialog.setContentView(inflate);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        iv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getContext(), return_data);
        spAttenant.setAdapter(spinnerAdapter);
        spinnerAdapter.notifyDataSetChanged();
        spAttenant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                repairdWho = return_data.get(position).getUser_id();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Requires a network connection. It stops speech and audio, then asks for the dispatch
        // token (-1103), which leads on to allocateXutils.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Futil.isNetworkConnected()) {
                    speakPause();
                    if(mediaPlayer!=null) {
                        mediaPlayer.stop();
                        if (mDrawable != null) {
                            mDrawable.stop();
                        }
                    }
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), mHandler, -1103);
                    dialog.dismiss();
                    mMyDialog.setDText("请稍后");
                    mMyDialog.show();
                }
            }
        });
    }

    /*
    请求位置存到服务器中
     */
    private void PositionXutils(String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "user", "refresh_position", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            if (lat != null && lng != null) {
                map.put("subd[lat]", lat);
                map.put("subd[lng]", lng);
                map.put("save_token", save_token);
                Futil.xutils(Command.TextUrl, map, mHandler, -38);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        mShow = !hidden;
        if (mView != null && hidden) {
            stop();
            client.stop();
        }
        if (mShow && client != null && !mHandler.hasMessages(1)) {
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * The client is the one held by the application object. The previous listener is unregistered
     * first so a recreated view doesn't receive each fix twice.
     */
    public void initLocation() {
        client = myapp.client;
        if (mBdLocationListener != null) {
            client.unRegisterLocationListener(mBdLocationListener);
        }
        mBdLocationListener = new MyLocationListener();
        client.registerLocationListener(mBdLocationListener);    //注册监听函数
    }

    //系统的生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //拿到后提取出来
        Bundle bundle = this.getArguments();
        mFrom = bundle.getString("from");
        super.onCreate(savedInstanceState);
    }

    //使用此静态方法新建一个当前的fragment
    public static JieDanFragment newInstance(String from) {
        //创建一个bundle（包）
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        //创建一个实例
        JieDanFragment jiedan = new JieDanFragment();
        //将bundle与当前类相绑定  配合于get
        jiedan.setArguments(bundle);
        return jiedan;
    }


    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (client != null && mBdLocationListener != null) {
            client.unRegisterLocationListener(mBdLocationListener);
        }
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            if (mDrawable != null) {
                mDrawable.stop();
            }
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    //重写父类的 onCreateView，创建view并为其绑定要加载的xml文件，和其对应的数据
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_jie_dan, container, false);
        mMyDialog = DialogUtils.GetDialog(getContext());
        mediaPlayer = new MediaPlayer();
        //新建存放图片的集合
        mImagesBeen = new ArrayList<>();
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override //当播放完毕后关闭动画
            public void onCompletion(MediaPlayer mp) {
                if (mDrawable != null) {
                    if (mDrawable.isRunning()) {
                        mDrawable.stop();
                    }
                }
            }
        });
        mCommunityDao = CommunityDao.getInstance(getContext());
        SpUtil = new SharePreferenceUtil(getContext());
        myapp = AppcationUtils.getInstance().getAppcationHome();
        update(mView);
        initLocation();
        // Sent immediately. While mShow is still false, this first tick only stops the client if
        // it is running.
        mHandler.sendEmptyMessage(1);
        operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.accept_order_animation);//一个动画文件
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        SpeechOrder();
        return mView;
    }

    //当前的开始
    private void start() {
        if (operatingAnim != null && mImageView != null) {  //复验
            mImageView.startAnimation(operatingAnim);  //设置使用的动画
            tvWorking.setBackgroundResource(R.drawable.friocn_1x13);  //使下班按钮变为下班的
            tvWorking.setText("收工");
            flag = true;
        }
    }

    //当前的停止
    private void stop() {
        tvWorking.setText("开工");
        mImageView.clearAnimation();
        tvWorking.setBackgroundResource(R.drawable.friocn_1x05);
        speakStop();
        mHandler.removeCallbacksAndMessages(null);
        flag = false;  //记录点击了收工
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            if (mDrawable != null) {
                mDrawable.stop();
            }
        }
    }

    /**
     * Stops the shared synthesizer rather than pausing it as speakPause does.
     */
    private void speakStop() {
        SpeechSynthesizer mSpeechSynthesizer = MainActivity.instance.mSpeechSynthesizer;
        if (mSpeechSynthesizer != null) {
            mSpeechSynthesizer.stop();
        }
    }

    //element  控件的设置
    private void update(View view) {
        //初始化控件  并设置对应的初始类容
        mTime = (TextView) view.findViewById(R.id.tv_time);
        dan = (TextView) view.findViewById(R.id.tv_order_count);
        yuan = (TextView) view.findViewById(R.id.tv_order_price);
        mImageView = (ImageView) view.findViewById(R.id.imageView);
        tvWorking = (TextView) view.findViewById(R.id.tv_working);
        tvWorking.setText("开工");
        tvWorking.setBackgroundResource(R.drawable.friocn_1x05);
        tvWorking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (flag) {  //记忆开工收工按钮
                    stop();
                } else {
                    mHandler.sendEmptyMessage(2);
                    start();
                }
            }
        });
        long time = System.currentTimeMillis();
        final Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日 EEEE");
        String format1 = format.format(date);
        mTime.setText(format1);

    }

    /**
     * Builds the order popup once, with MainActivity.instance as the inflate context. The normal
     * role sees only the accept button and the admin role only the handle button; any other role
     * keeps the layout's defaults. The popup is created non-focusable.
     */
    private void SpeechOrder() {
        popView = View.inflate(MainActivity.instance, R.layout.speech_order_pop, null);
        mRlPicture = (RelativeLayout) popView.findViewById(R.id.rl_picture);
        mListPicture = (RecyclerView) popView.findViewById(R.id.img_picture);
        mListPicture.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mAdapter = new ImageRecycler(getContext(), mImagesBeen);
        mListPicture.setAdapter(mAdapter);
        mImgVideo = (ImageView) popView.findViewById(R.id.img_Video);
        mRlVideo = (RelativeLayout) popView.findViewById(R.id.rl_video);
        mRlVoice = (RelativeLayout) popView.findViewById(R.id.rl_voice);
        mShengYin = (ImageView) popView.findViewById(R.id.shengyin);
        // Toggles playback together with the animation; does nothing until an order with a voice
        // clip has set mDrawable.
        mRlVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDrawable != null) {
                    if (mDrawable.isRunning()) {
                        mDrawable.stop();
                        mediaPlayer.pause();
                    } else {
                        mDrawable.start();
                        mediaPlayer.start();
                        speakPause();
                    }
                }
            }
        });
        tvVillageName = (TextView) popView.findViewById(R.id.tv_village_name);
        tvRepairdType = (TextView) popView.findViewById(R.id.tv_repaird_type);
        ivPopClose = (ImageView) popView.findViewById(R.id.iv_pop_close);
        tvAddress = (TextView) popView.findViewById(R.id.tv_address);
        tvRepairder = (TextView) popView.findViewById(R.id.tv_repairder);
        tvPhone = (TextView) popView.findViewById(R.id.tv_phone);
        tvTimePop = (TextView) popView.findViewById(R.id.tv_time);
        tvContent = (TextView) popView.findViewById(R.id.tv_content);
        tvAcceptOrder = (TextView) popView.findViewById(R.id.tv_accept_order);
        llRemarks = (LinearLayout) popView.findViewById(R.id.ll_remarks);
        tvRemarks = (TextView) popView.findViewById(R.id.tv_remarks);
        llNameNumbere = (LinearLayout) popView.findViewById(R.id.ll_name_number);
        tvPublicArea = (TextView) popView.findViewById(R.id.tv_public_area);
        tvAdmeasureOrder = (TextView) popView.findViewById(R.id.tv_admeasure_order);
        tvMute = (RelativeLayout) popView.findViewById(R.id.tv_mute);
        xiayitaio = (RelativeLayout) popView.findViewById(R.id.tv_no_accept_order);
        tvMute.setVisibility(View.VISIBLE);
        xiayitaio.setVisibility(View.VISIBLE);

        if (SpUtil.getString("role", "").equals("normal")) {//如果当前角色是普通用户
            tvAdmeasureOrder.setVisibility(View.GONE);
            tvAcceptOrder.setVisibility(View.VISIBLE);
        } else if (SpUtil.getString("role", "").equals("admin")) {  //如果当前角色是物业管理员
            tvAdmeasureOrder.setVisibility(View.VISIBLE);
            tvAcceptOrder.setVisibility(View.GONE);
        }

        // 创建PopupWindow对象，指定宽度和高度
        pop = new PopupWindow(popView, -1, -1, false);
        // 设置背景颜色
        ColorDrawable cd = new ColorDrawable(0xb0000000);
        pop.setBackgroundDrawable(cd);
        // Closing leaves orderIndex unchanged. The order poll 8 s later resets it to 0 anyway, so
        // the same order may appear again.
        ivPopClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakPause();
                if(mediaPlayer!=null) {
                    mediaPlayer.stop();
                    if (mDrawable != null) {
                        mDrawable.stop();
                    }
                }
                pop.dismiss();
                mHandler.sendEmptyMessageDelayed(2, 8000);
            }
        });

    }

    /*
    从保存的地址信息中轮训查看最近的一个工单
     */
    private void getOrderXutils() {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "repair", "get_news_order2", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("role", SpUtil.getString("role", ""));
            try {
                List<Community> list = mCommunityDao.queryAll();
                if (list != null && list.size() > 0) {
                    Community community = list.get(0);
                    map.put("city_id", community.getCity_id());
                    map.put("property_id", community.getProperty_id());
                }
            } catch (SQLException e) {
            }
            if (!TextUtils.isEmpty(lat) && !TextUtils.isEmpty(lng)) {
                map.put("subd[lat]", lat);
                map.put("subd[lng]", lng);
            }
            map.put("community_id", SpUtil.getString("community_id", ""));
            Futil.xutils(Command.TextUrl, map, mHandler, -42);
        }
    }

    private void showLog() {
    }

    /**
     * Handles one fix per cycle: it stores the coordinates, requests a token for the upload, and
     * stops the client. The next fix starts from the message 1 queued by the -38 reply.
     */
    public class MyLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            int locType = bdLocation.getLocType();
            // Only location types 61, 66 and 161 are accepted; any other result leaves the client
            // running and the coordinates unchanged.
            if (locType == 61 || locType == 66 || locType == 161) {

                lat = bdLocation.getLatitude() + "";
                lng = bdLocation.getLongitude() + "";
                mMyDialog.dismiss();
                if (Futil.isNetworkConnected()) {
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), mHandler, -10000);
                }
                client.stop();
            }
        }
    }

}
