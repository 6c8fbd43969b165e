/*
 * Runs one inspection task screen: an overall normal/abnormal choice, a list of check items that
 * each need Y or N, a remarks field and a grid of site photos. onCreate reads task_cid, task_id
 * and state from the Intent. State "Y" makes the screen read-only and loads the stored result
 * through xUtils(true) and chageDateY; any other state loads the check items through xUtils(false)
 * and chageDateN. Submitting runs from the tijiao click through the permission check to qiaodao,
 * which starts the shared location client; a usable fix calls tijiaoNext, which validates, uploads
 * the form and photos, and hands the reply to chageDate. mTypes, mTackDeviceBeans, mIs_normal and
 * mBdLocation are shared by these steps, and mMyDialog is shown around each request and dismissed
 * when it finishes.
 */
package com.solsano.cpprhgj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.EncryptO;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.XCAdapter;
import com.solsano.cpprhgj.adapter.XCConAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.httptools.AppcationHome;
import com.solsano.cpprhgj.image.BigImg2;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.cpprhgj.view.MyGridView;
import com.solsano.xunjian.bean.TackDeviceBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.TImage;
import org.devio.takephoto.model.TResult;
import org.devio.takephoto.model.TakePhotoOptions;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 巡检主页面
 */

public class PatrolActivity extends BaseActivity2 {


    /**
     * Public so setheader and the base class helpers can fill the title bar inside it.
     */
    public RelativeLayout header;
    private XCAdapter mAdapter;
    /**
     * Photo paths behind the grid: local file paths added by takeSuccess, or the "images" strings
     * the server returns for a finished task. The adapter puts an add cell at index size(), one
     * past the last photo.
     */
    private ArrayList<String> mTypes = new ArrayList<>();
    private TextView mTextY;
    private TextView mTextZ;
    private ImageView mImgY;
    private ImageView mImgZ;
    /**
     * Overall result code: "A" means not chosen yet, "Y" and "N" are the two choices; initNormal
     * draws it and tijiaoNext only submits Y or N.
     */
    private String mIs_normal;
    private EditText mEdText;
    private MyDialog mMyDialog;
    private TextView mDeviceName;
    private String mTask_cid;
    private View mTiJiao;
    private String mTask_name;
    private String TAG = "XC";
    private String mTask_id;
    private LocationManager mLocManager;
    private XCConAdapter mXcConAdapter;
    private RecyclerView mConListView;
    /**
     * The same list instance is handed to XCConAdapter, so it is always cleared and refilled in
     * place rather than replaced.
     */
    private List<TackDeviceBean> mTackDeviceBeans;
    /**
     * Set by the location callback in qiaodao just before tijiaoNext reads it.
     */
    private BDLocation mBdLocation;
    /**
     * Compared with equals in onCreate, so the launching Intent has to carry "state"; "Y" selects
     * the read-only finished mode.
     */
    private String mState;


    /**
     * 改变巡检内容内容的
     *
     * @param string
     */

