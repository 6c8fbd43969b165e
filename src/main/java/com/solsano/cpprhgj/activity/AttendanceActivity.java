/*
 * Runs the attendance screen, where a sign-in button and a sign-out button each go through a
 * location-permission check, a location fix, a save_token fetch and then a signed request whose
 * reply updates the screen and the Scache store. Control passes from onClick (or
 * onRequestPermissionsResult) to qiaodao or qiantui. These register a listener on the shared
 * AppcationHome and start its LocationClient, and a usable fix is kept in mBdLocation while flag
 * records which action is running. The token reply (code -2) stores save_token and calls xutils1
 * or xutils2 according to flag, and their replies (codes -15 and -16) mark onwork or offwork as Y.
 * onCreate redraws completed steps from Scache when the stored Kqtime formats to Encrypt.timestr,
 * and otherwise resets both markers to N.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.DateUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.httptools.AppcationHome;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener itself, so the three buttons share one onClick that switches on
 * the view id.
 */
public class AttendanceActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout header;
    Button btnQiandao,btnQiantui,btnPerson;
    Intent intent;
    ImageView ivQiandao,ivQiantui;
    TextView tvQiandao1,tvQiandao2,tvQiantui1,tvQiantui2,tvonwork_time,tvoffwork_time,tvxingqi,tvriqi;
    /**
     * Last usable fix, stored by the location listener before the token request so the -2 branch
     * can pass it on once the token arrives; it is null until the first such fix.
     */
    private BDLocation mBdLocation;
    /**
     * Is 0 until a location callback runs, then 1 for sign-in or 2 for sign-out. The token reply
     * in mHandler uses it to choose xutils1 or xutils2, and any other value makes that reply do
     * nothing further.
     */
    int flag=0;
    private SharePreferenceUtil SpUtils;
    /**
     * Created lazily on the first failed fix and reused afterwards to check whether the GPS
     * provider is on.
     */
    private LocationManager mLocManager;
    /**
     * One permission dialog shared by request codes 100 and 200; it is built once, and later
     * denials only reshow it if it is hidden.
     */
    private AlertDialog mAlertDialog;
    private boolean bflag = false;
    @Override
    protected void onResume() {
        // True only between onResume and onPause.
        bflag = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        bflag = false;
        super.onPause();
    }
    /**
     * Only the message codes below are acted on; super runs what is posted here (error()'s close).
     */
    Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (msg.what == 1)// 出错
            {
                dismiss();
                ToastUtil.show("服务器繁忙，请稍候重试...");
            }else if (msg.what == -2)// save_token
            {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    // State 1 means a token came back. It is saved before the retry because
                    // xutils1 and xutils2 read it from Scache, and an empty value would make them
                    // ask for a token again.
                    int state= object.getInt("state");
                    if (state==1){
                        JSONObject  return_data= object.getJSONObject("return_data");
                        Scache.setString("save_token",return_data.getString("save_token"));
                        // flag picks the pending action; for example, flag 2 set by the sign-out
                        // listener sends the OFF request with the stored fix.
                        if (flag==1){
                            xutils1(mBdLocation);
                        }else if (flag==2)
                        {
                            xutils2(mBdLocation);
                        }
                }else {
                        // Any state other than 1 closes the progress dialog and reports the
                        // failure.
                        dismiss();
                        ToastUtil.show("服务器繁忙，请稍候重试...");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (msg.what == -15)// 签到
            {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    int state= object.getInt("state");
                    // On success the reply's onwork, address and info are cached together with the
                    // current time as Kqtime, which onCreate compares later to decide whether to
                    // redraw this state. The button is then hidden so the step can't be repeated
                    // from this screen.
                    if (state==1){
                        dismiss();
                        JSONObject  jsonObject= object.getJSONObject("return_data");
                        Scache.setString("onwork",jsonObject.getString("onwork"));
                        Scache.setString("qdaddress",jsonObject.getString("address"));
                        Scache.setString("qdinfo",jsonObject.getString("info"));
                        Scache.setLong("Kqtime",System.currentTimeMillis());
                        tvQiandao1.setVisibility(View.VISIBLE);
                        tvQiandao2.setVisibility(View.VISIBLE);
                        btnQiandao.setVisibility(View.GONE);
                        tvQiandao1.setText(jsonObject.getString("info"));
                        tvQiandao2.setText(jsonObject.getString("address"));
                        ivQiandao.setImageResource(R.drawable.kq_1x03);
                        ToastUtil.show(jsonObject.getString("info"));
                    }else if(state==4)
                    {
                        // State 4 fetches a new token; its -2 reply repeats the same request
                        // because flag is unchanged.
                        getSave_Token(mHandler);
                    }else {
                        // Any other state passes the server's return_data text to error() along
                        // with this handler.
                        error(object.getString("return_data"),mHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            else if (msg.what == -16)// 签退
            {
                JSONObject object = (JSONObject) msg.obj;
                try {
                    int state= object.getInt("state");
                    if (state==1){
                        dismiss();
                        JSONObject  jsonObject= object.getJSONObject("return_data");
                        Scache.setString("offwork",jsonObject.getString("offwork"));
                        Scache.setString("qtaddress",jsonObject.getString("address"));
                        Scache.setString("qtinfo",jsonObject.getString("info"));
                        // Kqtime is overwritten with the sign-out time, so onCreate judges the day
                        // by the latest completed step.
                        Scache.setLong("Kqtime",System.currentTimeMillis());
                        tvQiantui1.setVisibility(View.VISIBLE);
                        tvQiantui2.setVisibility(View.VISIBLE);
                        btnQiantui.setVisibility(View.GONE);
                        tvQiantui1.setText(jsonObject.getString("info"));
                        tvQiantui2.setText(jsonObject.getString("address"));
                        ivQiantui.setImageResource(R.drawable.kq_1x07);
                        ToastUtil.show(jsonObject.getString("info"));
                    }else if(state==4)
                    {
                        getSave_Token(mHandler);
                    }else {
                        error(object.getString("return_data"),mHandler);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // Called after the codes above so that posted callbacks and handleMessage still run
            // for every message.
            super.dispatchMessage(msg);
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.attendance_main);
        header=(RelativeLayout) findViewById(R.id.attendance_main_header);
        setheader();
        SpUtils = new SharePreferenceUtil(context);
        tvQiandao1=(TextView) findViewById(R.id.attendance_main_tv_qiandao_time);
        tvQiandao2=(TextView) findViewById(R.id.attendance_main_tv_qiandao_address);
        tvQiantui1=(TextView) findViewById(R.id.attendance_main_tv_qiantui_time);
        tvQiantui2=(TextView) findViewById(R.id.attendance_main_tv_qiantui_address);
        tvxingqi=(TextView) findViewById(R.id.attendance_main_xingqi);
        tvriqi=(TextView) findViewById(R.id.attendance_main_riqi);
        btnQiandao=(Button) findViewById(R.id.attendance_main_btn_qiandao);
        btnQiantui=(Button) findViewById(R.id.attendance_main_btn_qiantui);
        btnPerson=(Button) findViewById(R.id.attendance_btn_person);
        ivQiandao=(ImageView) findViewById(R.id.attendance_main_iv_qiandao);
        ivQiantui=(ImageView) findViewById(R.id.attendance_main_iv_qiantui);
        tvonwork_time=(TextView) findViewById(R.id.attendance_main_onwork_time);
        tvoffwork_time=(TextView) findViewById(R.id.attendance_main_offwork_time);
        btnQiandao.setOnClickListener(this);
        btnQiantui.setOnClickListener(this);
        btnPerson.setOnClickListener(this);
        // When Kqtime was never stored, the current time is used. onwork and offwork then default
        // to N, so both buttons stay visible.
        Date onworktime=new Date(Scache.getLong("Kqtime", System.currentTimeMillis()));
        String ksdate= Encrypt.formatter.format(onworktime);
        // Only a Kqtime that formats to Encrypt.timestr restores the finished steps; any other
        // value resets both markers so qiaodao accepts a new sign-in.
        if (ksdate.equals(Encrypt.timestr)){
            if (Scache.getString("onwork","N").equals("Y"))
            {
                tvQiandao1.setVisibility(View.VISIBLE);
                tvQiandao2.setVisibility(View.VISIBLE);
                btnQiandao.setVisibility(View.GONE);
                ivQiandao.setImageResource(R.drawable.kq_1x03);
                // Text comes from the -15 reply, cached alongside onwork.
                tvQiandao1.setText(Scache.getString("qdinfo",null));
                tvQiandao2.setText(Scache.getString("qdaddress",null));
            }
            if(Scache.getString("offwork","N").equals("Y"))
            {
                tvQiantui1.setVisibility(View.VISIBLE);
                tvQiantui2.setVisibility(View.VISIBLE);
                btnQiantui.setVisibility(View.GONE);
                ivQiantui.setImageResource(R.drawable.kq_1x07);
                tvQiantui1.setText(Scache.getString("qtinfo",null));
                tvQiantui2.setText(Scache.getString("qtaddress",null));
            }
        }else {
            Scache.setString("onwork","N");
            Scache.setString("offwork","N");
        }
        String date= DateUtils.StringData();
        // The string must contain a slash: the part before the first slash fills tvriqi and the
        // next part fills tvxingqi. With no slash, dates[1] throws.
        String[] dates=date.split("/");
        tvriqi.setText(dates[0]);
        tvxingqi.setText(dates[1]);
        // Stored times are four characters such as 0900, shown as 09:00 by inserting a colon after
        // the second character.
        tvonwork_time.setText(Stringinsert(Scache.getString("onwork_time","0900"),":",2));
        tvoffwork_time.setText(Stringinsert(Scache.getString("offwork_time","1830"),":",2));
    }

    /**
     * Sets a back arrow that finishes this activity, and sets the title text.
     */
    public void setheader(){
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttendanceActivity.this.finish();
            }
        }, true);
        setMiddleTextview(header, "考勤");
    }

    @Override
    protected void onDestroy() {
        // Clears the listener on the shared AppcationHome so a fix that arrives later does not
        // call into this finished activity.
        AppcationUtils.getInstance().getAppcationHome().setMyLocationListener(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.attendance_btn_person:
                intent=new Intent(AttendanceActivity.this, PersonCountActivity.class);
                startActivity(intent);
                break;
            case R.id.attendance_main_btn_qiandao://签到
                // From Android 6.0 on, location must be granted at run time, and request code 100
                // marks a sign-in so onRequestPermissionsResult can resume qiaodao. Earlier
                // versions grant the permission at install, so the flow goes straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        qiaodao();
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 100);
                    }
                } else {
                    qiaodao();
                }
                break;
            case R.id.attendance_main_btn_qiantui://签退
                // Same check, but with request code 200, which resumes qiantui after the grant.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ActivityCompat.checkSelfPermission(context,
                            android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                        qiantui();
                    } else {
                        ActivityCompat.requestPermissions((Activity) context,
                                new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 200);
                    }
                } else {
                    qiantui();
                }
                break;
        }
    }
    /*
    签退
     */
    private void qiantui(){
        // Sign-out needs a prior sign-in (onwork Y). Otherwise only a toast is shown and no
        // location is requested.
        if (Scache.getString("onwork","N").equals("Y")){
            dialog.setPVisibility(View.VISIBLE);
            dialog.setIVisibility(View.INVISIBLE);
            dialog.setDText("签退中");
            dialog.show();
            // The listener is set before start() so the first fix reaches it.
            AppcationUtils.getInstance().getAppcationHome().setMyLocationListener(new AppcationHome.setLocation() {
                @Override
                public boolean locationListent(BDLocation location) {
                    // flag is set on every callback, before the location type is checked.
                    flag=2;
                    int locType = location.getLocType();
                    // Only GPS, network or offline fixes are used. The fix is saved and a token is
                    // fetched, and the client is stopped so later fixes don't start more requests.
                    if (locType == BDLocation.TypeGpsLocation
                            || locType == BDLocation.TypeNetWorkLocation
                            || locType == BDLocation.TypeOffLineLocation) {
                        mBdLocation=location;
                        getSave_Token(mHandler);
                        if (AppcationUtils.getInstance().getAppcationHome().client != null) {
                            AppcationUtils.getInstance().getAppcationHome().client.stop();
                        }
                    }else if (locType == 62
                            || locType == 167) {
                        dialog.dismiss();
                        if (AppcationUtils.getInstance().getAppcationHome().client != null) {
                            AppcationUtils.getInstance().getAppcationHome().client.stop();
                        }
                        if (mLocManager == null) {
                            mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        }
                        if (!mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            // 未打开位置开关，可能导致定位失败或定位不准，提示用户或做相应处理
                            openGPS(context);
                        }
                    }
                    // Returns false in every case.
                    return false;
                }
            });
            LocationClient locationClient = AppcationUtils.getInstance()
                    .getAppcationHome().client;
            // start() is skipped when the shared client is null; the progress dialog then stays
            // open with no fix coming.
            if (locationClient != null) {
                locationClient.start();
            }
        }else {
            ToastUtil.show("未签到");
        }
    }
    /*
    签到
     */
    private void qiaodao()
    {
        // Runs only while onwork is N, so after a completed sign-in the tap does nothing and shows
        // no message.
        if (Scache.getString("onwork","N").equals("N"))
        {
            dialog.setPVisibility(View.VISIBLE);
            dialog.setIVisibility(View.INVISIBLE);
            dialog.setDText("签到中");
            dialog.show();
            AppcationUtils.getInstance().getAppcationHome().setMyLocationListener(new AppcationHome.setLocation() {
                @Override
                public boolean locationListent(BDLocation location) {
                    flag=1;
                    int locType = location.getLocType();
                    if (locType == BDLocation.TypeGpsLocation
                            || locType == BDLocation.TypeNetWorkLocation
                            || locType == BDLocation.TypeOffLineLocation) {
                        mBdLocation=location;
                        getSave_Token(mHandler);
                        if (AppcationUtils.getInstance().getAppcationHome().client != null) {
                            AppcationUtils.getInstance().getAppcationHome().client.stop();
                        }
                    } else if (locType == 62
                            || locType == 167) {
                        dialog.dismiss();
                        if (AppcationUtils.getInstance().getAppcationHome().client != null) {
                            AppcationUtils.getInstance().getAppcationHome().client.stop();
                        }
                        if (mLocManager == null) {
                            mLocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                        }
                        if (!mLocManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                            // 未打开位置开关，可能导致定位失败或定位不准，提示用户或做相应处理
                            openGPS(context);
                        }
                    }
                    return false;
                }
            });
            LocationClient locationClient = AppcationUtils.getInstance()
                    .getAppcationHome().client;
            if (locationClient != null) {
                locationClient.start();
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Reached after the request made in onClick: code 100 continues to sign-in and code 200 to
        // sign-out.
        if (requestCode == 100) {
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
                // When a denial comes with no rationale to show, for example after the user chose
                // not to be asked again, asking again won't help. The dialog therefore sends the
                // user to this app's settings page, and the method returns without calling super.
                if (showRequestPermission == false && !granted) {
                    if (mAlertDialog == null) {
                        mAlertDialog = new AlertDialog.Builder(context).setMessage("您需要授权定位权限").
                                setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // The package Uri makes the settings screen open this
                                        // app's own details page.
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        // It can't be closed by back or by an outside touch, so only its two
                        // buttons dismiss it.
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    } else {
                        if (mAlertDialog.isShowing() == false) {
                            mAlertDialog.show();
                        }
                    }
                    return;
                }
                // A denial that can still be asked again only clears allGranted, so nothing
                // proceeds and the user must tap again.
                allGranted &= granted;
            }
            // With an empty result array the loop is skipped and allGranted stays true, so qiaodao
            // still runs.
            if (allGranted) {
                qiaodao();
            }
        }else if (requestCode == 200)
        {
            // Same handling as code 100, but a full grant resumes qiantui.
            boolean allGranted = true;
            for (int i = 0; i < grantResults.length; i++) {
                String permission = permissions[i];
                boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                boolean showRequestPermission = ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, permission);
                if (showRequestPermission == false && !granted) {
                    if (mAlertDialog == null) {
                        mAlertDialog = new AlertDialog.Builder(context).setMessage("您需要授权定位权限").
                                setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    } else {
                        if (mAlertDialog.isShowing() == false) {
                            mAlertDialog.show();
                        }
                    }
                    return;
                }
                allGranted &= granted;
            }
            if (allGranted) {
                qiantui();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Offers to open the system location settings. The result returns to onActivityResult, which
     * only calls super, so the user must tap the button again once GPS is on.
     */
    public void openGPS(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AttendanceActivity.this);
        builder.setMessage("请打开GPS,完成签到");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(
                                Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0);
                    }
                });
        builder.setNeutralButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.show();

    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Sends the sign-in request (sign_type ON) with the given fix. If no save_token is cached it
     * fetches one instead, and the -2 reply calls back here with mBdLocation.
     */
    public void xutils1(BDLocation location){
        // Without a connection the progress dialog is closed and a toast is shown, which ends the
        // attempt.
        if (Futil.isNetworkConnected()) {
            if (TextUtils.isEmpty(Scache.getString("save_token", "")))
            {
                getSave_Token(mHandler);
            }else {
                HashMap<String, String> map = new HashMap<String, String>();
                // Encrypt.AddMap fills the common fields from the user_id and session_rndid in
                // SpUtil. The sign fields follow, with the coordinates turned into strings by
                // concatenation.
                Encrypt.AddMap(map,"mlgj_api", "attendance", "sign_on", SpUtil.getString("user_id",
                        null), SpUtil.getString("session_rndid", null));
                map.put("save_token",Scache.getString("save_token", ""));
                //经度
                map.put("sign[lng]",location.getLongitude()+"");
                //纬度
                map.put("sign[lat]",location.getLatitude()+"");
                map.put("sign[sign_type]","ON");
                // property_id and community_id fall back to empty strings when SpUtils has no
                // value for them.
                map.put("sign[property_id]",SpUtils.getString("property_id", ""));
                map.put("sign[community_id]",SpUtils.getString("community_id",""));
                map.put("sign[address]",location.getAddress().address);
                // The reply arrives in mHandler as code -15.
                Futil.xutils(Command.TextUrl, map, this.mHandler, -15);}
        } else {
            dismiss();
            ToastUtil.show("无网络");
        }
    }
    /**
     * Same request as xutils1, but with sign_type OFF and reply code -16. The AddMap arguments are
     * identical, so the sign_type field is what tells the two requests apart.
     */
    public void xutils2(BDLocation location){
        if (Futil.isNetworkConnected()) {
            if (TextUtils.isEmpty(Scache.getString("save_token", "")))
            {
                getSave_Token(mHandler);
            }else {
                HashMap<String, String> map = new HashMap<String, String>();
                Encrypt.AddMap(map,"mlgj_api", "attendance", "sign_on", SpUtil.getString("user_id",
                        null), SpUtil.getString("session_rndid", null));
                map.put("save_token",Scache.getString("save_token", ""));
                //经度
                map.put("sign[lng]",location.getLongitude()+"");
                //纬度
                map.put("sign[lat]",location.getLatitude()+"");
                map.put("sign[sign_type]","OFF");
                map.put("sign[property_id]",SpUtils.getString("property_id", ""));
                map.put("sign[community_id]",SpUtils.getString("community_id",""));
                map.put("sign[address]",location.getAddress().address);
                // Code -16 routes the reply to the sign-out branch, which caches offwork.
                Futil.xutils(Command.TextUrl, map, this.mHandler, -16);}
        } else {
            dismiss();
            ToastUtil.show("无网络");
        }
    }
    /*
    时间填充
     */
    public String Stringinsert(String Time,String data,int b){
        // Inserts data at index b: Stringinsert("1830", ":", 2) gives "18" + ":" + "30" = "18:30".
        // A Time shorter than b throws StringIndexOutOfBoundsException.
        String value=Time.substring(0,b) + data + Time.substring(b,Time.length());
        return value;
    }
}
