/*
 * Shows the app's about screen and, on start, chains two server calls: access(false) fetches the
 * app config and keeps the service phone number, and then xutils() checks for a newer version
 * using the installed version code. Both replies reach mHandler, which branches on the code passed
 * to Futil.xutils (-246 config, -245 config for dialing, -29 version) and dismisses the inherited
 * dialog before parsing. setheader runs before the first request because it fills mVersionCode,
 * which xutils sends. Confirming an update starts DownAPKService and hands it a Messenger around
 * the same handler.
 */
package com.solsano.cpprhgj.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.receiver.DownAPKService;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements View.OnClickListener {

    Context context = this;
    RelativeLayout header;
    private TextView tvVersion;
    private int mVersionCode;
    private String mVersionName;
    /**
     * The callback returns false for every code, so Handler.handleMessage also runs after it. Each
     * branch expects msg.obj to be a JSONObject with a string "state". If "state" is missing, a
     * JSONException is thrown and only logged.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            //获取版本更新信息
            if (msg.what == -29) {
                dialog.dismiss();
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    // Only the string "1" counts as success; any other state shows return_data as
                    // a toast.
                    if (obj.getString("state").equals("1")) {
                        JSONObject object = obj.optJSONObject("return_data");
                        final String s = object.optString("info");
                        final String sdk_url = object.optString("sdk_url");
                        new AlertDialog.Builder(context)
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                //启动service去下载APK
                                if (!Futil.isServiceRunning()) {
                                    Intent intent2 = new Intent(getApplicationContext(), DownAPKService.class);
                                    // The Messenger wraps mHandler so the service can post
                                    // messages back to this activity's handler.
                                    intent2.putExtra(
                                            "messenger",
                                            new Messenger(mHandler));
                                    intent2.putExtra("apk_url",sdk_url);
                                    Log.d("this is downservice","this is downservice"+ sdk_url);
                                    context.startService(intent2);
                                } else {
                                    ToastUtil.show("下载中请稍后...");
                                }
                                dialog.dismiss();
                            }
                        }).setMessage(s).show();
                    } else {
                        ToastUtil.show(obj.optString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -245) {
                dialog.dismiss();
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        JSONObject object = obj.optJSONObject("return_data");
                        phone = object.optString("kefu_tel");
                        if (!TextUtils.isEmpty(phone)) {
                            // ACTION_DIAL only puts the number into the dialer; the user still has
                            // to place the call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                        } else {
                            ToastUtil.show("客服电话为空");
                        }

                    } else {
                        ToastUtil.show(obj.optString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (msg.what == -246) {
                dialog.dismiss();
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    if (obj.getString("state").equals("1")) {
                        JSONObject object = obj.optJSONObject("return_data");
                        phone = object.optString("kefu_tel");
                    } else {
                        ToastUtil.show(obj.optString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }finally {
                    // Because this is in finally, the version check follows the config reply
                    // whether or not parsing or the state check succeeded.
                    xutils();
                }
            }
            return false;
        }
    });
    private String phone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_main);
        setheader();
        setListener();
        access(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * dial picks the reply code. true gives -245, which dials on success. false gives -246, which
     * only caches the number and then triggers the version check. Without a network nothing is
     * sent, so no version check follows from here either.
     */
    public void access(boolean dial) {
        if (Futil.isNetworkConnected()) {
            dialog.show();
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("app_id", Command.app_id);
            map.put("app_secret", Command.app_secret);
            map.put("access_token", Encrypt.getString("mlgj_api", "app_config", "config"));

            map.put("m", "mlgj_api");
            map.put("f", "app_config");
            map.put("a", "config");

            // data_ver defaults to 0 when it is not cached, and both GPS values are read with a
            // null default.
            map.put("data_ver", Scache.getInt("data_ver", 0) + "");
            map.put("gps_lng", SpUtil.getString("lng", null));
            map.put("gps_lat", SpUtil.getString("lat", null));


            Futil.xutils(Command.TextUrl, map, mHandler, dial?-245:-246);
        } else {
            ToastUtil.show("请检查网络");
        }
    }

    public void setheader() {
        header = (RelativeLayout) findViewById(R.id.about_main_header);
        tvVersion = (TextView) findViewById(R.id.about_main_tv1);
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "关于昌平保障房管家");
        // The version name and code come from the installed package. If the lookup fails, they
        // stay null and 0, the title keeps its layout text, and xutils later sends versioncode
        // "0".
        PackageManager mPackageManager = AppcationUtils.getInstance().getAppcationHome().getPackageManager();
        try {
            PackageInfo pi = mPackageManager.getPackageInfo(AppcationUtils.getInstance().getAppcationHome().getPackageName(), PackageManager.GET_CONFIGURATIONS);
            mVersionName = pi.versionName;
            mVersionCode = pi.versionCode;
            tvVersion.setText("昌平保障房管家V" + mVersionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

    }

    // 设置点击监听
    public void setListener() {
        findViewById(R.id.shengming).setOnClickListener(this);
        findViewById(R.id.shengming1).setOnClickListener(this);
        findViewById(R.id.weixin).setOnClickListener(this);
        findViewById(R.id.youxiang).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // shengming and shengming1 open the same ProtocolActivity and differ only in the flag
            // extra, "1" or "0".
            case R.id.shengming:
                Intent intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("flag","1");
                startActivity(intent);
                break;
            case R.id.shengming1:

                 intent = new Intent(context, ProtocolActivity.class);
                intent.putExtra("flag","0");
                startActivity(intent);
                break;
            case R.id.weixin:
                // Dials straight away when the startup config reply cached a number; otherwise it
                // fetches the number again with dial=true.
                if(!TextUtils.isEmpty(phone)){
                    Intent intent1 = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent1);
                }else{
                    access(true);
                }
                break;
            case R.id.youxiang:
                // Tapping this row reruns the same version check that startup performs.
                xutils();
                break;
            default:
                break;
        }
    }

    //检测版本更新信息
    private void xutils() {
        // versioncode is the integer from setheader as text; an installed versionCode of 12 is
        // sent as "12". The reply arrives under -29, and that branch dismisses the dialog shown
        // just after the request is queued.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.AddMap(map, "mlgj_api", "version", "get_verion_info", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("versioncode", mVersionCode + "");

            Futil.xutils(Command.TextUrl, map, mHandler, -29);
            dialog.show();
        } else {
            ToastUtil.show("请链接网络后再试");
        }
    }
}
