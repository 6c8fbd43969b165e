/*
 * Loads the user's door keys for the current community and opens doors over Bluetooth when the
 * phone is shaken or a key is chosen. Keys come from a server request, or from cached JSON when
 * offline. Accelerometer events call zhixingkaimen, which posts SHAKE_START and SHAKE_END to
 * mHandler. SHAKE_START plays the shake feedback, builds mKeys from mYaoShis and hands both to
 * BleOper. BleOper reports back through onOpenState, which becomes handler message 118 or 119;
 * these update the title, submit an open log in two steps (save token -10000, then log submit
 * -169) and reload or clear the keys. Most state (mYaoShis, mKeys, the log fields, the mCanjia and
 * canqing flags) lives in fields that the handler, lifecycle callbacks and click handlers all read
 * and write, so their order matters.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.activity.VisitorWalkActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.lingling.bean.YaoShi;
import com.solsano.cpprhgj.lingling.blesdk.BleOper;
import com.solsano.cpprhgj.lingling.encoding.EncodingHandler;
import com.solsano.cpprhgj.lingling.interfaceutil.OpenCallBack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OpenCallBack so that mBleOper can report door-open results back through onOpenState.
 * Implements View.OnClickListener so that a single onClick handles every button on the screen.
 */
public class LLKActivity extends BaseActivity2 implements View.OnClickListener, OpenCallBack {


    private LinearLayout mFangKeTongXing;
    private LinearLayout mKaiMen;
    private ImageView mSetTing;
    private LinearLayout mShenQingYaoShi;
    private LinearLayout mSao;
    private RelativeLayout mYaoShiLieBiao;
    private LinearLayout mSaoMa;
    private TextView mName;
    private CommunitDao mDao;
    /**
     * 震动
     */
    private Vibrator vibrator;
    private Context context;
    /**
     * 标题
     */
    private TextView mTiTle;
    /**
     * 当前切换上去的小区
     */
    private TextView mQieXiaoQu;
    private SensorManager mSensorManager;
    private ImageView mYou;
    private ImageView mZou;
    /**
     * 是否正在摇动
     */
    private boolean isShake = false;
    /**
     * 监听器
     */
    private ShakeListener mShakeListener;
    private ImageView mSetting;
    private ImageView mBack;
    private static final int REQUEST_PERMISSION_CAMERA_CODE = 1;
    /**
     * 蓝牙开锁服务
     */
    private BleOper mBleOper;
    private boolean tag = true;

