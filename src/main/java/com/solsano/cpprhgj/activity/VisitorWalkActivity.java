/*
 * Scans QR codes from the camera or from a gallery image, then routes each decoded text by its
 * content. A live scan reaches initRes through onScanQRCodeSuccess. A gallery image is first
 * cropped into a temp file and decoded in sendImage. initRes can hand the text back to the caller,
 * open another screen or a browser, or start a server lookup. Each lookup first asks for a save
 * token (-10000); the shared flag then picks the auto_qrc lookup (-35) or the visitor release
 * (-36). Every reply, and the repair worker list (-28), arrives in xHandler, which reads the
 * shared fields qr_type, visitor and flag.
 */
package com.solsano.cpprhgj.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.qrcode.core.QRCodeView;
import cn.bingoogolapple.qrcode.zxing.QRCodeDecoder;
import cn.bingoogolapple.qrcode.zxing.ZXingView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.ACache;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.FileUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.lajitong.LaJiTongActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.Acceptance;
import com.solsano.cpprhgj.entity.AutoQrcBean;
import com.solsano.cpprhgj.entity.RepairdMasterBean;
import com.solsano.cpprhgj.entity.Work;
import com.solsano.cpprhgj.lingling.activity.JiHuoActivity;
import com.solsano.cpprhgj.lingling.activity.LLKActivity;
import com.solsano.cpprhgj.lingling.bean.YaoShi;
import com.solsano.cpprhgj.tools.BitmapHelper;
import com.solsano.cpprhgj.view.MyDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the scanner's delegate and as the click listener for the manual-code button, the
 * flashlight icon and the visitor dialog's close icon.
 */
