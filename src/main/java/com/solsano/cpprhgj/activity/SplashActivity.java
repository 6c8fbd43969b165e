/*
 * Startup screen that requires a one-time privacy consent and then routes to the main or login
 * screen. next reads the "yinsi" flag: without "Y" it shows a non-cancellable dialog with two
 * tappable document titles and agree and exit buttons; with "Y" it goes straight on. Every path
 * forward ends in shouquanNext, which posts message 12 so the handler checks the login state one
 * second later and starts the next screen. onRequestPermissionsResult and tishijinru handle denied
 * permissions by offering the system settings page or continuing anyway.
 */
package com.solsano.cpprhgj.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.LocationClient;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.AppcationUtils;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.constant.Futil;

@SuppressLint("NewApi")
public class SplashActivity extends BaseActivity {
    private LocationClient client;
    private AlertDialog mAlertDialog;
    /**
     * Private "onstart" preferences, holding the "yinsi" consent flag and the "shouquan" flag.
     */
    private SharedPreferences sp;
    private Dialog mAlertDialog1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_main);
        sp = getSharedPreferences("onstart", MODE_PRIVATE);
        next();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
        }
    }

    private void next() {
        final String yinsi = sp.getString("yinsi", "");
        // Only the exact value "Y" counts as consent. An empty or any other stored value shows the
        // dialog again on the next launch.
        if (TextUtils.isEmpty(yinsi) || !yinsi.equals("Y")) {
            mAlertDialog1 = new Dialog(context, R.style.yinsi);
            // Together these stop back presses and outside taps from closing the dialog, so the
            // user must press agree or exit.
            mAlertDialog1.setCancelable(false);
            mAlertDialog1.setCanceledOnTouchOutside(false);
            View inflate = LayoutInflater.from(context).inflate(R.layout.yinsi, null);
            mAlertDialog1.setContentView(inflate);
            TextView content = (TextView) inflate.findViewById(R.id.content);
            String ss = getString(R.string.yinsi);
            SpannableStringBuilder clickString = new SpannableStringBuilder(ss);
            TextClick textClick = new TextClick("1");
            // The spans cover the first two 《…》 pairs in the string resource, brackets included.
            // For "a《X》b《Y》", i is 1 and i1 is 3, giving span 1..4. The second search starts at
            // i1, so start is 5 and end is 7, giving span 5..8. The resource must contain both
            // pairs, because a missing bracket gives -1 and setSpan rejects the range.
            int i = ss.indexOf("《");
            int i1 = ss.indexOf("》");
            clickString.setSpan(textClick, i, i1 + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The first title opens ProtocolActivity with flag "1" and the second with flag "0".
            TextClick textClick2 = new TextClick("0");
            int start = ss.indexOf("《", i1);
            int end = ss.indexOf("》", start);
            clickString.setSpan(textClick2, start, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Log.d("TAG", "next: i=" + i + "---i1=" + i1 + "---start=" + start + "---end=" + end);
            // The LinkMovementMethod set next is what passes taps on the text to the
            // ClickableSpans; without it the titles would not respond.
            content.setText(clickString);
            //开始响应点击事件
            content.setMovementMethod(LinkMovementMethod.getInstance());
            inflate.findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Consent is saved with apply before continuing, so later launches skip the
                    // dialog. initAll is called here only on this first-agreement path; the else
                    // branch below does not call it.
                    SharedPreferences.Editor edit = sp.edit();
                    edit.putString("yinsi", "Y");
                    edit.apply();
                    getPermission();
                    AppcationUtils.getInstance().getAppcationHome().initAll();
                    mAlertDialog1.dismiss();
                }
            });
            inflate.findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ends the process, so the app cannot be reached without agreeing.
                    System.exit(0);
                    mAlertDialog1.dismiss();
                }
            });
            mAlertDialog1.show();
        } else {
            getPermission();
        }

    }

    /**
     * Clickable document title. Its tag is sent as the "flag" extra, so ProtocolActivity can tell
     * which title was tapped.
     */
    private class TextClick extends ClickableSpan {
        private String tag = "1";

        public TextClick(String tag) {
            this.tag = tag;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(context, ProtocolActivity.class);
            intent.putExtra("flag", tag);
            startActivity(intent);
        }

        /**
         * Does not call super, so the title is only recoloured green and gets no link underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ActivityCompat.getColor(context, R.color.holo_green_light));
        }
    }

    /**
     * Goes straight on to shouquanNext; the stored "shouquan" value does not change the path.
     */
    private void getPermission() {
        String shouquan = sp.getString("shouquan", "");
        shouquanNext();
    }

    private void shouquanNext() {
        // The one-second delay keeps the splash layout visible; the handler acts only on what
        // value 12.
        handler.sendEmptyMessageDelayed(12, 1000);
    }


    Handler handler = new Handler() {
        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 12) {
                String chat_pwd = SharedPreUtils.getString("chat_pwd", context);
                // Futil.isLogin picks the target screen, and the login path stops push delivery
                // first. Both paths finish the splash, so pressing back does not return to it.
                if (Futil.isLogin()) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    JPushInterface.stopPush(context);
                    Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for request code 100 are checked in order. A denied permission whose rationale
        // is no longer offered (denied with "don't ask again") shows the settings dialog and
        // returns at once, skipping later entries. Otherwise result stays 1 only if every entry
        // was granted: granted followed by a denial that still offers a rationale gives 1&0 = 0
        // and leads to tishijinru. An empty array leaves result at 1 and continues.
        if (requestCode == 100) {
            int result = 1;
            //遍历每个授权结果
            for (int i = 0; i < grantResults.length; i++) {
                String per = permissions[i];
                boolean b = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                //表示用户选择了“拒绝并不再提示”按钮
                // 因为刚开始requestPermission的时候shouldShowRequestPermissionRationale也是返回false
                //所以需要配合前面权限通过的判断一起使用
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, per) && !b) {
                    // Built once and kept in mAlertDialog; later denials only show it again if it
                    // is hidden.
                    if (mAlertDialog == null) {
                        // The negative button, labelled confirm, opens this app's details page in
                        // system settings. The positive button, labelled cancel, falls back to
                        // tishijinru.
                        mAlertDialog = new AlertDialog.Builder(this)
                                .setMessage("您需要授权存储,电话权限")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //需要跳系统设置页面让用户手动授权
                                        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        // A "package" URI with this app's package name makes the
                                        // settings page open on this app's own details, where
                                        // permissions can be granted by hand.
                                        Uri uri = Uri.fromParts("package", getApplicationContext().getPackageName(), null);
                                        intent.setData(uri);
                                        startActivity(intent);
                                        dialog.dismiss();
                                    }
                                })
                                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        tishijinru();
                                    }
                                })
                                .create();
                        mAlertDialog.setCanceledOnTouchOutside(false);
                        mAlertDialog.setCancelable(false);
                        mAlertDialog.show();
                    } else {
                        if (!mAlertDialog.isShowing()) {
                            mAlertDialog.show();
                        }
                    }
                    return;
                }
                result &= b ? 1 : 0;
            }
            //说明所有权限都已经通过
            if (result != 0) {
                shouquanNext();
            } else {
                tishijinru();
            }
        }
    }

    /**
     * Final prompt when permissions are missing. Confirm saves "shouquan" as "Y" and continues
     * through shouquanNext; the other button finishes the splash. The dialog is non-cancellable,
     * so one of the two buttons must be chosen.
     */
    private void tishijinru() {

        AlertDialog builder = new AlertDialog.Builder(this)
                .setMessage("您未授权APP功能实现所需权限,您可在使用过程中进行相应授权")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences.Editor edit = sp.edit();
                        edit.putString("shouquan", "Y");
                        edit.apply();
                        shouquanNext();
                    }
                })
                .setNegativeButton("取消授权不用APP", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SplashActivity.this.finish();
                    }
                })
                .create();
        builder.setCanceledOnTouchOutside(false);
        builder.setCancelable(false);
        builder.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
