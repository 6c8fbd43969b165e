/*
 * Scans a QR code, or takes a typed pass code, and looks it up on the server, then lets the user
 * release the visitor it belongs to. Each request first fetches a save token through
 * Encrypt.GetSaveToken, whose answer arrives at xHandler as what -10000. The shared flag field
 * then picks the next call: 1 (scanned) or 2 (typed) posts auto_qrc, answered as -35, and 3 posts
 * visitor_release, answered as -36. A successful -35 fills the detail dialog, stores the visitor
 * id and arms its button to start the release, and a successful release closes the activity.
 */
package com.solsano.cpprhgj.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.AutoQrcBean;
import com.solsano.cpprhgj.entity.QrOrderInfoBean;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CallerActivity extends MipcaActivityCapture implements OnClickListener {

    RelativeLayout header;
    Button tvbtn;
    private SurfaceView surfaceView;
    private MyDialog myDialog;
    private Dialog mDialog;
    private TextView tvName;
    private TextView tvPassCode;
    private TextView tvCommunityName;
    private TextView tvRoomAddress;
    private TextView tvInvitePeople;
    private TextView tvPhone;
    private TextView tvUseTimes;
    private TextView tvExDate;
    private TextView tvPostTime;
    private EditText call_dialog_et;
    private Button btn;
    private Button button;

    /**
     * Visitor id from the last successful lookup; visitorReleaseXutils sends it, so a release
     * needs a prior -35 success.
     */
    private String visitor;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window is shown, so the camera preview does
        // not dim while the user scans.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.caller_main);
        myDialog = DialogUtils.GetDialog(this);
        header = (RelativeLayout) findViewById(R.id.caller_main_header);
        surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        setheader();
        setupview();

        // Must run in onCreate, because the -35 handler writes into the TextViews and the button
        // that initDialog looks up.
        initDialog();

    }


    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.caller_main_btn:
                // Full-screen dialog for typing a pass code by hand instead of scanning one.
                final Dialog dialog = new Dialog(this, R.style.Dialog_Fullscreen);//创建Dialog并设置样式主题
                View view = LayoutInflater.from(this).inflate(R.layout.call_dialog_view, null);
                call_dialog_et = (EditText) view.findViewById(R.id.call_dialog_et);
                dialog.setContentView(view);
                dialog.show();
                /**
                 * 设置点击关闭
                 */
                view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        dialog.dismiss();

                        // Returning false leaves the touch unconsumed; any touch on the dialog's
                        // root view closes it.
                        return false;
                    }
                });

                btn = (Button) view.findViewById(R.id.call_dialog_btn);
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flag 2 makes aotuQrcXutils send is_auto N and read the code from
                        // call_dialog_et. If that field is empty, no request is sent.
                        flag = 2;
                        Encrypt.GetSaveToken("user_id", xHandler, -10000);

                    }
                });
                break;
            case R.id.iv_close:
                mDialog.dismiss();
                // Restarts this activity with CLEAR_TOP after the details are closed, then falls
                // through to default, which only breaks.
                startActivity(new Intent(this, CallerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            default:
                break;
        }

    }

    /**
     * Builds the visitor-detail dialog once. It is filled and shown later by the -35 handler.
     */
    private void initDialog() {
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

        // When that dialog is dismissed, the activity is started again with CLEAR_TOP.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                startActivity(new Intent(CallerActivity.this, CallerActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
            }
        });

        // The close icon is handled by this activity's onClick, under the iv_close case.
        view.findViewById(R.id.iv_close).setOnClickListener(this);

        mDialog.setContentView(view);
    }


    public void setheader() {


        setLeftImageView1(header, R.drawable.left, new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "访客通行");


        // The right-hand "相册" entry has an empty click handler, so tapping it does nothing.
        setRightTextView(header, "相册", new OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        }, true);
    }

    public void setupview() {
        tvbtn = (Button) findViewById(R.id.caller_main_btn);
        tvbtn.setOnClickListener(this);
    }


    private String resultString;
    /**
     * 1 means the code came from a scan, 2 means it was typed, and 3 means a visitor release is
     * pending. xHandler and aotuQrcXutils both branch on it.
     */
    private int flag;
    private String qr_type;
    private String qr_code;

    @Override
    public void handleDecode(Result rawResult, Bitmap barcode)
            throws JSONException {
        Log.d("FFFFFFFZing   ", rawResult.toString() + "JJJJJJ" + barcode);
        playBeepSoundAndVibrate();
        resultString = rawResult.getText();
        // Only text containing both braces is parsed as JSON. A missing qr_type or qr_code key
        // makes getString throw, and the JSONException reaches the caller. Other text is ignored,
        // except an empty string, which shows a toast.
        if (resultString.contains("{") && resultString.contains("}")) {
            JSONObject returnData = new JSONObject(resultString);
            qr_type = returnData.getString("qr_type");
            qr_code = returnData.getString("qr_code");
            // Scanned codes use flag 1, so the token response leads to auto_qrc with is_auto Y and
            // the scanned qr_code.
            flag = 1;
            Encrypt.GetSaveToken("user_id", xHandler, -10000);

            // Calls the lifecycle method directly; here it only forwards to super.onResume.
            onResume();

        } else {
            if (resultString.equals("")) {
                Toast.makeText(CallerActivity.this, "Scan failed!", Toast.LENGTH_SHORT)
                        .show();
            }
        }

    }


    private Handler xHandler = new Handler() {


        @Override
        public void handleMessage(Message msg) {

            // Token response. Only state "1" continues. Flag 3 goes to the release call and every
            // other flag value goes to the lookup, so both requests use a fresh save_token.
            if (msg.what == -10000) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String state = obj.getString("state");
                    if (state.equals("1")) {
                        JSONObject msgObject = obj.getJSONObject("return_data");
                        String save_token = msgObject.getString("save_token");
                        if (flag == 3) {
                            visitorReleaseXutils(save_token);
                        } else {
                            aotuQrcXutils(save_token);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -35) {
                JSONObject obj = (JSONObject) msg.obj;
                String objStr = msg.obj.toString();

                Log.i("this is fangketongxing", obj.toString());

                try {

                    /** 访客 */
                    if ("V".equals(qr_type) && qr_type != null) {
                        String state = obj.getString("state");
                        if (state.equals("1")) {
                            mDialog.show();
                            Log.d("访客通行   ", obj.toString());
                            AutoQrcBean qrcBean = new Gson().fromJson(objStr, AutoQrcBean.class);
                            AutoQrcBean.ReturnDataBean returnDataBean = qrcBean.getReturn_data();
                            // The id is kept so the release button can send it later.
                            visitor = returnDataBean.getVisitor_id();

                            tvName.setText(returnDataBean.getInvite_people());
                            tvPassCode.setText(returnDataBean.getPass_code());


                            tvCommunityName.setText(returnDataBean.getCommunity_name());
                            tvRoomAddress.setText(returnDataBean.getRoom_address());
                            tvInvitePeople.setText(returnDataBean.getInvite_people());
                            tvPhone.setText(returnDataBean.getPhone());
                            tvUseTimes.setText(returnDataBean.getUsed_times());
                            tvExDate.setText(returnDataBean.getEx_date());
                            tvPostTime.setText(returnDataBean.getPost_time());

                            // Setting the listener again replaces the previous one, so each
                            // lookup's button releases only the visitor just shown.
                            button.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    flag = 3;
                                    Encrypt.GetSaveToken("user_id", xHandler, -10000);

                                }
                            });


                        } else {
                            Futil.showToast(context, obj.getString("return_data"));

                        }
                    }
                    /** 物业报修 */
                    else if (qr_type != null && "R".equals(qr_type)) {
                        Log.i("fangketongxing", "fangketongxing");
                        String state = obj.getString("state");
                        if (state.equals("1")) {
                            QrOrderInfoBean qrOrderInfoBean = new Gson().fromJson(objStr, QrOrderInfoBean.class);
                            QrOrderInfoBean.ReturnDataBean returnDataBean = qrOrderInfoBean.getReturn_data();
                            String status = returnDataBean.getRepair_status();
                            if (status.equals("已完成")) {

                            }

                        }
                    }
                    else if (qr_type != null && "E".equals(qr_type) || (qr_type != null && "URL".equals(qr_type))) {

                    }
                    else if (!"1".equals(obj.getString("state"))) {
                        Futil.showToast(context, obj.getString("return_data"));
                    }
                    else {
                        mDialog.show();
                        Log.d("访客通行   ", obj.toString());
                        AutoQrcBean qrcBean = new Gson().fromJson(objStr, AutoQrcBean.class);
                        AutoQrcBean.ReturnDataBean returnDataBean = qrcBean.getReturn_data();
                        visitor = returnDataBean.getVisitor_id();

                        tvName.setText(returnDataBean.getInvite_people());
                        tvPassCode.setText(returnDataBean.getPass_code());


                        tvCommunityName.setText(returnDataBean.getCommunity_name());
                        tvRoomAddress.setText(returnDataBean.getRoom_address());
                        tvInvitePeople.setText(returnDataBean.getInvite_people());
                        tvPhone.setText(returnDataBean.getPhone());
                        tvUseTimes.setText(returnDataBean.getUsed_times());
                        tvExDate.setText(returnDataBean.getEx_date());
                        tvPostTime.setText(returnDataBean.getPost_time());

                        button.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                flag = 3;
                                Encrypt.GetSaveToken("user_id", xHandler, -10000);

                            }
                        });

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            } else if (msg.what == -36) {
                JSONObject obj = (JSONObject) msg.obj;


                try {
                    String state = obj.getString("state");
                    if (state.equals("1")) {

                        Futil.showToast(context, obj.getString("return_data"));
                        mDialog.dismiss();
                        CallerActivity.this.finish();

                    } else {
                        Futil.showToast(context, obj.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }


            super.handleMessage(msg);
        }
    };

    /**
     * Skips the request silently when offline. The response comes back as -36.
     */
    private void visitorReleaseXutils(String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.AddMap(map, "mlgj_api", "service", "visitor_release",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            map.put("visitor_id", visitor);
            map.put("save_token", save_token);


            Futil.xutils(Command.TextUrl, map, xHandler, -36);
        }
    }

    /**
     * Does nothing when offline. Flag 1 sends is_auto Y with the scanned code, and flag 2 sends
     * is_auto N with the typed code. A null qr_type is sent as "V".
     */
    private void aotuQrcXutils(String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.AddMap(map, "mlgj_api", "service", "auto_qrc",
                    SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));

            if (flag == 1) {
                map.put("is_auto", "Y");
            } else if (flag == 2) {
                map.put("is_auto", "N");
            }


            if (qr_type != null) {

                map.put("subd[qr_type]", qr_type);
            } else {
                map.put("subd[qr_type]", "V");
            }


            if (flag == 2) {
                if (call_dialog_et.getText().toString().equals("")) {
                    Futil.showToast(context, "请填写通行码");
                    // Returns before posting, so an empty pass code consumes the fetched token
                    // without sending a lookup.
                    return;
                } else {
                    map.put("subd[qr_code]", call_dialog_et.getText().toString());
                }
            } else if (flag == 1) {
                map.put("subd[qr_code]", qr_code);
            }

            map.put("save_token", save_token);
            // The response reaches xHandler as -35.
            Futil.xutils(Command.TextUrl, map, xHandler, -35);

        }
    }

    /**
     * These overrides only call the superclass implementation.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void drawViewfinder() {
        super.drawViewfinder();
    }

    @Override
    protected void playBeepSoundAndVibrate() {
        super.playBeepSoundAndVibrate();
    }

    @Override
    protected void initCamera(SurfaceHolder surfaceHolder) {
        super.initCamera(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        super.surfaceChanged(holder, format, width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }


    @Override
    protected void initBeepSound() {
        super.initBeepSound();
    }

    /**
     * Rewinds the player to the start when a beep finishes, so the next play begins from the
     * start.
     */
    protected final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            mediaPlayer.seekTo(0);
        }
    };


}