public class VisitorWalkActivity extends BaseActivity2 implements QRCodeView.Delegate, View.OnClickListener {
    /**
     * Title bar layout that the inherited set*TextView/ImageView helpers fill with the title, back
     * arrow and gallery link.
     */
    RelativeLayout header;
    /**
     * Opens the manual pass-code dialog. setheader and the community branch of onCreate decide
     * whether it is visible.
     */
    Button tvbtn;
    /**
     * Visitor detail dialog, built once in initDialog. It is reused and refilled by every
     * successful visitor reply.
     */
    private Dialog mDialog;
    /**
     * The qr_code value parsed from a scanned URL. It is sent only when flag is 1.
     */
    private String qr_code;
    /**
     * Set from a scanned URL, or to "V" by manual entry. handleMessage reads it when the -35 reply
     * arrives, not when the request is sent.
     */
    private String qr_type;
    /**
     * Visitor id taken from the last displayed reply. visitorReleaseXutils sends it.
     */
    private String visitor;
    /**
     * 1 means a scanned code, 2 a typed code and 3 a release. The -10000 branch reads it to choose
     * the next request.
     */
    private int flag;
    /**
     * Camera preview and decoder. Lifecycle methods start and stop its camera and recognition.
     */
    private ZXingView mQRCodeView;
    /* 权限申请返回 */
    private static final int RC_CAMERA_PERM = 123;
    /**
     * Created lazily by getTempCameraFile under the same directory as crop files.
     */
    private File mTempCameraFile;
    /**
     * Directory name created under external storage for temporary images.
     */
    private static final String ROOT_NAME = "UPLOAD_CACHE";
    /* 请求识别码 */
    private static final int CROP_REQUEST_CODE = 4;
    private TextView tvName;
    private TextView tvPassCode;
    private TextView tvCommunityName;
    private TextView tvRoomAddress;
    private TextView tvInvitePeople;
    private TextView tvPhone;
    private TextView tvUseTimes;
    private TextView tvExDate;
    private TextView tvPostTime;
    private Button button;
    private Button btn;
    /**
     * Re-bound each time the manual dialog opens. aotuQrcXutils reads its text when flag is 2.
     */
    private EditText call_dialog_et;
    /**
     * Flashlight icon. Its image is switched together with the torch so that it matches the flash
     * field.
     */
    private ImageView ivFlashLight;
    /**
     * Current torch state. The flashlight click toggles it.
     */
    private boolean flash=false;
    /**
     * JSON text of the repair worker list, read from aCache before an order is opened.
     */
    private String repairWho;
    /** An order reply waiting for the repair worker list (-28). */
    private Message orderReply;
    /**
     * Cache that keeps the worker list between scans.
     */
    private ACache aCache;
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    /**
     * Decoded text being routed. initRes shortens it to the URL query part.
     */
    private String resultString;
    /**
     * File path of the picked gallery image handed to startCrop.
     */
    String avatarPath;
    /**
     * Crop output file. It is created once and reused, so startCrop and onActivityResult refer to
     * the same path.
     */
    private File mTempCropFile;
    private MyDialog myDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below.
        setContentView(R.layout.activity_visitor_walk);
        aCache = ACache.get(this);
        mQRCodeView=findViewById(R.id.zxingview);
        myDialog = DialogUtils.GetDialog(this);
        header=(RelativeLayout)findViewById(R.id.caller_main_header) ;
        // setupview must run before setheader, because setheader changes tvbtn's visibility.
        setupview();
        setheader();
        initDialog();
        // A non-empty community extra replaces the title and gallery link set by setheader and
        // always hides the manual-code button.
        String community = getIntent().getStringExtra("community");
        if( community!=null && !community.isEmpty()){
            setMiddleTextview(header,"扫码开门");
            setRightTextView(header, "相册", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent innerIntent = new Intent(
                            Intent.ACTION_PICK); // 开启Pictures画面Type设定为image
                    innerIntent.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image");
                    startActivityForResult(innerIntent,
                            REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
                }
            }, false);
            tvbtn.setVisibility(View.GONE);
        }
        // From API 23 camera access is a runtime permission. Recognition starts only after
        // setDelegate and startSpot, here or in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= 23) {
            //检查是否有相机权限
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                //有相机权限 打开相机
                mQRCodeView.setDelegate(this);
                mQRCodeView.startSpot();
            } else {
                // 申请相机权限
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, RC_CAMERA_PERM);
            }
        } else {
            //直接打开相机
            mQRCodeView.setDelegate(this);
            mQRCodeView.startSpot();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only this screen's camera request. An empty result array, which Android returns
        // when the request is interrupted, is ignored.
        if (requestCode == RC_CAMERA_PERM && Build.VERSION.SDK_INT >= 23 && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // 已拒绝权限
                if(!shouldShowRequestPermissionRationale(permissions[0])) {
                    // 禁止询问
                    ToastUtil.show("请在设置中授予相机权限");
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // A package URI for this app makes the settings page show this app's details.
                    intent.setData(Uri.fromParts("package", this.getPackageName(), null));
                    try {
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Both denial paths close the scanner, because it cannot work without the
                    // camera.
                    finish();
                }else {
                    ToastUtil.show("请授予相机权限");
                    finish();
                }

            } else {
                //获取相机权限
                mQRCodeView.setDelegate(this);
                mQRCodeView.startSpot();
            }
        }
        // The base class still sees every permission result, including ones this method ignores.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 添加头部布局*/
    private void setheader() {
        // A missing or empty "from" extra counts as the default title. Only that title shows the
        // manual-code button.
        String from=getIntent().getStringExtra("from");

        if (TextUtils.isEmpty(from)) {
            from="访客通行";
        }
        if (from.equals("访客通行")) {
            tvbtn.setVisibility(View.VISIBLE);
        }else {
            tvbtn.setVisibility(View.GONE);
        }

        // The back arrow only finishes the activity.
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, from);
        // Picks any image type. The result returns to onActivityResult under
        // REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY.
        setRightTextView(header, "相册", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent innerIntent = new Intent(
                        Intent.ACTION_PICK); // 开启Pictures画面Type设定为image
                innerIntent.setDataAndType(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        "image/*");
                startActivityForResult(innerIntent,
                        REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY);
            }
        }, true);

    }

    /**
     * 初始化布局资源
     */
    private void setupview() {
        // Binds the manual-code button and the flashlight icon to this activity's onClick.
        tvbtn=(Button)findViewById(R.id.caller_main_btn);
        tvbtn.setOnClickListener(this);
        ivFlashLight = (ImageView) findViewById(R.id.iv_flash_light);
        ivFlashLight.setOnClickListener(this);
    }

    private void vibrate() {
        // Gives a 200 ms vibration after each live scan and before decoding a cropped image.
        Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The scan frame is shown again on every return from the gallery or crop screens, whatever
        // the result.
        mQRCodeView.showScanRect();
        if (resultCode == RESULT_OK) {
            // The crop activity wrote its output to the temp crop file, because startCrop asked
            // for no returned data. That file is decoded here.
            if (requestCode == CROP_REQUEST_CODE) {
                sendImage(getTempCropFile());
            } else if (requestCode == REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY) {
                if (data != null) {
                    String dataString = data.getDataString();
                    if (dataString.contains("file:")) {
                        avatarPath = dataString.substring(7, dataString.length());
                        // Equal width and height make startCrop request a square crop.
                        startCrop(Uri.fromFile(new File(avatarPath)), 260, 260);
                    }
                    else {
                        // A content URI is resolved to a file path through the DATA column. A
                        // missing column, no rows or a null URI leave path null, and a toast
                        // follows.
                        Uri ImageUri=data.getData();
                        Cursor cursor = ImageUri == null ? null : getContentResolver().query(ImageUri, null, null, null, null);
                        String path = null;
                        if (cursor != null) {
                            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            if (column >= 0 && cursor.moveToNext()) {
                                path = cursor.getString(column);
                            }
                            // The cursor is closed whether or not a row was read.
                            cursor.close();
                        }
                        if (path != null) {
                            avatarPath = path;
                            startCrop(Uri.fromFile(new File(avatarPath)), 260, 260);
                        } else {
                            Toast.makeText(context, "找不到此图片", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        }
        // Calls the base class after local handling, with the same arguments.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 通过uri裁剪图片
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {
        // A square 300x300 crop whose bitmap comes back in the result data. It shares
        // CROP_REQUEST_CODE with startCrop, so onActivityResult handles both the same way.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 300);
        intent.putExtra("outputY", 300);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.caller_main_btn:
                // A fresh dialog is built on each click. call_dialog_et therefore always points to
                // the field currently shown.
                final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);
                View dialogView = LayoutInflater.from(this).inflate(R.layout.call_dialog_view, null);
                call_dialog_et = (EditText) dialogView.findViewById(R.id.call_dialog_et);
                dialog.setContentView(dialogView);
                dialog.show();
                // Any touch on the dialog's root view closes it. Returning false lets the touch
                // continue to other listeners.
                dialogView.setOnTouchListener(new View.OnTouchListener() {
                    public boolean onTouch(View v, MotionEvent event) {
                        dialog.dismiss();
                        return false;
                    }
                });
                btn = (Button) dialogView.findViewById(R.id.call_dialog_btn);
                // Submitting sets flag 2 and type "V", then asks for a token. The -10000 reply
                // calls aotuQrcXutils, which reads the typed code.
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        flag = 2;
                        qr_type = "V";
                        Encrypt.GetSaveToken("user_id", xHandler, -10000);

                    }
                });
                break;
            case R.id.iv_close:
                // Closes the visitor dialog without releasing the visitor.
                mDialog.dismiss();
                break;
            case R.id.iv_flash_light:
                // Switches the icon, the torch and the flash field together so the three stay in
                // step.
                if (!flash) {
                    ivFlashLight.setImageResource(R.drawable.zxing_scan_flashlight_on);
                    mQRCodeView.openFlashlight();
                    flash=true;
                } else {
                    ivFlashLight.setImageResource(R.drawable.zxing_scan_flashlight_off);
                    mQRCodeView.closeFlashlight();
                    flash=false;
                }
                break;
        }
    }

    /**
     * 门口机弹窗
     */
    private void initDialog() {
        // Built once. Later replies refill these same text views and replace the release button's
        // listener.
        mDialog = new Dialog(this, R.style.Dialog_Fullscreen);
        View view = LayoutInflater.from(this).inflate(R.layout.caller_dialog, null);
        tvName = (TextView) view.findViewById(R.id.tv_name);
        tvPassCode = (TextView) view.findViewById(R.id.tv_pass_code);
        tvCommunityName = (TextView) view.findViewById(R.id.tv_community_name);
        tvRoomAddress = (TextView) view.findViewById(R.id.tv_room_address);
        tvInvitePeople = (TextView) view.findViewById(R.id.tv_invite_people);
        tvPhone = (TextView) view.findViewById(R.id.tv_phone);
        tvUseTimes = (TextView) view.findViewById(R.id.tv_use_times);
        tvExDate = (TextView) view.findViewById(R.id.tv_ex_date);
        tvPostTime = (TextView) view.findViewById(R.id.tv_post_time);
        button = (Button) view.findViewById(R.id.button);
        // The close icon goes through onClick's iv_close case.
        view.findViewById(R.id.iv_close).setOnClickListener(this);
        mDialog.setContentView(view);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // 打开后置摄像头开始预览，但是并未开始识别
        mQRCodeView.startCamera();
    }

    @Override
    protected void onStop() {
        // 关闭摄像头预览，并且隐藏扫描框
        mQRCodeView.stopCamera();
        // The camera is stopped before the base class, which mirrors onStart's order.
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases the scanner view's resources before the activity is destroyed.
        mQRCodeView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        // Logs and vibrates, routes the text, then restarts recognition so the next code can be
        // read. initRes may already have finished the activity.
        Log.d("erweima","result:"+result);
        vibrate();
        initRes(result);
        mQRCodeView.startSpot();
    }
    private boolean CheckIsBLE() {
        // Returns true only when the device reports Bluetooth LE support.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE))
            return false;
        else
            return true;
    }
    private void visitorReleaseXutils(String saveToken) {
        // Does nothing without a network. Otherwise it sends the common fields from Encrypt.AddMap
        // plus the visitor id and the new token, and the -36 branch handles the reply.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "service", "visitor_release",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("visitor_id", visitor);
            map.put("save_token", saveToken);
            Futil.xutils(Command.TextUrl, map, xHandler, -36);
        }
    }
    private void aotuQrcXutils(String saveToken) {
        // Also skipped without a network. is_auto is "Y" for a scanned code (flag 1) and "N" for a
        // typed one (flag 2).
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "service", "auto_qrc",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            if (flag == 1) {
                map.put("is_auto", "Y");
            } else if (flag == 2) {
                map.put("is_auto", "N");
            }
            // A missing qr_type is sent as "V".
            if (qr_type != null) {
                map.put("subd[qr_type]", qr_type);
            } else {
                map.put("subd[qr_type]", "V");
            }
            // An empty typed code shows a toast and returns, so no -35 reply follows and the token
            // just fetched is not used.
            if (flag == 2) {
                if (call_dialog_et.getText().toString().equals("")) {
                    Futil.showToast(context, "请填写通行码");
                    return;
                } else {
                    map.put("subd[qr_code]", call_dialog_et.getText().toString());
                }
            } else if (flag == 1) {
                // A scanned code sends the qr_code value parsed in initRes.
                map.put("subd[qr_code]", qr_code);
            }
            map.put("save_token", saveToken);
            // The reply reaches xHandler with code -35.
            Futil.xutils(Command.TextUrl, map, xHandler, -35);
        }
    }

    /**
     * A single handler receives every reply, keyed by msg.what. It is created with the activity on
     * the main thread, so its branches update views directly.
     */
    private Handler xHandler = new Handler() {
        public void handleMessage(Message msg) {
            // A token reply leads on only when state is "1". Any other state or a JSON error ends
            // the chain quietly.
            if (msg.what == -10000) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                String type = null;
                try {
                    type = jsonObject.getString("state");
                    if (type.equals("1")) {
                        JSONObject return_data = jsonObject.getJSONObject("return_data");
                        String save_token = return_data.getString("save_token");
                        // flag 3 comes only from the visitor dialog's release button. Every other
                        // value goes to the code lookup.
                        if (flag == 3) {
                            visitorReleaseXutils(save_token);
                        } else {
                            aotuQrcXutils(save_token);
                        }
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            } else if (msg.what == -35) {
                // The same reply is kept as a JSONObject for field checks and as text for Gson,
                // which parses it into AutoQrcBean.
                JSONObject jsonObject = (JSONObject) msg.obj;
                String type = msg.obj.toString();
                String message;
                Log.i("this is fangketongxing", jsonObject.toString());
                try {
                    // The branch depends on qr_type as it stands when the reply arrives.
                    if ("V".equals(qr_type) && qr_type != null) {
                        if (jsonObject.getString("state").equals("1")) {
                            // The dialog is shown first and its fields are filled while it is
                            // visible.
                            mDialog.show();
                            Log.d("访客通行   ", jsonObject.toString());
                            AutoQrcBean autoQrcBean = new Gson().fromJson(type, AutoQrcBean.class);
                            AutoQrcBean.ReturnDataBean returnData = autoQrcBean.getReturn_data();
                            visitor = returnData.getVisitor_id();
                            tvName.setText(returnData.getInvite_people());
                            tvPassCode.setText(returnData.getPass_code());
                            tvCommunityName.setText(returnData.getCommunity_name());
                            tvRoomAddress.setText(returnData.getRoom_address());
                            tvInvitePeople.setText(returnData.getInvite_people());
                            tvPhone.setText(returnData.getPhone());
                            tvUseTimes.setText(returnData.getUsed_times());
                            tvExDate.setText(returnData.getEx_date());
                            tvPostTime.setText(returnData.getPost_time());
                            // Release sets flag 3 and asks for a token. The -10000 branch then
                            // calls visitorReleaseXutils with the visitor id saved above.
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flag = 3;
                                    Encrypt.GetSaveToken("user_id", xHandler, -10000);
                                }
                            });
                        } else {
                            message = jsonObject.getString("return_data");
                            Futil.showToast(context, message);
                        }
                    } else if (qr_type != null && "R".equals(qr_type)) {
                        Log.i("fangketongxing", "fangketongxing");
                        if (jsonObject.getString("state").equals("1")) {
                            Work work = new Work();
                            JSONObject return_data = jsonObject.getJSONObject("return_data");
                            JSONObject room_info = return_data.getJSONObject("room_info");
                            JSONObject user_info = return_data.getJSONObject("user_info");
                            // The repaird block is optional. An exception inside it is swallowed,
                            // so fields after the failing key stay unset and parsing continues.
                            try {
                                JSONObject repaird = return_data.getJSONObject("repaird");
                                work.setRepair_master_name(repaird.getString("repair_master_name"));
                                work.setRepair_master_phone(repaird.getString("repair_master_phone"));
                                work.setCome_in_time(repaird.getString("come_in_time"));
                                work.setCome_out_time(repaird.getString("come_out_time"));
                                work.setFinished_time(repaird.getString("finished_time"));
                                work.setService_charge(repaird.getString("service_charge"));
                                work.setMaterial_fee(repaird.getString("material_fee"));
                                work.setOwner_cost(repaird.getString("owner_cost"));
                                work.setPost_time(repaird.getString("post_time"));
                            } catch (Exception e) {
                            }
                            // From here on the keys are required. A missing key throws to the
                            // outer catch, which only logs, and no screen opens.
                            work.setTrue_name(user_info.getString("true_name"));
                            work.setNick_name(user_info.getString("nick_name"));
                            work.setAvatar(user_info.getString("avatar"));
                            work.setMobile_phone(user_info.getString("mobile_phone"));
                            work.setRepair_qrcode(return_data.getString("repair_qrcode"));
                            work.setCommunity_name(room_info.getString("community_name"));

                            work.setRoom_address(room_info.getString("room_address"));
                            work.setOwner_name(room_info.getString("owner_name"));
                            work.setBuilding_area(room_info.getString("building_area"));
                            work.setProperty_id(room_info.getString("property_id"));
                            work.setProperty_full_name(room_info.getString("property_full_name"));
                            work.setProperty_telephone(room_info.getString("property_telephone"));
                            work.setIs_op(return_data.getString("is_op"));
                            work.setPosition(return_data.getString("position"));
                            work.setCommunity_id(room_info.getString("community_id"));
                            work.setRepair_id(return_data.getString("repair_id"));
                            work.setRepair_no(return_data.getString("repair_no"));
                            work.setRoom_id(return_data.getString("room_id"));
                            work.setParent_class(return_data.getString("parent_class"));
                            work.setSort_class(return_data.getString("sort_class"));
                            work.setRepair_time(return_data.getString("repair_time"));
                            work.setServing_time(return_data.getString("serving_time"));
                            work.setDescription(return_data.getString("description"));
                            work.setRepair_status(return_data.getString("repair_status"));
                            work.setIs_paid(return_data.getString("is_paid"));
                            work.setPay_type(return_data.getString("pay_type"));
                            work.setPaid_fee(return_data.getString("paid_fee"));
                            work.setPaid_time(return_data.getString("paid_time"));
                            work.setCancel_reason(return_data.getString("cancel_reason"));
                            // Each image entry is an object whose file name is under "images". For
                            // voice and video only the first entry is read.
                            JSONObject ivv_json = return_data.getJSONObject("ivv_json");
                            JSONArray jsonImage = ivv_json.getJSONArray("images");
                            System.out.println(jsonImage.toString());
                            ArrayList<String> mList = new ArrayList<>();
                            for (int i = 0; i < jsonImage.length(); i++) {
                                JSONObject jsonObject1 = jsonImage.getJSONObject(i);
                                mList.add(jsonObject1.getString("images"));
                            }
                            work.setImages(mList);
                            JSONArray jsonVoice = ivv_json.getJSONArray("voice");
                            if (jsonVoice.length() > 0) {
                                work.setVoice(jsonVoice.getJSONObject(0).getString("voice"));
                                // The voice file is built from the cached app_voice_url base and
                                // the voice file name.
                                work.setVoices(FileUtils.setFile(Scache.getString("app_voice_url", ""), jsonVoice.getJSONObject(0).getString("voice")));
                                work.setVoice_time(jsonVoice.getJSONObject(0).getString("voice_time"));
                            }
                            JSONArray jsonVideo = ivv_json.getJSONArray("video");
                            if (jsonVideo.length() > 0) {
                                work.setVideo(jsonVideo.getJSONObject(0).getString("video"));
                                work.setVideo_im(jsonVideo.getJSONObject(0).getString("video_img"));
                            }
                            // The acceptance list is optional. A parse error stops the loop and
                            // keeps the entries read before it.
                            List<Acceptance> acceptanceList = new ArrayList<>();
                            try {
                                JSONArray acceptanceJArray = return_data.getJSONArray("acceptance");
                                for (int i = 0; i < acceptanceJArray.length(); i++) {
                                    JSONObject jsonObject1 = acceptanceJArray.getJSONObject(i);
                                    Acceptance acceptance = new Acceptance();
                                    acceptance.setAcceptance_id(jsonObject1.getString("acceptance_id"));
                                    acceptance.setAccrepair_status(jsonObject1.getString("accrepair_status"));
                                    acceptance.setSatisfied(jsonObject1.getString("satisfied"));
                                    acceptance.setService_quality(jsonObject1.getString("service_quality"));
                                    acceptance.setContents(jsonObject1.getString("contents"));
                                    acceptance.setStars(jsonObject1.getString("stars"));
                                    acceptance.setReply_content(jsonObject1.getString("reply_content"));
                                    acceptance.setReply_time(jsonObject1.getString("reply_time"));
                                    // Each acceptance gets an empty image list rather than null.
                                    acceptance.setImages(new ArrayList<>());
                                    acceptanceList.add(acceptance);
                                }
                            } catch (JSONException e) {

                            }
                            work.setAcceptances(acceptanceList);

                            // The order must belong to the saved community. With no saved id, the
                            // default text is compared instead.
                            if (!SpUtil.getString("community_id", "no_commuity").equals(work.getCommunity_id())) {
                                Futil.showMessage(context, "不在相同小区");
                                return;
                            }
                            // Statuses outside "待处理"/"已分配" and outside the five closed ones below
                            // open WorkInformation2 with flag 2. The closed ones open
                            // WorkInformation3 with flag 3.
                            if (!work.getRepair_status().equals("待处理") && !work.getRepair_status().equals("已分配")) {
                                if (!work.getRepair_status().equals("已取消")
                                        && !work.getRepair_status().equals("已无效")
                                        && !work.getRepair_status().equals("已完成")
                                        && !work.getRepair_status().equals("已评价")
                                        && !work.getRepair_status().equals("已处理")) {
                                    Log.d("this is daichuli", work.getRepair_status());
                                    // The repair id is saved before WorkInformation2 opens. The
                                    // admin path below does the same.
                                    SpUtil.setString("repaird_id", work.getRepair_id());
                                    context.startActivity(new Intent(context, WorkInformation2.class).putExtra("flag", 2).putExtra("work", work));
                                } else {
                                    Log.d("this is daichuli", work.getRepair_status());
                                    context.startActivity(new Intent(context, WorkInformation3.class).putExtra("flag", 3).putExtra("work", work));
                                }
                            } else {
                                Log.d("this is daichuli", work.getRepair_status());
                                // An "已分配" order opened by an admin role skips the worker list and
                                // opens WorkInformation2 directly.
                                if (work.getRepair_status().equals("已分配") && SpUtil.getString("role", "").equals("admin")) {
                                    SpUtil.setString("repaird_id", work.getRepair_id());
                                    context.startActivity(new Intent(context, WorkInformation2.class).putExtra("flag", 2).putExtra("work", work));
                                    return;
                                }
                                // Other orders need the worker list. Message.obtain copies the
                                // reply, because the looper recycles msg after dispatch, and the
                                // -28 branch replays the copy.
                                repairWho = aCache.getAsString("repair_who");
                                if (repairWho == null) {
                                    orderReply = Message.obtain(msg);
                                    xutilsRepairedWho();
                                    return;
                                }
                                // The cached JSON is parsed into workers and passed as a
                                // parcelable list with position -1, the serving time and the
                                // repair id.
                                List<RepairdMasterBean.ReturnDataBean> masters = new Gson()
                                        .fromJson(repairWho, RepairdMasterBean.class).getReturn_data();
                                context.startActivity(new Intent(context, WorkInformation1to1.class).putExtra("flag", 1).putExtra("work", work)
                                        .putParcelableArrayListExtra("return_data", (ArrayList) masters)
                                        .putExtra("position", -1).putExtra("service_time", work.getServing_time())
                                        .putExtra("repaird_id", work.getRepair_id()));
                            }
                        }
                    } else if ((qr_type == null || !"E".equals(qr_type)) && (qr_type == null || !"URL".equals(qr_type))) {
                        // Type "SD" carries a door key. The key fields are copied into a YaoShi,
                        // LLKActivity opens with "canjia" true, and the scanner finishes.
                        if (qr_type != null && "SD".equals(qr_type)) {
                            Log.d("访客通行   ", jsonObject.toString());
                            jsonObject = (JSONObject) msg.obj;
                            message = Futil.judge(msg.obj.toString(), context);
                            // Futil.judge returning "1" counts as success. Otherwise return_data
                            // is shown as the error text.
                            if (message.equals("1")) {
                                YaoShi entity = new YaoShi();
                                JSONObject return_data = jsonObject.getJSONObject("return_data");
                                String door_eq_id = return_data.getString("door_eq_id");
                                String door_eq_name = return_data.getString("door_eq_name");
                                String device_sncode = return_data.getString("device_sncode");
                                String deviceId = return_data.getString("deviceId");
                                String sdkKey = return_data.getString("sdkKey");
                                String time = return_data.getString("sdkKey_time");
                                String door_type = return_data.getString("door_type");
                                String is_oneline = return_data.getString("is_oneline");
                                String key_id = return_data.getString("key_id");
                                entity.setSdkKey_time(time);
                                entity.setSdkKey(sdkKey);
                                entity.setKey_id(key_id);
                                entity.setDevice_sncode(device_sncode);
                                entity.setDeviceId(deviceId);
                                entity.setDoor_eq_id(door_eq_id);
                                entity.setDoor_eq_name(door_eq_name);
                                entity.setDoor_type(door_type);
                                entity.setIs_oneline(is_oneline);
                                Intent intent = new Intent(context, LLKActivity.class);
                                intent.putExtra("canjia", true);
                                intent.putExtra("sdkKey", entity);
                                startActivity(intent);
                                finish();
                            } else {
                                message = jsonObject.getString("return_data");
                                Futil.showMessage(VisitorWalkActivity.this.context, message);
                            }
                        } else if (!jsonObject.getString("state").equals("1")) {
                            message = jsonObject.getString("return_data");
                            Futil.showToast(context, message);
                        } else {
                            // A successful reply of every other type is shown with the same
                            // visitor dialog and release button as type "V".
                            mDialog.show();
                            Log.d("访客通行   ", jsonObject.toString());
                            AutoQrcBean autoQrcBean = new Gson().fromJson(type, AutoQrcBean.class);
                            AutoQrcBean.ReturnDataBean returnData = autoQrcBean.getReturn_data();
                            visitor = returnData.getVisitor_id();
                            tvName.setText(returnData.getInvite_people());
                            tvPassCode.setText(returnData.getPass_code());
                            tvCommunityName.setText(returnData.getCommunity_name());
                            tvRoomAddress.setText(returnData.getRoom_address());
                            tvInvitePeople.setText(returnData.getInvite_people());
                            tvPhone.setText(returnData.getPhone());
                            tvUseTimes.setText(returnData.getUsed_times());
                            tvExDate.setText(returnData.getEx_date());
                            tvPostTime.setText(returnData.getPost_time());
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flag = 3;
                                    Encrypt.GetSaveToken("user_id", xHandler, -10000);
                                }
                            });
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -28) {
                // The order scanned before the list arrived is routed again.
                if (Futil.judge(msg.obj.toString(), context).equals("1")) {
                    aCache.put("repair_who", msg.obj.toString(), 3600);
                    handleMessage(orderReply);
                }
            } else if (msg.what == -36) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                String message;
                try {
                    // A successful release shows the server text, closes the dialog and finishes
                    // the scanner. A failure only shows the text.
                    String type = jsonObject.getString("state");
                    if (type.equals("1")) {
                        Futil.showToast(context, jsonObject.getString("return_data"));
                        mDialog.dismiss();
                        finish();
                    } else {
                        message = jsonObject.getString("return_data");
                        Futil.showToast(context, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Every message also reaches the base Handler, including replayed ones.
            super.handleMessage(msg);
        }
    };
    /**
     * Camera open errors are ignored, so the preview just stays blank.
     */
    public void onScanQRCodeOpenCameraError() {

    }
    /**
     * 裁剪图片方法实现
     *
     * @param mUri
     */
    private void startCrop(Uri mUri, int width, int height) {
        // The image is loaded and inserted into MediaStore to get a content URI for the crop
        // intent. A load or insert failure ends in the not-found toast.
        String url = "";
        Bitmap testBm = null;
        try {
            testBm = MediaStore.Images.Media.getBitmap(
                    getContentResolver1(), mUri);
            url = MediaStore.Images.Media.insertImage(
                    getContentResolver1(), testBm, "", "");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (testBm != null && !TextUtils.isEmpty(url)) {
            mUri = Uri.parse(url);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(mUri, "image/*"); // 这里可以设置mUri, 也可以设置file
            intent.putExtra("crop", "true"); // 实现裁剪功能的必要属性
            // A square target asks for a 1:1 aspect ratio. Other sizes ask for scaling instead.
            if (width == height) {
                // 设置宽高比例
                intent.putExtra("aspectX", 1);
                intent.putExtra("aspectY", 1);
            } else {
                intent.putExtra("scale", true);
            }
            // 设置裁剪图片的宽高
            intent.putExtra("outputX", width);
            intent.putExtra("outputY", height);
            intent.putExtra("return-data", false);// 不需要返回
            // 设置裁剪之后的图片路径文件
            intent.putExtra("output", Uri.fromFile(getTempCropFile()));
            startActivityForResult(intent, CROP_REQUEST_CODE);
        } else {
            Toast.makeText(context, "找不到此图片", Toast.LENGTH_SHORT).show();
        }

    }

    public ContentResolver getContentResolver1() {
        // Reaches the resolver through the inherited context field instead of the activity's own
        // getContentResolver.
        return context.getContentResolver();
    }

    /**
     * 获取临时文件
     *
     * @return
     */
    private File getTempCropFile() {
        // Created on first use. The result stays null while external storage is not mounted, and
        // sendImage reports a null file with a toast.
        if (mTempCropFile == null) {
            mTempCropFile = getTempMediaFile();
        }
        return mTempCropFile;
    }

    /**
     * 获取临时文件路径
     *
     * @return
     */
    private File getTempCameraFile() {
        // Same lazy pattern as getTempCropFile, with its own cached file.
        if (mTempCameraFile == null) {
            mTempCameraFile = getTempMediaFile();
        }
        return mTempCameraFile;
    }

    /**
     * 压缩
     *
     * @param file
     * @return
     */
    private File composBitmap(File file) {
        // Resizes the image with BitmapHelper, then saves the result to a new file that it
        // returns.
        Bitmap bitmap = BitmapHelper.revisionImageSize(file);
        return BitmapHelper.saveBitmap2file((Activity) context, bitmap);
    }

    /**
     * 发送图片
     *
     * @param file
     */
    private void sendImage(File file) {
        // A null file, from unmounted storage, stops here with a toast.
        if (file == null) {
            Toast.makeText(context, "找不到此图片", Toast.LENGTH_SHORT).show();
            return;
        }

        vibrate();

        // The path is captured as a final value for use on the background thread.
        final String picturePath = file.getAbsolutePath();

        new AsyncTask<Void, Void, String>() {

            @Override
            protected String doInBackground(Void... params) {
                // Decoding runs on a background thread. onPostExecute runs on the main thread and
                // routes the text like a live scan.
                return QRCodeDecoder.syncDecodeQRCode(picturePath);
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty or null result means no code was found in the image.
                if (TextUtils.isEmpty(result)) {
                    Toast.makeText(context, "未发现二维码", Toast.LENGTH_SHORT).show();
                } else {
                    initRes(result);
                    mQRCodeView.startSpot();
                }
            }
        }.execute();
    }

    private void initRes(String result) {
        // RepairsActivity opens this screen with id 520 for a place code and takes it back as is.
        if (getIntent().getIntExtra("id", 0) == 520) {
            setResult(RESULT_OK, new Intent().putExtra("result", result));
            finish();
            return;
        }
        // Kept in a field so the query part below can replace it.
        resultString = result;
        // Any text containing "http" is handled here. Without "qr_type", or without a '?' after
        // the first character, only onResume runs.
        if (resultString.contains("http")) {
            if (resultString.contains("qr_type")) {
                int index = resultString.indexOf("?");
                if (index > 0) {
                    resultString = result.substring(index + 1);
                    // DUSTBIN and INPS are looked for in the query, but the whole scanned text is
                    // passed on.
                    if (resultString.contains("DUSTBIN")){
                        Intent intent = new Intent(VisitorWalkActivity.this, LaJiTongActivity.class);
                        intent.putExtra("sncode", result);
                        startActivity(intent);
                        finish();
                    } else if (resultString.contains("INPS")){
                        Intent intent = new Intent(VisitorWalkActivity.this, QrcXunChaSheBeiActivity.class);
                        intent.putExtra("qrc", result);
                        startActivity(intent);
                        finish();
                    } else {
                        // Pairs are taken by position. "qr_type=R&qr_code=12" gives qr_type "R"
                        // and qr_code "12". A single pair starts nothing.
                        String[] split = resultString.split("&");
                        if (split.length > 1) {
                            qr_type = split[0].replace("qr_type=", "");
                            qr_code = split[1].replace("qr_code=", "");
                            flag = 1;
                            // flag 1 makes the -10000 reply call aotuQrcXutils with this scanned
                            // code.
                            Encrypt.GetSaveToken("user_id", xHandler, -10000);
                        }
                    }
                }
            }
            // Called directly so that recognition and the scan frame restart for the next code.
            onResume();
        } else if (resultString.startsWith("激活")){
            if (CheckIsBLE() && Build.VERSION.SDK_INT >= 18) {
                Intent intent = new Intent(this, JiHuoActivity.class);
                intent.putExtra("sn", result.replace("激活", ""));
                startActivity(intent);
            } else {
                Futil.showToast(this, "抱歉您的手机不支持激活设备");
            }
            finish();
        } else {
            // Other text is offered to any browsable VIEW handler. Clearing the component and
            // selector leaves the choice to the system.
            Uri uri = Uri.parse(resultString);
            Intent openTyeBrowser = new Intent(Intent.ACTION_VIEW, uri);
            openTyeBrowser.addCategory(Intent.CATEGORY_BROWSABLE);
            openTyeBrowser.setComponent(null);
            openTyeBrowser.setSelector(null);
            try {
                startActivity(openTyeBrowser);
            } catch (ActivityNotFoundException e) {
                // If nothing can open it, the decoded text is shown as a toast.
                Futil.showToast(this, resultString);
            }
        }
    }

    /**
     * 获取暂时图片存放地址
     *
     * @return
     */
    public File getTempMediaFile() {
        // Returns null when external storage is not mounted. Callers must handle that.
        File mediaFile = null;
        // 判断SDcard是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            String fileName = getTempMediaFileName();
            mediaFile = new File(fileName);
        }
        return mediaFile;
    }

    /**
     * 获取临时图片文件名
     *
     * @return
     */
    public String getTempMediaFileName() {
        // A millisecond timestamp makes the name, e.g. image1700000000000.jpg inside UPLOAD_CACHE.
        return getParentPath() + "image" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * 获取存放目录
     *
     * @return
     */
    private String getParentPath() {
        // Builds the path under the external storage root with a trailing separator and creates
        // the directory if it is missing.
        String path = Environment.getExternalStorageDirectory()
                + File.separator + ROOT_NAME + File.separator;
        mkdirs(path);
        return path;
    }

    /**
     * Returns true only when it creates the directory. It returns false both when the directory
     * already exists and when creation fails.
     */
    public boolean mkdirs(String path) {
        File file = new File(path);
        if (!file.exists()) {
            return file.mkdirs();
        }
        return false;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Also runs when initRes calls it directly after handling a URL.
        mQRCodeView.startSpotAndShowRect(); // 显示扫描框，并开始识别
    }

    protected void onPause() {
        super.onPause();
        // Stops only recognition. The camera preview runs until onStop.
        mQRCodeView.stopSpot(); // 停止识别
    }
    /**
     * Runs only when a property id is saved and a network is available. Otherwise no -28 reply
     * arrives and the stored order is not reopened.
     */
    private void xutilsRepairedWho() {
        if (!TextUtils.isEmpty(SpUtil.getString("property_id", ""))) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> map = new HashMap<String, String>();
                // The request carries the common fields plus the saved property and community ids,
                // and its reply is handled under -28.
                Encrypt.AddMap(map, "mlgj_api", "repair", "repair_who", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                map.put("property_id", SpUtil.getString("property_id", ""));
                map.put("community_id", SpUtil.getString("community_id", ""));
                Futil.xutils(Command.TextUrl, map, xHandler, -28);
            }
        }

    }
}