    /**
     * Holds the click and success sounds loaded by loadSound; it is released in onDestroy.
     */
    private SoundPool mSndPool;
    //是否开门蓝牙
    private boolean mKailan = false;
    /**
     * 钥匙列表
     */
    private List<YaoShi> mYaoShis;
    /**
     * Holds the sdkKey strings handed to BleOper.openDoor. It is rebuilt from mYaoShis by
     * chaungjianKeys and cleared after each open result.
     */
    private List<String> mKeys;
    //动画循环时间
    private final int DURATION_TIME = 700;
    /**
     * Handler message codes. SHAKE_END is posted 1200 ms after SHAKE_START, and it clears isShake
     * so that a new shake can be accepted.
     */
    private static final int SHAKE_START = 1;
    private static final int SHAKE_END = 2;
    private String mSdkKey;
    /**
     * Holds "Y" or "N", set by the 118 or 119 handling and sent as subd[is_success] in the open
     * log.
     */
    private String open;
    /**
     * Together with door_eq_id, records the key matched by the last open result; chuanrizhi1 reads
     * both when it builds the log.
     */
    private String key_id;
    private String door_eq_id;
    /**
     * Filled from the key list response and encoded into the QR image by shengcheng; it stays null
     * until a key list has been parsed.
     */
    private String mOwner_qrc;
    //开门方式
    private String mOpen_type;
    /**
     * 声音代码
     */
    private HashMap<Integer, Integer> mSoundPoolMap = new HashMap<>();
    private CommunitDao Cdao;
    /**
     * 小区id
     */
    private String mCommunity_id;
    /**
     * 速度阀值
     */
    private static final int SPEED_THRESHOLD = 2000;
    /**
     * 开门成功
     */
    public final static int RS_OD_SUCCESS = 1;
    /**
     * 开门密钥错误
     */
    public final static int RS_OD_FAILD = 2;
    /**
     * 与设备通信异常
     */
    public final static int RS_OD_ERROR = 3;
    /**
     * 连接异常
     */
    public final static int RS_CONN_ERROR = 4;
    /**
     * 未找到设备
     */
    public final static int RS_CONN_NOFOUND = 5;
    /**
     * 判断是否可以摇
     */
    private boolean canyao = true;
    /**
     * Handler created at field initialisation with no explicit Looper, so it uses the looper of
     * the thread that builds the activity. Shake timing, network replies (negative codes), BLE
     * results (118/119) and delayed title texts (678/679) are all funnelled through it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHAKE_START:
                    // isShake stays true until SHAKE_END arrives, which makes zhixingkaimen ignore
                    // further shakes in that window.
                    isShake = true;
                    Log.d("yaoyiyao", "SHAKE_START开始执行了");
                    startAnim();
                    //进行开门操作
                    if (SharedPreUtils.getBoolean("canzhendong", true, LLKActivity.this)) {
                        vibrator.vibrate(500);
                    }
                    // Keys are rebuilt from the current mYaoShis on every shake. With no keys at
                    // all, the key list screen opens (request 2) so the user can pick one.
                    chaungjianKeys();
                    if (mKeys.size() > 0) {
                        // When Bluetooth is not ready, enabling is requested only once. Request
                        // code 1 in onActivityResult then retries opendoor with the mKeys built
                        // here.
                        boolean blechceked = mBleOper.ChceckBLE();
                        if (blechceked) {
                            opendoor(mKeys);
                        } else {
                            if (!mKailan) {
                                mKailan = true;
                                Intent intent1 = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                                startActivityForResult(intent1, 1);
                            }
                        }
                    } else {
                        Intent intent = new Intent(context, YaoShiLieBiaoActivity.class);
                        startActivityForResult(intent, 2);
                    }
                    break;
                case SHAKE_END:
                    isShake = false;
                    break;
                // Reply to the save-token request made by chuanrizhi. On state "1" the token is
                // passed to chuanrizhi1, which submits the open log.
                case -10000:
                    JSONObject obj1 = (JSONObject) msg.obj;
                    try {
                        String state1 = obj1.getString("state");
                        if (state1.equals("1")) {
                            JSONObject returndata1 = obj1.getJSONObject("return_data");
                            String token = returndata1.getString("save_token");
                            Log.d("kaimen", token);
                            chuanrizhi1(token);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                // Reply to the open log submit. State "4" starts the token request and log submit
                // over again; each branch returns, so no break is needed.
                case -169:
                    JSONObject obj = (JSONObject) msg.obj;
                    try {
                        String state = obj.getString("state");
                        if (state.equals("1")) {
                            obj.getString("return_data");
                        } else if (state.equals("4")) {
                            chuanrizhi();
                            return;
                        }
                        return;
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                        return;
                    }
                // Open result for BLE state 8. The sdkKey reported by BleOper is matched against
                // device_sncode. If a key matches, its ids are stored, open becomes "Y" and the
                // log is sent; the success toast, sound and vibration happen whether or not a key
                // matched.
                case 118:
                    mKeys.clear();
                    String sdkKey2 = mBleOper.getSdkKey();
                    YaoShi chaxunshebei2 = chaxunshebei(sdkKey2);

                    if (chaxunshebei2 != null) {
                        String door_eq_name2 = chaxunshebei2.getDoor_eq_name();
                        String deviceId2 = chaxunshebei2.getDeviceId();
                        door_eq_id = chaxunshebei2.getDoor_eq_id();
                        key_id = chaxunshebei2.getKey_id();
                        open = "Y";
                        chuanrizhi();
                        mTiTle.setText("已成功开启:" + door_eq_name2 + "(" + deviceId2 + ")");
                    }

                    Futil.showMessage(getApplicationContext(), "开门成功");
                    if (SharedPreUtils.getBoolean("canshengyin", true, LLKActivity.this)) {
                        playSound(1);
                    }
                    //震动
                    if (SharedPreUtils.getBoolean("canzhendong", true, LLKActivity.this)) {
                        vibrator.vibrate(300);
                    }
                    // With auto-open on, the keys are reloaded. Otherwise a key passed in from a
                    // scan launch is dropped, and the "auto open off" title appears after 3 s.
                    // mCanjia is then reset so that onResume may reload again.
                    if (SharedPreUtils.getBoolean("cankaimen", true, LLKActivity.this)) {
                        getData();
                    } else {
                        if (mCanjia) {
                            mYaoShis.clear();
                        }
                        mHandler.sendEmptyMessageDelayed(679, 3000);
                    }
                    mCanjia = false;
                    canqing = true;
                    break;
                // Failure path for every other forwarded BLE state, with that state in arg1. A
                // known device is logged with open "N". An empty or unmatched name leaves the
                // title asking the user to pick a key.
                case 119:
                    mKeys.clear();
                    if (SharedPreUtils.getBoolean("canzhendong", true, LLKActivity.this)) {
                        vibrator.vibrate(new long[]{0, 500, 200, 500}, -1);
                    }
                    int opendstate = msg.arg1;
                    String mSdkKey1 = mBleOper.getSdkKey();
                    if (!TextUtils.isEmpty(mSdkKey1) && !mSdkKey1.equals("未知设备")) {
                        YaoShi chaxunshebei3 = chaxunshebei(mSdkKey1);
                        if (chaxunshebei3 != null) {
                            String door_eq_name3 = chaxunshebei3.getDoor_eq_name();
                            String deviceId3 = chaxunshebei3.getDeviceId();
                            door_eq_id = chaxunshebei3.getDoor_eq_id();
                            key_id = chaxunshebei3.getKey_id();
                            open = "N";
                            chuanrizhi();
                            mTiTle.setText("开启失败:" + door_eq_name3 + "(" + deviceId3 + ")");
                        }
                    } else {
                        mTiTle.setText("未找到设备,点击重新选择钥匙");
                    }
                    if (SharedPreUtils.getBoolean("cankaimen", true, LLKActivity.this)) {
                        getData();
                    } else {
                        if (mCanjia) {
                            mYaoShis.clear();
                        }
                        mHandler.sendEmptyMessageDelayed(679, 3000);
                    }
                    mCanjia = false;
                    // Maps arg1 to a toast. Forwarded states 1, 9, 10 and 12 match no case here,
                    // so they show no toast.
                    switch (opendstate) {
                        case RS_OD_FAILD:
                            Futil.showMessage(getApplicationContext(), "开门密钥错误,请重新申请钥匙");
                            break;
                        case RS_OD_ERROR:
                            Futil.showMessage(getApplicationContext(), "与设备通信异常");
                            break;
                        case RS_CONN_ERROR:
                            Futil.showMessage(getApplicationContext(), "设备连接异常");
                            break;
                        case RS_CONN_NOFOUND:
                            Futil.showMessage(getApplicationContext(), "未找到设备");
                            break;
                        case 11:
                            Futil.showMessage(getApplicationContext(), "设备未响应");
                            break;
                        case 19:
                            Futil.showMessage(getApplicationContext(), "设备连接失败");
                            break;
                    }
                    break;
                // Key list reply, either from the server or replayed from cache by getData. On
                // state "1" both lists are cleared and the raw JSON is cached under the community
                // id. Each key_list entry becomes a YaoShi, kept in response order; for example,
                // two entries give a two-item mYaoShis. getString throws on any missing field,
                // which stops the loop and leaves the entries parsed so far. bluetooth_mac is
                // optional.
                case -167:
                    JSONObject obj2 = (JSONObject) msg.obj;
                    try {
                        String yidejieguo = obj2.getString("state");
                        if (yidejieguo.equals("1")) {
                            mKeys.clear();
                            mYaoShis.clear();
                            SharedPreUtils.putString(mCommunity_id, obj2.toString(), context);
                            JSONObject returndata2 = obj2.optJSONObject("return_data");
                            mOwner_qrc = returndata2.optString("owner_qrc");
                            JSONArray key_list_by_device = returndata2.getJSONArray("key_list");
                            for (int i = 0; i < key_list_by_device.length(); i++) {
                                JSONObject jsonObject = key_list_by_device.getJSONObject(i);
                                String key_id = jsonObject.getString("key_id");
                                String door_eq_id = jsonObject.getString("door_eq_id");
                                String door_eq_name = jsonObject.getString("door_eq_name");
                                String device_sncode = jsonObject.getString("device_sncode");
                                String deviceId = jsonObject.getString("deviceId");
                                String sdkKey = jsonObject.getString("sdkKey");
                                String is_WIFI = jsonObject.getString("is_WIFI");
                                String is_Bluetooth = jsonObject.getString("is_Bluetooth");
                                String is_QRC = jsonObject.getString("is_QRC");
                                String is_NFC = jsonObject.getString("is_NFC");
                                String sdkKey_time = jsonObject.getString("sdkKey_time");
                                String last_open_time = jsonObject.getString("last_open_time");
                                String door_type = jsonObject.getString("door_type");
                                String is_oneline = jsonObject.getString("is_oneline");
                                String is_used = jsonObject.getString("is_used");
                                String bluetooth_mac = jsonObject.optString("bluetooth_mac");
                                YaoShi yaoShi = new YaoShi();
                                yaoShi.setDevice_sncode(device_sncode);
                                yaoShi.setDeviceId(deviceId);
                                if (!TextUtils.isEmpty(bluetooth_mac)) {
                                    yaoShi.setBluetooth_mac(bluetooth_mac);
                                }
                                yaoShi.setDoor_eq_id(door_eq_id);
                                yaoShi.setDoor_eq_name(door_eq_name);
                                yaoShi.setDoor_type(door_type);
                                yaoShi.setIs_Bluetooth(is_Bluetooth);
                                yaoShi.setIs_NFC(is_NFC);
                                yaoShi.setIs_oneline(is_oneline);
                                yaoShi.setIs_QRC(is_QRC);
                                yaoShi.setIs_used(is_used);
                                yaoShi.setIs_WIFI(is_WIFI);
                                yaoShi.setKey_id(key_id);
                                yaoShi.setLast_open_time(last_open_time);
                                yaoShi.setSdkKey(sdkKey);
                                yaoShi.setSdkKey_time(sdkKey_time);
                                mYaoShis.add(yaoShi);
                            }
                            //发送消息，更新标题
                            mHandler.sendEmptyMessageDelayed(678, 1000);
                        }
                    } catch (JSONException e5) {
                        e5.printStackTrace();
                    }
                    break;
                case 679:
                    mTiTle.setText("自动开门已关闭,点击此处选择钥匙");
                    break;
                case 678:
                    mTiTle.setText("自动开门已开启,可自动识别开门");
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True when the activity was opened with the canjia extra. While set, onResume keeps the
     * passed key instead of reloading the list.
     */
    private boolean mCanjia = false;
    /**
     * Set false once the user picks a key (request 2, result 100), so onResume keeps that single
     * key. Set true again after a successful open or on opening settings.
     */
    private boolean canqing = true;

