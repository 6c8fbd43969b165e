/*
 * Settings screen for the smart-device features. The stored "role" decides which entries appear:
 * "admin" shows the card-application, device-scan and door-management entries, "normal" hides
 * them, and any other value leaves the layout's default visibility. Three icons toggle the boolean
 * preferences cankaimen, canzhendong and canshengyin, and each click writes the new value straight
 * back to storage. The device-scan entry first checks coarse location permission on API 23+.
 * Request code 123 is shared by the permission request and the app-settings launch.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.chageSN.DeviceScanActivity;
import com.solsano.cpprhgj.menjinguanli.MenjinguanliActivity;

public class ZhinengshebeiSettingActivity extends Activity implements View.OnClickListener {

    private ImageView back,img1,img2,img3;
    /**
     * Cached copies of the three switches; onClick reads them again from storage before flipping,
     * so these only reflect the last read.
     */
    private boolean mCankaimen;
    private boolean mCanshengyin;
    private boolean mCanzhendong;
    private RelativeLayout mViewById;
    private RelativeLayout mZhika;
    private AlertDialog dialog;
    private SharePreferenceUtil SpUtil;
    /**
     * Only index 0 is used, both by checkVersion and by the permission result.
     */
    private String[] permissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION};// 判断定位权限
    private View mMenJinGuanLi;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zhinengshebeisetting_activity);
        SpUtil = new SharePreferenceUtil(this);
        mViewById = (RelativeLayout) findViewById(R.id.relativeLayout4);
        mZhika = (RelativeLayout) findViewById(R.id.relativeLayout5);
        mMenJinGuanLi = findViewById(R.id.relativeLayout6);

        // The card entry needs an NFC adapter: without one it is hidden whatever the role, and
        // with one only "admin" shows it and "normal" hides it.
        NfcAdapter mNfcAdapter = NfcAdapter.getDefaultAdapter(ZhinengshebeiSettingActivity.this);
        if (mNfcAdapter!=null) {
            if (SpUtil.getString("role", "").equals("normal")) {
                mZhika.setVisibility(View.GONE);
            }else if (SpUtil.getString("role","").equals("admin")){
                mZhika.setVisibility(View.VISIBLE);
                mZhika.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(ZhinengshebeiSettingActivity.this, ShenQingzhikaActivity1.class));

                    }
                });
            }
        }else {
            mZhika.setVisibility(View.GONE);
        }


        // The device-scan entry follows the same role rule, but opening it also depends on
        // location permission through checkVersion.
        if (SpUtil.getString("role", "").equals("normal")) {
            //不显示
            mViewById.setVisibility(View.GONE);
        } else if (SpUtil.getString("role","").equals("admin")){
            mViewById.setVisibility(View.VISIBLE);
            mViewById.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkVersion()) {
                        startActivity(new Intent(ZhinengshebeiSettingActivity.this, DeviceScanActivity.class));
                    }
                }
            });
        }
        if (SpUtil.getString("role", "").equals("normal")){
            mMenJinGuanLi.setVisibility(View.GONE);
        }else if (SpUtil.getString("role","").equals("admin")){
            mMenJinGuanLi.setVisibility(View.VISIBLE);
            mMenJinGuanLi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(ZhinengshebeiSettingActivity.this, MenjinguanliActivity.class));
                }
            });
        }
        // init must come before setListener, because setListener puts listeners on the views that
        // init looks up; reversed, back would still be null.
        init();
        setListener();
    }


    /**
     * Opens this app's system details page so the user can grant the permission by hand there.
     */
    private void goToAppSetting() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    //运行时权限处理
    private void showDialogTipUserGoToAppSettting() {
        dialog = new AlertDialog.Builder(this)
                .setTitle("定位权限不可用")
                .setMessage("请在-应用设置-权限管理-中,允许使用定位权限!")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 跳转到应用设置界面
                        goToAppSetting();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
    //运行时权限处理
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only handles request code 123 from startRequestPermission; below API 23 checkVersion
        // never asks, so no result comes here.
        if (requestCode == 123 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {// 权限被用户拒绝了
                // After a denial, a false rationale flag means the system will not show the prompt
                // again, so only app settings can grant the permission; otherwise the screen
                // closes.
                if (!shouldShowRequestPermissionRationale(permissions[0])) {// 用户选择了"不再提示"选项后
                    showDialogTipUserGoToAppSettting();
                } else {
                    finish();
                }
            } else {// 权限被用户同意了
                // Permission granted: opens the scan screen that the click was trying to reach.
                startActivity(new Intent(ZhinengshebeiSettingActivity.this, DeviceScanActivity.class));
            }
        }
    }
   //开始提交请求权限
    private void startRequestPermission() {
        ActivityCompat.requestPermissions(this, permissions, 123);
    }
    //显示提示窗口
    private void showDialogRequestPermission() {
        new AlertDialog.Builder(this)
                .setTitle("定位权限不可用")
                .setMessage("需要开启定位权限!")
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startRequestPermission();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).setCancelable(false).show();
    }
   //检查定位权限
    private Boolean checkVersion() {
        // Returns true at once below API 23, where the permission is granted at install. On 23+ it
        // returns false and shows the request dialog when the permission is missing, so the click
        // opens the scan only if the permission is already held.
        boolean isOK = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int code = ContextCompat.checkSelfPermission(this, permissions[0]);
            if (code != PackageManager.PERMISSION_GRANTED) {// 权限被用户拒绝了
                showDialogRequestPermission();
                isOK = false;
            }
        }
        return isOK;
    }

    private void setListener() {
        back.setOnClickListener(this);
        img1.setOnClickListener(this);
        img3.setOnClickListener(this);
        img2.setOnClickListener(this);
    }
    private void init() {
        // Each switch counts as on (true) if it was never stored.
        mCankaimen = SharedPreUtils.getBoolean("cankaimen", true, this);
        mCanshengyin = SharedPreUtils.getBoolean("canshengyin", true, this);
        mCanzhendong = SharedPreUtils.getBoolean("canzhendong", true, this);
        back = ((ImageView) findViewById(R.id.back));
        //允许开门图标
        img1 = ((ImageView) findViewById(R.id.img1));
        //是否震动图标
        img2 = (ImageView) findViewById(R.id.img2);
        // For all three switches, ico41h marks on and ico41 marks off.
        if (mCankaimen) {
            img1.setImageResource(R.drawable.ico41h);
        }else {
            img1.setImageResource(R.drawable.ico41);
        }
        //是否声音图标
        img3 = ((ImageView) findViewById(R.id.img3));
        if (mCanshengyin) {
            img3.setImageResource(R.drawable.ico41h);
        }else {
            img3.setImageResource(R.drawable.ico41);
        }
        if (mCanzhendong) {
            img2.setImageResource(R.drawable.ico41h);
        }else {
            img2.setImageResource(R.drawable.ico41);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                //返回
                finish();
                break;
            case R.id.img1:
                //允许开门
                mCankaimen = SharedPreUtils.getBoolean("cankaimen", true, this);
                if (mCankaimen) {
                    SharedPreUtils.putBoolean("cankaimen",false,this);
                    img1.setImageResource(R.drawable.ico41);
                }else {
                    SharedPreUtils.putBoolean("cankaimen",true,this);
                    img1.setImageResource(R.drawable.ico41h);
                }
                break;
            case R.id.img2:
                //是否震动
                mCanzhendong = SharedPreUtils.getBoolean("canzhendong", true, this);
                if (mCanzhendong) {
                     SharedPreUtils.putBoolean("canzhendong",false,this);
                    img2.setImageResource(R.drawable.ico41);
                }else {
                    SharedPreUtils.putBoolean("canzhendong",true,this);
                    img2.setImageResource(R.drawable.ico41h);
                }
                break;
            case R.id.img3:
                //是否声音
                mCanshengyin = SharedPreUtils.getBoolean("canshengyin", true, this);
                if (mCanshengyin) {
                    SharedPreUtils.putBoolean("canshengyin",false,this);
                    img3.setImageResource(R.drawable.ico41);
                }else {
                    SharedPreUtils.putBoolean("canshengyin",true,this);
                    img3.setImageResource(R.drawable.ico41h);
                }
                break;
        }
    }


}
