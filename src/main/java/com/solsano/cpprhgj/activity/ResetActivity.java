/*
 * Runs the password-reset screen. The user loads an image captcha, asks for an SMS code for a
 * phone number, then submits that code with a new password typed twice. Network replies reach
 * mHandler, which branches on the message code each request was sent with: -4 for the SMS request
 * and -5 for the reset. Message 520 drives a one-second countdown on the "send code" label. The
 * label becomes tappable again when the countdown reaches zero or the SMS request fails, and a
 * successful reset closes the screen.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ResetActivity extends BaseActivity implements View.OnClickListener,TextWatcher {
    Intent intent;
    RelativeLayout header;
    EditText etPassword,etSpassword,etSecurity,etPhoneNumber;
    Button btn;
    TextView tvSendCode;
    /**
     * Shows the image captcha; tapping it loads a new one.
     */
    private ImageView mImImgCode;
    /**
     * Holds the captcha text the user reads off mImImgCode; the SMS request sends it as
     * img_vercode.
     */
    private EditText mEtImgCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_mian);
        setupview();
        setheader();
    }
    /**
     * Downloads a captcha image as raw bytes into mImImgCode, with the shared dialog shown until
     * the request ends; with no network it only shows a toast.
     */
    public void xutilsImageCode(){
        if(Futil.isNetworkConnected()){
            dialog.show();
            // The app id, the secret and a token from Encrypt.getString all travel in the query
            // string of a GET request.
            RequestParams params = new RequestParams(Command.TextUrl+
                    "?m=mlgj_api&f=get_vercode_img&a=get_vercode_img&app_id="+Command.app_id+"&app_secret="
                    + Command.app_secret+ "&access_token="+Encrypt.getString("mlgj_api","get_vercode_img","get_vercode_img"));
            x.http().get(params, new Callback.CommonCallback<byte[]>() {
                @Override
                public void onSuccess(byte[] result) {
                    // Skipping the memory cache, turning off disk caching and using a random UUID
                    // signature make Glide show each new byte array instead of a cached earlier
                    // captcha.
                    Glide.with(context)
                            .load(result)
                            .skipMemoryCache(true)
                            .signature(new StringSignature(
                                    UUID.randomUUID().toString()))
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .crossFade()
                            .fitCenter()
                            .into(mImImgCode);


                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    ToastUtil.show("请求图片验证码失败");

                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, so the dialog shown above is always
                    // dismissed.
                    dialog.dismiss();
                }
            });
        }else{
            ToastUtil.show("无网络");
        }
    }

    /**
     * Binds the views. The code field and both password fields use this activity as their
     * TextWatcher, so afterTextChanged can enable the submit button.
     */
    public void setupview(){
        header=(RelativeLayout) findViewById(R.id.reset_main_header);
        etPhoneNumber=(EditText) findViewById(R.id.reset_main_phonynumber);
        etSecurity=(EditText) findViewById(R.id.reset_main_securitypassword);
        etSecurity.addTextChangedListener(this);
        etPassword=(EditText) findViewById(R.id.reset_main_password);
        etPassword.addTextChangedListener(this);
        etSpassword=(EditText) findViewById(R.id.reset_main_spassword);
        etSpassword.addTextChangedListener(this);
        tvSendCode = (TextView) findViewById(R.id.reset_main_tv_getpassword);


        btn=(Button) findViewById(R.id.reset_main_btn);
        btn.setOnClickListener(this);
        tvSendCode.setOnClickListener(this);

        mImImgCode = (ImageView) findViewById(R.id.im_img_code);
        mImImgCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xutilsImageCode();
            }
        });
        mEtImgCode = (EditText) findViewById(R.id.et_img_code);

        // Loads the first captcha as soon as the views are bound.
        xutilsImageCode();

    }

    /**
     * Handles the submit button and the "get code" label. With no network neither one proceeds,
     * and message 0 dismisses the dialog and shows a toast.
     */
    @Override
    public void onClick(View v) {
        // Built fresh on each click, so entries from one request never carry into the next.
        HashMap<String, String> xmap = new HashMap<String, String>();
        if(!Futil.isNetworkConnected()){
            Message msg=new Message();
            msg.what=0;
            mHandler.sendMessage(msg);
            return;
        }
        String phone = etPhoneNumber.getText().toString();

        switch (v.getId()) {
            case R.id.reset_main_btn://提交
                mHandler.sendEmptyMessage(2);
                String security=etSecurity.getText().toString();
                String pas=etPassword.getText().toString();
                String spas=etSpassword.getText().toString();
                // Checks run in order: a code of at least six characters, then both passwords
                // non-empty, then the two passwords equal. The first failure shows a toast and
                // nothing is sent.
                if(security==null||security.length()<6){
                   ToastUtil.show("验证码错误");
                }else{
                    if(TextUtils.isEmpty(pas)||TextUtils.isEmpty(spas)){
                        ToastUtil.show("密码不能为空");
                    }else{
                        if(!pas.equals(spas)){
                        ToastUtil.show("输入密码不一致");
                        }else{
                            dialog.setDText("正在提交");
                            dialog.setPVisibility(View.VISIBLE);
                            dialog .setIVisibility( View.INVISIBLE);
                            dialog.show();
                            Encrypt.setMap(xmap, "mlgj_api", "sendsms","get_userpwd");
                            xmap.put("mobile_phone", phone);
                            xmap.put("verification_code", security);
                            // Only MD5 hashes of the passwords go into the request, never the
                            // typed text.
                            xmap.put("password_new", Encrypt.MD5(pas));
                            xmap.put("password_new_confirm", Encrypt.MD5(spas));
                            // The reply reaches mHandler under code -5, whose branch reads state
                            // and return_data from it.
                            Futil.xutils(Command.TextUrl, xmap, mHandler, -5);
                        }
                    }
                }
                break;
            case R.id.reset_main_tv_getpassword://获取验证码
                // A phone number shorter than 11 characters is rejected before any request is
                // made.
                if(phone.length()<11||phone==null){
                    ToastUtil.show("手机号码错误");
                }else{
                    String imgCode = mEtImgCode.getText().toString().trim();
                    if(TextUtils.isEmpty(imgCode)){
                        ToastUtil.show("请输入图片验证码");
                    }else{
                        // Locks the label before sending, so repeated taps can't fire a second SMS
                        // request while the countdown runs.
                        tvSendCode.setClickable(false);
                        tvSendCode.setText("60秒后重试");
                        Encrypt.setMap(xmap, "mlgj_api", "sendsms", "getpwd_vercode");
                        xmap.put("mobile_phone", phone);
                        xmap.put("img_vercode", imgCode);
                        Futil.xutils(Command.TextUrl, xmap, mHandler, -4);
                        // Starts the countdown at 60 seconds; arg1 carries the seconds left.
                        mHandler.obtainMessage(520,60,0).sendToTarget();
                    }

                }
                break;
        }
    }
    public void setheader(){
        setMiddleTextview(header, "重置密码");
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              finish();
            }
        }, true);
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
    @Override
    public void afterTextChanged(Editable s) {
        // Enables submit once the code and both passwords each have at least two characters;
        // onClick validates the fields again.
        if(etSecurity.getText().toString().length()>1 && etPassword.getText().toString().length()>1 &&etSpassword.getText().toString().length()>1){
            btn.setEnabled(true);
        }
    }
    /**
     * 返回信息
     */
    Handler mHandler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            // Codes -5 and -4 carry a JSONObject in msg.obj with an int state, where 1 means
            // success, and a return_data text shown to the user.
            int what = msg.what;
            switch(what){
                case -5:
                    JSONObject object = (JSONObject) msg.obj;
                    try {
                        int state = object.getInt("state");
                        String return_data = object.getString("return_data");
                        if(state==1){
                            ToastUtil.show(return_data);
                            dialog.dismiss();
                            // A successful reset closes the screen.
                            finish();

                        }else{
                            ToastUtil.show(return_data);
                            dialog.dismiss();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -4:
                    JSONObject object1 = (JSONObject) msg.obj;
                    try {
                        int state = object1.getInt("state");
                        String return_data = object1.getString("return_data");
                        if(state==1){
                            ToastUtil.show(return_data);
                        }else{
                            // A failed SMS request loads a new captcha, cancels the pending
                            // countdown ticks and makes the label tappable again.
                            xutilsImageCode();
                            ToastUtil.show(return_data);
                            mHandler.removeMessages(520);
                            tvSendCode.setText("获取验证码");
                            tvSendCode.setClickable(true);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 0:
                    dialog.dismiss();
                    ToastUtil.show("无网络，请检查手机网络...");
                    break;
                case 1:
                    dialog.dismiss();
                    ToastUtil.show("服务器繁忙，请稍候重试...");
                    break;
                case 10000:
                    try {
                        // Waits three seconds on the handler's thread; the finally block dismisses
                        // the dialog even if the sleep is interrupted.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }finally {
                        dialog.dismiss();
                    }
                    break;
                case 520:
                    // Each tick shows arg1, then queues the next tick one second later with arg1
                    // minus one: 60, 59, and so on down to 0.
                    int arg1 = msg.arg1;
                    tvSendCode.setText(arg1 + "秒后重试");
                    Message message = mHandler.obtainMessage(520, arg1 - 1, 0);
                    mHandler.sendMessageDelayed(message, 1000);
                    // At zero, the tick queued just above (arg1 -1) is removed again, which ends
                    // the countdown and restores the label.
                    if (msg.arg1 == 0) {
                        mHandler.removeMessages(520);
                        tvSendCode.setText("获取验证码");
                        tvSendCode.setClickable(true);
                    } else {
                        tvSendCode.setClickable(false);
                    }

                    break;

            }
        }
    };
    /**
     * Sleeps 60 times for 950 ms each, about 57 seconds in total, then calls Thread.run.
     */
    class innerThread extends Thread {
        @Override
        public void run() {
            for (int i = 0; i < 60; i++) {
                try {
                    try {
                        Thread.sleep(950);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                } catch (Throwable throwable) {
                    throw throwable;
                }
            }
            super.run();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears every pending message, countdown ticks included, so none reach the views of a
        // destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