    /**
     * 掉用开门日志接口
     */
    private void chuanrizhi1(String token) {
        // Builds the open log from fields set by the last 118/119 handling (open, key_id,
        // door_eq_id) plus the current community and open type. The reply comes back to mHandler
        // as -169.
        HashMap<String, String> map = new HashMap<String, String>();
        Encrypt.setMap(map, "mlgj_api", "sde", "open_log_submit");
        map.put("subd[save_token]", token);
        map.put("user_id", SharedPreUtils.getString("user_id", this));

        map.put("session_key", SharedPreUtils.getString("session_rndid", this));
        map.put("subd[is_success]", open);
        map.put("subd[community_id]", mCommunity_id);
        map.put("subd[open_type]", mOpen_type);
        map.put("subd[link_type]", "BlUETOOTH");
        map.put("subd[key_id]", key_id);
        map.put("subd[door_eq_id]", door_eq_id);
        Log.d("kaimen", map.toString());
        Futil.xutils(Command.TextUrl, map, mHandler, -169);


    }

    /**
     * 根据钥匙列表生成密钥列表
     */
    private void chaungjianKeys() {
        // Produces one sdkKey per YaoShi in list order; duplicates are kept.
        mKeys.clear();
        for (int i = 0; i < mYaoShis.size(); i++) {
            YaoShi yaoShi = mYaoShis.get(i);
            String sdkKey = yaoShi.getSdkKey();
            mKeys.add(sdkKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_llk);
        context = LLKActivity.this;
        mDao = new CommunitDao(this);
        //初始化控件
        initView();
        //初始化传感器
        initSensor();
        //初始化点击事件
        initclick();
        //加载声音
        loadSound();
        //初始化蓝牙开锁服务
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mBleOper = new BleOper(LLKActivity.this);
        }
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            mBleOper.setmOpenCallBack(this);
        }
        // Created here so that onResume can register it with the sensor manager.
        mShakeListener = new ShakeListener();
        /**
         * 首页扫码，采用摇一摇接口，更改数据;
         */
        Intent intent1 = getIntent();
        boolean canjia = intent1.getBooleanExtra("canjia", false);
        mCanjia = canjia;
        // A scan launch passes a single YaoShi. It becomes the only key, and zhixingkaimen starts
        // an open at once, just as a shake would.
        if (canjia) {
            //获取当前设备
            YaoShi data = (YaoShi) intent1.getSerializableExtra("sdkKey");
            //更换当前
            mYaoShis.clear();
            mYaoShis.add(data);
            mKeys.clear();
            //开门
            zhixingkaimen();
            mTiTle.setText("扫码开门!");
        }

    }

    /**
     * 初始化传感器数据；
     */
    private void initSensor() {
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);//获得系统震动服务//震动
    }

    /**
     * 初始化点击事件
     */
    private void initclick() {
        mBack.setOnClickListener(this);
        mSao.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mKaiMen.setOnClickListener(this);
        mFangKeTongXing.setOnClickListener(this);
        mSaoMa.setOnClickListener(this);
        mShenQingYaoShi.setOnClickListener(this);
        mYaoShiLieBiao.setOnClickListener(this);
    }

    /**
     * 初始化控件；
     */
    private void initView() {
        // The key lists are created here, before any handler message or intent handling can use
        // them.
        mYaoShis = new ArrayList<>();
        mKeys = new ArrayList<>();
        mBack = (ImageView) findViewById(R.id.back);//返回按钮
        mYou = (ImageView) findViewById(R.id.you);//右动画
        mZou = (ImageView) findViewById(R.id.zou);//左动画
        mSetting = (ImageView) findViewById(R.id.setting);
        mQieXiaoQu = (TextView) findViewById(R.id.fragment1_title_textView);//切换小区
        mFangKeTongXing = (LinearLayout) findViewById(R.id.ll_fangketongxing);
        mKaiMen = (LinearLayout) findViewById(R.id.ll_kaimen);
        mShenQingYaoShi = (LinearLayout) findViewById(R.id.ll_shenqingyaoshi);
        mSao = (LinearLayout) findViewById(R.id.saoyisao);
        mSaoMa = (LinearLayout) findViewById(R.id.ll_erweima);
        mSetTing = (ImageView) findViewById(R.id.setting);
        mYaoShiLieBiao = (RelativeLayout) findViewById(R.id.rl_yaoshiliebiao);
        mName = (TextView) findViewById(R.id.cunmitName);
        mTiTle = (TextView) findViewById(R.id.tv_dangqianshebei);


        Cdao = new CommunitDao(context);
    }

    @Override
    protected void onResume() {
        // The shake listener is registered on every resume and unregistered in onPause, onStop and
        // onDestroy, so shakes count only while the screen is in front.
        super.onResume();
        //为加速度传感器注册监听器
        mSensorManager.registerListener(mShakeListener,
                mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);

        //小区名字
        String community_name = SpUtil.getString("community_name", "");
        // 社区id
        mCommunity_id = SpUtil.getString("community_id", "");

        mName.setText(community_name);



        // The key list is reloaded or cleared only when no user-chosen key (canqing false) and no
        // scan key (mCanjia) has to be kept.
        boolean kaimen = SharedPreUtils.getBoolean("cankaimen", true, LLKActivity.this);
        if (kaimen) {
            if (canqing && !mCanjia) {
                mYaoShis.clear();
                getData();
            }
        } else {
            if (canqing && !mCanjia) {
                mYaoShis.clear();
                mKeys.clear();
                mTiTle.setText("自动开门已关闭,点击此处选择钥匙");
            }
        }
    }

    private void loadSound() {
        // Allows two simultaneous streams on the system audio stream. The sounds load on a
        // background thread, so playSound stays silent for any key whose load has not yet been
        // recorded in the map. Key 0 maps to R.raw.kacha and key 1 to R.raw.chenggong.
        mSndPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 5);
        new Thread() {
            public void run() {
                int kacha = mSndPool.load(LLKActivity.this, R.raw.kacha, 1);
                int chenggong = mSndPool.load(LLKActivity.this, R.raw.chenggong, 1);
                synchronized (mSoundPoolMap) {
                    mSoundPoolMap.put(0, kacha);
                    mSoundPoolMap.put(1, chenggong);
                }
            }
        }.start();
    }

    /**
     * Looks up the pool id under the same lock the loader uses, then plays it once at half volume
     * on both channels, at normal rate with no looping.
     */
    private void playSound(int key) {
        Integer id;
        synchronized (mSoundPoolMap) {
            id = mSoundPoolMap.get(key);
        }
        if (id != null) {
            mSndPool.play(id, 0.5f, 0.5f, 0, 0, 1);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                case R.id.ll_erweima:
                    // Records SCAN as the open type, then replaces this screen with the visitor
                    // screen.
                    mOpen_type = "SCAN";

                    startActivity(new Intent(context, VisitorWalkActivity.class).putExtra("community", SpUtil.getString("community_name", "")));
                    finish();
                    break;
                // Keeps only keys whose is_QRC is non-empty and not "N"; List.remove(Object) drops
                // the first equal sdkKey each time. For example, keys A ("Y"), B ("N") and C
                // (empty) leave [A], and the popup is shown. The popup encodes mOwner_qrc rather
                // than a per-key code.
                case R.id.saoyisao:
                    //选择需要开门的钥匙
                    //创建keys；
                    chaungjianKeys();
                    if (mKeys.size() > 0) {
                        for (int i = 0; i < mYaoShis.size(); i++) {
                            YaoShi yaoShi = mYaoShis.get(i);
                            String is_QRC = yaoShi.getIs_QRC();
                            if (!TextUtils.isEmpty(is_QRC)) {
                                if (is_QRC.equals("N")) {
                                    String sdkKey = yaoShi.getSdkKey();
                                    mKeys.remove(sdkKey);
                                }
                            } else {
                                String sdkKey = yaoShi.getSdkKey();
                                mKeys.remove(sdkKey);
                            }
                        }
                        if (mKeys.size() > 0) {
                            //弹出二维码对话框

                            showPopupWindow();
                        } else {
                            Futil.showMessage(context, "当前设备不支持二维码开门,请使用摇一摇开门");
                        }
                    } else {

                        startActivityForResult(new Intent(context, YaoShiLieBiaoActivity.class), 2);

                    }
                    break;
                case R.id.ll_fangketongxing:
                    Intent intent = new Intent(context, VisitorWalkActivity.class);
                    intent.putExtra("from", "访客通行");
                    context.startActivity(intent);
                    break;
                case R.id.setting:
                    Intent intent1 = new Intent(this, ZhinengshebeiSettingActivity.class);
                    // Lets onResume reload the key list when the user comes back from settings.
                    canqing = true;
                    startActivity(intent1);
                    break;
                case R.id.ll_kaimen:
                    //开门记录
                    startActivity(new Intent(context, KaiMenJiLuActivity.class));
                    break;
                case R.id.ll_shenqingyaoshi:
                    //申请列表
                    startActivity(new Intent(context, ShenQingLieBiaoActivity.class));
                    break;
                case R.id.rl_yaoshiliebiao:
                    //钥匙列表
                    startActivityForResult(new Intent(this, YaoShiLieBiaoActivity.class), 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 更换钥匙扫描设备；
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2, result 100, means the user chose a key: it replaces mYaoShis, and mKeys is
        // rebuilt on the next shake. Request 1 is the Bluetooth enable prompt; OK retries opendoor
        // with the keys built at shake time.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2) {
            if (resultCode == 100) {
                canqing = false;
                //点击切换设备;
                //获取点击到的钥匙;
                Bundle bundle = data.getExtras();
                YaoShi data1 = (YaoShi) bundle.getSerializable("data");
                String door_eq_name = data1.getDoor_eq_name();
                String deviceId = data1.getDeviceId();

                //更换当前
                mYaoShis.clear();
                mYaoShis.add(data1);
                mKeys.clear();

                mTiTle.setText("当前钥匙:" + door_eq_name + "(" + deviceId + ")");

            }
        } else if (requestCode == 1) {
            switch (resultCode) {
                case RESULT_CANCELED:
                    mKailan = false;
                    android.widget.Toast.makeText(this, "请检查本地蓝牙是否正常开启!", Toast.LENGTH_SHORT).show();
                    break;
                case RESULT_OK:
                    mKailan = false;
                    mTiTle.setText("开门中...");
                    opendoor(mKeys);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Sets mOpen_type to "QR" and returns an empty string; keys is not read.
     */
    private String requestxing(List<String> keys) {

        mOpen_type = "QR";

        return "";
    }

    /**
     * 摇一摇开门
     */
    private void opendoor(List<String> keys) {
        Log.d("yaoyiyao", "开门执行了");
        // An open is started only when BleOper reports none in progress. Both the sdkKey strings
        // and the full YaoShi list are passed to it.
        if (!mBleOper.isOpenIng()) {
            mBleOper.openDoor(keys, mYaoShis);
            mTiTle.setText("开门中...");
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean granted = false;
        if (requestCode == REQUEST_PERMISSION_CAMERA_CODE) {
            // Only the first grant result of request code 1 is checked.
            granted = grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false;
            if (!granted) {
                Futil.showMessage(this, "未授权定位权限请使用二维码开门");
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mSensorManager.unregisterListener(mShakeListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mSensorManager.unregisterListener(mShakeListener);
    }

    @Override
    public void onOpenState(int state, String dataString) {
        switch (state) {
            /**
             * 开门成功
             **/
            case RS_OD_SUCCESS:
                Message message = new Message();
                message.what = 119;
                message.arg1 = state;
                mHandler.sendMessage(message);
                break;
            /**
             * 开门密钥错误
             **/
            case RS_OD_FAILD:
                Message message1 = new Message();
                message1.what = 119;
                message1.arg1 = state;
                mHandler.sendMessage(message1);
                break;
            /**
             * 与设备通信异常
             **/
            case RS_OD_ERROR:
                Message message2 = new Message();
                message2.what = 119;
                message2.arg1 = state;
                mHandler.sendMessage(message2);
                break;
            case 19:
                Message message5 = new Message();
                message5.what = 119;
                message5.arg1 = state;
                mHandler.sendMessage(message5);
                break;
            case 11:
                Message message9 = new Message();
                message9.what = 119;
                message9.arg1 = state;
                mHandler.sendMessage(message9);
                break;
            case 10:
                Message message10 = new Message();
                message10.what = 119;
                message10.arg1 = state;
                mHandler.sendMessage(message10);
                break;
            case 9:
                Message message11 = new Message();
                message11.what = 119;
                message11.arg1 = state;
                mHandler.sendMessage(message11);
                break;
            case 8:
                mHandler.sendEmptyMessage(118);
                break;

            case 12:
                Message message7 = new Message();
                message7.what = 119;
                message7.arg1 = state;
                mHandler.sendMessage(message7);
                break;
        }
    }


    /**
     * 执行开门操作；
     */
    private void zhixingkaimen() {
        // Example: a shake at t = 0 posts SHAKE_START and SHAKE_END at about 1200 ms. Once START
        // has been handled, isShake blocks further shakes until END. The open type is recorded as
        // SHAKE even for scan launches.
        if (!isShake) {
            mOpen_type = "SHAKE";
            mHandler.sendEmptyMessage(SHAKE_START);
            mHandler.sendEmptyMessageDelayed(SHAKE_END, 1200);
        }

    }

    /**
     * 加速度传感器;
     */
    public class ShakeListener implements SensorEventListener {
        @Override
        public void onSensorChanged(SensorEvent event) {
            int sensorType = event.sensor.getType();//Sensor.TYPE_ACCELEROMETER 线性加速度传感器与重力感应器
            float[] values = event.values;
            float x = values[0];
            float y = values[1];
            float z = values[2];
            if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                if (Math.abs(x) >= 10 || Math.abs(y) >= 10) {
                    zhixingkaimen();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }

    /**
     * Each image gets two 700 ms translations by 30 % of its own width; the second starts at a 700
     * ms offset, so each set runs about 1400 ms. mZou moves left first and mYou moves right first.
     * The click sound is tied to the start of leftTran1.
     */
    public void startAnim() {
        AnimationSet leftAnima = new AnimationSet(true);
        TranslateAnimation leftTran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);

        leftTran.setDuration(DURATION_TIME);
        TranslateAnimation rightTran = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0.3f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        rightTran.setDuration(DURATION_TIME);
        rightTran.setStartOffset(DURATION_TIME);
        leftAnima.addAnimation(leftTran);
        leftAnima.addAnimation(rightTran);
        mZou.startAnimation(leftAnima);

        AnimationSet rightAnima = new AnimationSet(true);
        TranslateAnimation leftTran1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, +0.3f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        leftTran1.setDuration(DURATION_TIME);
        TranslateAnimation rightTran1 = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -0.3f,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        rightTran1.setDuration(DURATION_TIME);
        rightTran1.setStartOffset(DURATION_TIME);
        rightAnima.addAnimation(leftTran1);
        rightAnima.addAnimation(rightTran1);


        mYou.startAnimation(rightAnima);
        leftTran1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                Log.d("yaoyiyao", "动画开始执行了");
                //播放咔嚓声；
                if (SharedPreUtils.getBoolean("canshengyin", true, LLKActivity.this)) {
                    playSound(0);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.d("yaoyiyao", "动画结束执行了");
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Frees the sound pool's resources, which the system does not release when the activity is
        // destroyed.
        super.onDestroy();
        mSensorManager.unregisterListener(mShakeListener);
        mSndPool.release();
    }



    /**
     * 展示二维码弹框
     */
    private void showPopupWindow() {
        //一个自定义的弹窗,作为PopupWindow的ContentView
        View contentView = LayoutInflater.from(this).inflate(R.layout.erweimaitem, null);
        //设置弹窗内可点击
        //设置 PopupWindow 的 View
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // The QR bitmap is drawn into the popup before it is shown; shengcheng leaves the image
        // empty when mOwner_qrc is null.
        ImageView img = (ImageView) contentView.findViewById(R.id.img_erweima);  //这是Pop_Window 上边布局的 图片
        shengcheng(img);
        popupWindow.setTouchable(true);
        //设置焦点
        popupWindow.setFocusable(true);
        //设置 PopupWindow 的背景
        //这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Dims the activity window to half opacity; the dismiss listener below restores it to 1.
        backgroundAlpha(0.5f);
        //设置 PopupWindow 退出动画
        popupWindow.setAnimationStyle(R.style.PopupAnimation);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                Log.i("mengdd", "onTouch : ");
                return false;
            }
        });
        //显示PopupWindow
        popupWindow.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);
            }
        });

    }

    /**
     * Encodes the trimmed mOwner_qrc as a 200-pixel QR code with the app launcher icon as its
     * logo. Nothing is set when the code is null or encoding returns null.
     */
    private void shengcheng(ImageView img) {
        Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(),
                R.drawable.ic_launcher);
        if (mOwner_qrc == null) {
            return;
        }
        Bitmap enCodeStringWithLogo = EncodingHandler.enCodeStringWithLogo(mOwner_qrc.trim(), LLKActivity.this, bitmap, 200);
        if (enCodeStringWithLogo != null) {

            img.setImageBitmap(enCodeStringWithLogo);
        }
    }


    public void backgroundAlpha(float bgAlpha) {
        // Changes the alpha of the whole activity window, which is how the background behind the
        // popup is dimmed.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    /**
     * 请求密钥列表
     */
    public void getData() {

        // Online, this requests up to 50 keys for the stored community, with the reply arriving as
        // -167. Offline, the cached JSON for mCommunity_id is replayed through the same -167 path.
        // Text that fails to parse is caught, and then no message is sent.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.setMap(map, "mlgj_api", "sde", "get_my_sdkeys");
            map.put("subd[save_token]", "save_token");
            map.put("user_id", SharedPreUtils.getString("user_id", this));
            map.put("session_key", SharedPreUtils.getString("session_rndid", this));
            map.put("community_id", SpUtil.getString("community_id", ""));

            map.put("per_pager_nums", "50");
            map.toString();
            Futil.xutils(Command.TextUrl, map, mHandler, -167);
        } else {
            mTiTle.setText("未连接网络");
            if (!TextUtils.isEmpty(mCommunity_id)) {

                String string = SharedPreUtils.getString(mCommunity_id, context);
                Message obtain = mHandler.obtainMessage();
                obtain.what = -167;
                JSONObject json = null;
                try {
                    json = new JSONObject(string);
                    obtain.obj = json;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (json != null) {
                    mHandler.sendMessage(obtain);

                }

            } else {
                ToastUtil.show("请检查网络设置!");
            }

        }

    }

    /**
     * 传递开门日志
     */
    private void chuanrizhi() {
        // Logging needs a save token first, and the token reply (-10000) leads to chuanrizhi1.
        // With no network connection, no log is sent.
        if (Futil.isNetworkConnected()) {
            String saveString = Encrypt.getSaveString();
            Encrypt.GetSaveToken(saveString, mHandler, -10000);
        }

    }

    /**
     * 根据sncode,获取当前设备
     */
    private YaoShi chaxunshebei(String sncode) {
        // Compares the reported key against device_sncode across the whole list. The last match
        // wins when there are duplicates, and null is returned when nothing matches.
        YaoShi yaoShi = null;
        for (int i = 0; i < mYaoShis.size(); i++) {
            YaoShi yaoShi1 = mYaoShis.get(i);
            if (yaoShi1.getDevice_sncode().equals(sncode)) {
                yaoShi = yaoShi1;
            }
        }
        return yaoShi;
    }
}