    private synchronized void chageDateN(String string) {
        // Handles the unit_content reply; a body that is not JSON is shown as a toast exactly as
        // received.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
        } catch (JSONException e) {
            ToastUtil.show(string);
        }
        if (jsonObject != null) {
            String state = jsonObject.optString("state");
            String return_data = jsonObject.optString("return_data");
            if (state.equals("1")) {
                // With state "1", return_data is the check-item list; any other state means
                // return_data holds a message to show.
                List<TackDeviceBean> tackDeviceBeans = TackDeviceBean.arrayTackDeviceBeanFromData(return_data);
                // Clearing and refilling keeps the adapter's reference valid before it is told to
                // redraw.
                mTackDeviceBeans.clear();
                mTackDeviceBeans.addAll(tackDeviceBeans);
                mXcConAdapter.notifyDataSetChanged();
            } else {
                ToastUtil.show(return_data);
            }
        }
    }


    /**
     * 这边是上传定位成功的结果
     */
    private synchronized void chageDate(String string) {
        // Handles the do_task submission reply: state "1" shows the server text and closes the
        // screen, and any other state only shows it, so the user can fix the input and submit
        // again.
        Log.d(TAG, "chageDate: =" + string);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
        } catch (JSONException e) {
            ToastUtil.show(string);
        }
        if (jsonObject != null) {
            String state = jsonObject.optString("state");
            String return_data = jsonObject.optString("return_data");
            if (state.equals("1")) {
                ToastUtil.show(return_data);
                finish();
            } else {
                ToastUtil.show(return_data);
            }
        }
    }

    /**
     * 改变数据的
     *
     * @param string
     */
    private synchronized void chageDateY(String string) {
        // Handles the taskc_info reply for a finished task; here return_data is an object, so it
        // is read again with optJSONObject, and its string form is only used as the error message.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(string);
        } catch (JSONException e) {
            ToastUtil.show(string);
        }
        if (jsonObject != null) {
            String state = jsonObject.optString("state");
            String return_data = jsonObject.optString("return_data");
            if (state.equals("1")) {
                JSONObject return_data1 = jsonObject.optJSONObject("return_data");
                String is_normal = return_data1.optString("is_normal");
                // Turns the stored text label into the local code: "正常" becomes Y, "异常" becomes N,
                // and any other text becomes A, which initNormal shows with neither choice
                // selected.
                if (is_normal.equals("正常")) {
                    mIs_normal = "Y";
                } else if (is_normal.equals("异常")) {
                    mIs_normal = "N";
                } else {
                    mIs_normal = "A";
                }
                initNormal();
                String rlt_str = return_data1.optString("rlt_str");
                // rlt_str holds the saved check items in the same data format that chageDateN
                // parses.
                List<TackDeviceBean> tackDeviceBeans = TackDeviceBean.arrayTackDeviceBeanFromData(rlt_str);
                mTackDeviceBeans.clear();
                mTackDeviceBeans.addAll(tackDeviceBeans);
                mXcConAdapter.notifyDataSetChanged();
                // Stored photos replace whatever the grid held; each ivv_json entry adds its
                // "images" string.
                mTypes.clear();
                JSONArray ivv_json = return_data1.optJSONArray("ivv_json");
                for (int i = 0; i < ivv_json.length(); i++) {
                    JSONObject jsonObject1 = ivv_json.optJSONObject(i);
                    String images = jsonObject1.optString("images");
                    mTypes.add(images);
                }
                mAdapter.notifyDataSetChanged();
                String remarks = return_data1.optString("remarks");
                mEdText.setText(remarks);
                String iplan_device_name = return_data1.optString("iplan_device_name");
                mDeviceName.setText(iplan_device_name);//设备的名字
            } else {
                ToastUtil.show(return_data);
            }
        }
    }

    /**
     * 请求巡检内容或巡检详情
     *
     * @param tijiao
     */
    private void xUtils(final boolean tijiao) {
        // Builds the form for either request: community_id from preferences, task_cid, and the
        // function name picked by tijiao. The callback sends the reply to chageDateY for
        // taskc_info or to chageDateN for unit_content.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            String community_id = SpUtil.getString("community_id", "");
            map.put("community_id", community_id);
            map.put("task_cid", mTask_cid);
            String function;
            if (tijiao) {
                function = "taskc_info";
            } else {
                function = "unit_content";
            }
            // Encrypt.AddMap receives the map with the api name, module, chosen function and the
            // stored user_id and session_rndid.
            Encrypt.AddMap(map, "mlgj_api", "inspection", function, SpUtil.getString("user_id", null), SpUtil.getString("session_rndid", null));
            map.toString();
            Futil.xutilsXC(map, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String string) {
                    if (tijiao) {
                        chageDateY(string);
                    } else {
                        chageDateN(string);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtil.show(throwable.getMessage() + "");
                }

                @Override
                public void onCancelled(Callback.CancelledException e) {
                }

                @Override
                public void onFinished() {
                    // onFinished runs after both success and error, so the loading dialog is
                    // closed on either path.
                    mMyDialog.dismiss();
                }
            });
            mMyDialog.show();
        } else {
            // With no network nothing is sent and the dialog is never shown.
            ToastUtil.show("请检查网络连接");
        }
    }

    /**
     * Returns null when external storage is not mounted; otherwise a new file name under the image
     * directory.
     */
    public File getTempMediaFile() {
        File file = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String name = getTempMediaFileName();
            file = new File(name);
        }
        return file;
    }

    private TakePhoto mTakePhoto;
    private TakePhotoOptions mOptions;
    private CompressConfig mConfig;

    private File getTempCameraFile() {
        return getTempMediaFile();
    }

    /**
     * Joins Command.IMAGE_DIR directly with "image", the current time in milliseconds and ".jpg",
     * adding no separator, so each capture gets a distinct name.
     */
    public String getTempMediaFileName() {
        return getParentPath() + "image" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Creates the image directory as a side effect on every call, so the capture target's folder
     * exists before the camera writes.
     */
    private String getParentPath() {
        String rootPath = Command.IMAGE_DIR;
        mkdirs(rootPath);
        return rootPath;
    }

    /**
     * Returns true only when this call created the directory; an existing directory and a failed
     * creation both give false, and the callers here ignore the result.
     */
    public boolean mkdirs(String path) {
        File f = new File(path);
        if (!f.exists()) {
            return f.mkdirs();

        }
        return false;

    }

    /**
     * Shown when locating fails and the GPS provider is off; confirming opens the system location
     * settings with request code 0, and cancelling only closes the dialog.
     */
    public void openGPS(Context mContext) {
        android.support.v7.app.AlertDialog.Builder dialog = new android.support.v7.app.AlertDialog.Builder(this);
        dialog.setMessage("请打开GPS,完成签到");
        dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 转到手机设置界面，用户设置GPS
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 0); // 设置完成后返回到原来的界面
            }
        });
        dialog.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                arg0.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Views are looked up and the Intent is read before the adapters are built, since both
     * adapters take the finished flag from mState and xUtils needs mTask_cid.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_main);
        mTakePhoto = getTakePhoto();
        TakePhotoOptions.Builder builder = new TakePhotoOptions.Builder();
        // Image correction is enabled for every pick, from the camera and from the gallery.
        builder.setCorrectImage(true);
        mOptions = builder.create();
        CompressConfig.Builder configBuilder = new CompressConfig.Builder();
        // Compression limits are 307200 bytes (300 × 1024) and a maximum side of 1000 pixels;
        // enableReserveRaw(false) does not keep the raw file.
        mConfig = configBuilder.setMaxSize(307200).setMaxPixel(1000).enableReserveRaw(false).create();
        mTextY = (TextView) findViewById(R.id.text_y);
        mEdText = (EditText) findViewById(R.id.ed_text);
        mTiJiao = findViewById(R.id.tijiao);
        mTextZ = (TextView) findViewById(R.id.text_z);
        mImgY = (ImageView) findViewById(R.id.img_y);
        mImgZ = (ImageView) findViewById(R.id.img_z);
        mDeviceName = (TextView) findViewById(R.id.device_name);

        mMyDialog = DialogUtils.GetDialog(context);
        mMyDialog.setCanceledOnTouchOutside(false);
        header = (RelativeLayout) findViewById(R.id.patrol_main_header);
        setheader();
        Intent intent = getIntent();
        mTask_cid = intent.getStringExtra("task_cid");
        mTask_id = intent.getStringExtra("task_id");
        mState = intent.getStringExtra("state");
        // Starts unselected; in finished mode chageDateY overwrites it once the reply arrives.
        mIs_normal = "A";


        final MyGridView noScrollGridView = (MyGridView) findViewById(R.id.noScrollgridview);
        mConListView = (RecyclerView) findViewById(R.id.con_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setAutoMeasureEnabled(true);
        mConListView.setLayoutManager(linearLayoutManager);
        mTackDeviceBeans = new ArrayList<>();
        mXcConAdapter = new XCConAdapter(context, mTackDeviceBeans, mState.equals("Y"));
        // Records the choice a row reports; the size check skips a position that is no longer in
        // the list.
        mXcConAdapter.setClick(new XCConAdapter.Click() {
            @Override
            public void onClick(int position, String s) {
                if (mTackDeviceBeans.size() > position) {
                    TackDeviceBean tackDeviceBean = mTackDeviceBeans.get(position);
                    tackDeviceBean.setIs_normal(s);
                    mTackDeviceBeans.set(position, tackDeviceBean);
                    mXcConAdapter.notifyDataSetChanged();
                }

            }
        });
        mConListView.setAdapter(mXcConAdapter);

        mAdapter = new XCAdapter(context, mTypes, mState.equals("Y"));

        mAdapter.setClick(new XCAdapter.Click() {
            @Override
            public void onClick(final int i) {
                // The index equal to mTypes.size() is the add cell: with two photos, positions 0
                // and 1 open the viewer and position 2 opens the picker sheet.
                if (i == mTypes.size()) {
                    // A full-width sheet pinned to the bottom offers camera, gallery and cancel.
                    final Dialog dialog = new Dialog(context, R.style.pn_dialog);
                    dialog.setContentView(R.layout.dialog_no);
                    dialog.setCanceledOnTouchOutside(true);
                    dialog.setCancelable(true);
                    Window window = dialog.getWindow();
                    WindowManager.LayoutParams params1 = window.getAttributes();
                    params1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    window.setAttributes(params1);
                    window.setGravity(Gravity.BOTTOM);
                    TextView tv = (TextView) dialog.findViewById(R.id.tv_nei_bottem1);
                    tv.setText("拍照");
                    dialog.findViewById(R.id.tv_nei_bottem1)//现场拍摄
                            .setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Options and compression are set again before each pick; the
                                    // chosen image comes back through takeSuccess.
                                    mTakePhoto.setTakePhotoOptions(mOptions);
                                    mTakePhoto.onEnableCompress(mConfig, true);
                                    // Each capture writes to a newly named file from
                                    // getTempCameraFile.
                                    File file = getTempCameraFile();
                                    Uri imageUri = Uri.fromFile(file);
                                    mTakePhoto.onPickFromCapture(imageUri);
                                    dialog.dismiss();
                                }
                            });
                    tv = (TextView) dialog.findViewById(R.id.tv_nei_bottem2);//从文件导入
                    tv.setText("从手机相册选择");
                    dialog.findViewById(R.id.tv_nei_bottem2).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mTakePhoto.setTakePhotoOptions(mOptions);
                                    mTakePhoto.onEnableCompress(mConfig, true);
                                    mTakePhoto.onPickFromGallery();
                                    dialog.dismiss();
                                }
                            });
                    dialog.findViewById(R.id.tv_nei_bottem3).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                } else {
                    // Tapping a photo opens BigImg2 at that index with the whole path list.
                    Intent intent1 = new Intent(context, BigImg2.class);
                    intent1.putExtra("select", i);
                    intent1.putStringArrayListExtra("list", mTypes);
                    startActivity(intent1);
                }
            }

            @Override
            public void longClick(final int position) {
                if (position == mTypes.size()) {//是那个加号的话，不会走长按事件
                    return;
                }
                // Long-pressing a photo asks for confirmation, then removes that position from
                // mTypes and redraws the grid.
                if (mTypes.size() > 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(PatrolActivity.this.context);
                    builder.setMessage("亲，你确定要删除这个吗？");
                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            mTypes.remove(position);
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                }
            }
        });
        noScrollGridView.setAdapter(mAdapter);


        // In finished mode the remarks are locked, the submit button is hidden and the two result
        // buttons get no listeners, so the loaded result cannot be changed.
        if (mState.equals("Y")) {//完成任务.就不准修改或者填写，
            mEdText.setEnabled(false);
            xUtils(true);//请求巡检详情
            mTiJiao.setVisibility(View.INVISIBLE);
        } else {
            mTiJiao.setVisibility(View.VISIBLE);
            // Pending mode loads the check items and shows task_name from the Intent until a
            // device name is set.
            xUtils(false);
            mTask_name = intent.getStringExtra("task_name");
            mDeviceName.setText(mTask_name);
            // mImgZ selects "Y" and mImgY selects "N"; initNormal redraws both after each tap.
            mImgZ.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIs_normal = "Y";
                    initNormal();
                }
            });
            mImgY.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mIs_normal = "N";
                    initNormal();
                }
            });

        }


        mTiJiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From API 23 on, ACCESS_FINE_LOCATION must be granted at runtime; without it this
                // click only asks for it with request code 100 and does not start locating.
                if (Build.VERSION.SDK_INT >= 23) {
                    boolean isHasPermission = ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
                    if (isHasPermission) {
                        qiaodao();
                    } else {
                        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                    }
                } else {
                    qiaodao();
                }
            }
        });

        // Draws the result buttons for the starting value "A".
        initNormal();
    }

    /**
     * Registers a listener on the app-wide location holder, then starts its client; the loading
     * dialog stays up until a reply handled below arrives.
     */
    private void qiaodao() {
        mMyDialog.setDText("正在获取定位");
        mMyDialog.show();
        AppcationUtils.getInstance().getAppcationHome().setMyLocationListener(new AppcationHome.setLocation() {
            @Override
            public boolean locationListent(BDLocation bdLocation) {
                int locType = bdLocation.getLocType();
                switch (locType) {
                    // A GPS, network or offline fix is stored and submitted at once; tijiaoNext
                    // closes the dialog itself, and the client is stopped afterwards.
                    case BDLocation.TypeGpsLocation:
                    case BDLocation.TypeNetWorkLocation:
                    case BDLocation.TypeOffLineLocation:
                        mBdLocation = bdLocation;
                        tijiaoNext();
                        AppcationUtils.getInstance().getAppcationHome().client.stop();//关闭获取定位的
                        break;
                    // For location types 62 and 167 the client is stopped and the dialog closed;
                    // the user is sent to settings only when the GPS provider is off, and
                    // otherwise nothing more is shown.
                    case 62:
                    case 167:
                        AppcationUtils.getInstance().getAppcationHome().client.stop();
                        mMyDialog.dismiss();
                        if (mLocManager == null) {
                            mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        }
                        // 判断GPS模块是否开启，如果没有则开启
                        if (!mLocManager
                                .isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            openGPS(context);
                        }
                }
                return false;
            }
        });
        AppcationUtils.getInstance().getAppcationHome().client.start();
    }

    /**
     * Validation runs in a fixed order and the first failed check shows its toast and returns
     * without sending anything.
     */
    private void tijiaoNext() {
        mMyDialog.dismiss();

        if (!Futil.isNetworkConnected()) {
            ToastUtil.show("请检查网络");
            return;
        }
        if (mBdLocation == null) {
            ToastUtil.show("获取位置失败");
            return;
        }
        // Any longitude at or below zero is treated as a failed fix.
        if (mBdLocation.getLongitude() <= 0) {
            ToastUtil.show("获取位置失败");
            return;
        }
        if (!mIs_normal.equals("Y") && !mIs_normal.equals("N")) {
            ToastUtil.show("请选择巡查结果");
            return;
        }
        // Every check item must be Y or N; an empty item list passes this step.
        for (int i = 0; i < mTackDeviceBeans.size(); i++) {
            TackDeviceBean tackDeviceBean = mTackDeviceBeans.get(i);
            if (!tackDeviceBean.getIs_normal().equals("Y") && !tackDeviceBean.getIs_normal().equals("N")) {
                ToastUtil.show("请选择检查内容");
                return;
            }
        }

        if (TextUtils.isEmpty(mEdText.getText().toString().trim())) {
            ToastUtil.show("请填写设备情况说明/存在问题");
            return;
        }
        // At least one photo is required.
        if (mTypes.size() <= 0) {
            ToastUtil.show("请添加现场照片");
            return;
        }
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("community_id", SpUtil.getString("community_id", ""));
        map.put("task_cid", mTask_cid);
        map.put("task_id", mTask_id);
        //Y表示正常，N表示异常
        map.put("is_normal", mIs_normal);
        // rlt_str joins each item as ipuc_id|is_normal with "@" between items and none at the end;
        // items 11 as Y and 12 as N give "11|Y@12|N".
        String s = "";
        for (int i = 0; i < mTackDeviceBeans.size(); i++) {
            TackDeviceBean tackDeviceBean = mTackDeviceBeans.get(i);
            s = s + tackDeviceBean.getIpuc_id() + "|" + tackDeviceBean.getIs_normal();
            if (i != mTackDeviceBeans.size() - 1) {
                s = s + "@";
            }
        }
        map.put("rlt_str", s);
        map.put("remarks", mEdText.getText().toString().trim());
        // Coordinates are sent as strings built by concatenation.
        map.put("lon", mBdLocation.getLongitude() + "");
        map.put("lat", mBdLocation.getLatitude() + "");
        //检查图片
        for (int i = 0; i < mTypes.size(); i++) {
            String ImagePath = mTypes.get(i);
            map.put(String.format("images[%d]", i), new File(ImagePath));
        }


        // EncryptO is the variant for a map of Object values; this map is then sent by xutilsXCO.
        EncryptO.AddMap(map, "mlgj_api", "inspection", "do_task", SpUtil.getString("user_id", null), SpUtil.getString("session_rndid", null));

        // 只记录参数名，不记录会话等参数值
        String s1 = map.keySet().toString();
        Log.d(TAG, "tijiaoNext: 请求内容=" + s1);
        Futil.xutilsXCO(map, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String string) {
                chageDate(string);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                ToastUtil.show(throwable.getMessage() + "");
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                mMyDialog.dismiss();
            }
        });
        // The dialog text changes only after the request has been queued; onFinished closes it.
        mMyDialog.setDText("正在请求服务器");
        mMyDialog.show();


    }

    /**
     * 选择是否异常
     */
    private void initNormal() {
        // Any value other than "A" or "Y" is drawn as the abnormal choice: "A" leaves both
        // unselected, "Y" marks mImgZ green, and the last case marks mImgY red.
        if (mIs_normal.equals("A")) {
            mImgZ.setImageDrawable(getResources().getDrawable(R.drawable.img_z_n));
            mTextZ.setTextColor(getResources().getColor(R.color.black_xian));
            mImgY.setImageDrawable(getResources().getDrawable(R.drawable.img_y));
            mTextY.setTextColor(getResources().getColor(R.color.black_xian));
        } else if (mIs_normal.equals("Y")) {
            mImgZ.setImageDrawable(getResources().getDrawable(R.drawable.img_z));
            mTextZ.setTextColor(getResources().getColor(R.color.xcgreen));
            mImgY.setImageDrawable(getResources().getDrawable(R.drawable.img_y));
            mTextY.setTextColor(getResources().getColor(R.color.black_xian));
        } else {
            mImgZ.setImageDrawable(getResources().getDrawable(R.drawable.img_z_n));
            mTextZ.setTextColor(getResources().getColor(R.color.black_xian));
            mImgY.setImageDrawable(getResources().getDrawable(R.drawable.img_y_y));
            mTextY.setTextColor(getResources().getColor(R.color.xcred));
        }
    }

    /**
     * Sets the title bar text and a back arrow that closes the screen.
     */
    public void setheader() {
        setMiddleTextview(header, "巡检详情");
        setLeftImageView1(header, R.drawable.left,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                }, true);
    }

    @Override
    public void takeSuccess(TResult result) {
        // Prefers the compressed file path when the library compressed the image, otherwise the
        // original path, and appends it to the photo grid before calling the base handler.
        TImage image = result.getImage();
        String path;
        // 如果已压缩,则返回压缩后的地址.
        if (image.isCompressed()) {
            path = image.getCompressPath();
        } else {// 否则,返回原图地址.
            path = image.getOriginalPath();
        }
        mTypes.add(path);
        mAdapter.notifyDataSetChanged();
        super.takeSuccess(result);
    }

    @Override
    protected void onDestroy() {
        // Detaches this screen's listener from the shared location holder and stops its client,
        // since qiaodao registered on an object that outlives the activity.
        AppcationUtils.getInstance().getAppcationHome().setMyLocationListener(null);
        AppcationUtils.getInstance().getAppcationHome().client.stop();
        super.onDestroy();
    }


}
