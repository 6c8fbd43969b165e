/*
 * Previews the saved signature image and, once confirmed, runs a chain of server calls whose
 * replies all come back to one Handler. updateFile uploads the image (reply -170). Its server file
 * name is kept in mFile, and a save token is requested (reply -10000). zuihoutijiao then branches
 * on the stored is_autograph value: "F" sends a repair receive request (reply -41) and "A" sends
 * the forwarded parameter map (reply -171). A successful final reply shows a toast, posts an
 * EventBus update for mPostion when it is not -1, and closes this screen, the signature screen and
 * the earlier work-information screens. Offline checks and state "0" replies dismiss the progress
 * dialog shown on confirm.
 */
package com.solsano.cpprhgj.myqianming.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.WorkInformation1;
import com.solsano.cpprhgj.activity.WorkInformation1to1;
import com.solsano.cpprhgj.activity.WorkInformation2;
import com.solsano.cpprhgj.bean.EvenBusBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.MyDialog;

import java.io.File;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowQianActivity extends AppCompatActivity {

    private ImageView mBack;
    private ImageView mIcon;
    private Button mChongxin;
    private Button mNext;
    private String mPath;
    private String mOrderNum;
    private int mPostion;
    private HashMap<String, String> mMap;

    private Context context;
    /**
     * msg.what selects the step in the chain, and msg.obj is cast to JSONObject in every case.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -10000:
                    JSONObject jsonObject = (JSONObject) msg.obj;
                    String state1 = jsonObject.optString("state");
                    // State "1" carries the token in return_data.save_token and starts the final
                    // request.
                    if (state1.equals("1")) {//获取save_token成功
                        JSONObject return_data = jsonObject.optJSONObject("return_data");
                        String save_token = return_data.optString("save_token");


                        zuihoutijiao(save_token);

                    } else if (state1.equals("4")) {//安全器丢失
                        // State "4" requests a fresh token under the same message id, so this case
                        // repeats until another state comes back; the dialog stays open meanwhile.
                        Encrypt.GetSaveToken(mSpUtil.getString("user_id", ""), handler, -10000);
                    } else if (state1.equals("0")) {
                        mMyDialog.dismiss();
                        ToastUtil.show(jsonObject.optString("return_data") + " ");
                    }
                    break;
                case -171:// 提交
                    JSONObject json0 = (JSONObject) msg.obj;
                    try {
                        // The state is read with getInt, which also accepts a numeric string. A
                        // missing key throws into the catch, and the dialog is still dismissed
                        // below.
                        if (json0.getInt("state") == 1) {
                            Futil.showToast(context, json0.getString("return_data"));
                            if (mPostion != -1) {
                                EventBus.getDefault().post(new EvenBusBean(mPostion, "完成完工"));
                            }
                            finish();
                            if (WorkInformation2.instance != null) {
                                WorkInformation2.instance.finish();
                            }
                            // Static reference set in ScrawlActivity.onCreate; closing it keeps
                            // the user from returning to the drawing screen.
                            ScrawlActivity.mScrawlActivity.finish();
                            mSpUtil.setString("workInformation2","workInformation2");
                        } else {
                            Futil.showToast(context, json0.getString("return_data"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mMyDialog.dismiss();
                    break;
                case -170://上传签名
                    JSONObject jsonOb = (JSONObject) msg.obj;
                    String state = jsonOb.optString("state");
                    if (state.equals("1")) {//上传图片成功
                        JSONObject uploadData = jsonOb.optJSONObject("return_data");
                        // The server-side file name is kept for the final request, where it is
                        // sent as autograph or rep[autograph].
                        mFile = uploadData.optString("file");

                        // The token is fetched only after the upload, because the final request
                        // needs both mFile and the token.
                        Encrypt.GetSaveToken(mSpUtil.getString("user_id", ""), handler, -10000);
                    } else if (state.equals("0")) {
                        mMyDialog.dismiss();
                        ToastUtil.show(jsonOb.optString("return_data"));
                    }
                    break;
                case -41:
                    JSONObject json33 = (JSONObject) msg.obj;
                    try {
                        // Reply to the "F" branch's receive request; on success it closes both
                        // work-information screens if they are open.
                        if (json33.getInt("state") == 1) {
                            Futil.showToast(context, json33.getString("return_data"));
                            // The order left its list and the screen it was taken from.
                            if (mPostion != -1) {
                                EventBus.getDefault().post(new EvenBusBean(mPostion, "处理"));
                            }
                            if (WorkInformation1.instance != null) {
                                WorkInformation1.instance.finish();
                            }
                            if (WorkInformation1to1.instance != null) {
                                WorkInformation1to1.instance.finish();
                            }
                            finish();
                            ScrawlActivity.mScrawlActivity.finish();
                        } else {
                            Futil.showToast(context, json33.getString("return_data"));

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mMyDialog.dismiss();

                    break;
            }
        }


    };

    private String mFile;
    private SharePreferenceUtil mSpUtil;
    private MyDialog mMyDialog;


    private void zuihoutijiao(String save_token) {

        // With any is_autograph value other than "F" or "A", or with an empty map on "A", no
        // further request is sent.
        if (mSpUtil.getString("is_autograph", "").equals("F")) {
            RepairReceiverXutils(save_token);
        } else if (mSpUtil.getString("is_autograph", "").equals("A")) {
            if (mMap != null && !mMap.isEmpty()) {
                mMap.put("save_token", save_token);
                // Adds the token and the uploaded file name to the map that ScrawlActivity
                // forwarded, which already holds the other fields of the request.
                mMap.put("rep[autograph]", mFile);
                Futil.xutils(Command.TextUrl, mMap, handler, -171);
            }
        }


    }

    /**
     * Builds the receive request: Encrypt.AddMap gets the stored user_id and session_rndid with
     * these names, then the order number, token and uploaded file name are added.
     */
    private void RepairReceiverXutils(String save_token) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "repair", "receive", mSpUtil.getString("user_id", ""), mSpUtil.getString("session_rndid", ""));
            map.put("repair_id", mOrderNum);
            map.put("save_token", save_token);
            map.put("autograph", mFile);
            Futil.xutils(Command.TextUrl, map, handler, -41);
        } else {
            mMyDialog.dismiss();
        }
    }


    /**
     * Uploads the file at mPath with a map built the same way as the receive request; the reply
     * arrives as -170.
     */
    private void updateFile() {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            String user_id = mSpUtil.getString("user_id", "");
            String session_rndid = mSpUtil.getString("session_rndid", "");
            Encrypt.AddMap(map, "mlgj_api", "upload", "autograph", user_id, session_rndid);
            Futil.xutilFiles(Command.TextUrl, mPath, map, handler, -170);
        } else {
            mMyDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_qian);

        context = ShowQianActivity.this;
        mSpUtil = new SharePreferenceUtil(this);
        mMyDialog = DialogUtils.GetDialog(this);
        initView();
        setClick();

        // getDate must run before initDate, which loads the image from mPath.
        getDate();
        initDate();

    }

    private void setClick() {
        mChongxin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-signing just closes this screen, returning to the ScrawlActivity still open
                // underneath.
                finish();
            }
        });


        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mMyDialog.setDText("上传签名中...");
                mMyDialog.show();
                updateFile();
            }
        });
    }

    private void initDate() {
        File file = new File(mPath);

        // Loads the JPEG that ScrawlActivity wrote, taken from the path extra.
        Glide.with(this).load(file).into(mIcon);

    }

    private void getDate() {

        Intent intent = getIntent();
        mPath = intent.getStringExtra("path");
        mOrderNum = intent.getStringExtra("orderNum");
        mPostion = intent.getIntExtra("postion", -1);
        mMap = (HashMap<String, String>) intent.getSerializableExtra("map");

    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.back);
        mIcon = (ImageView) findViewById(R.id.img_icon);
        mChongxin = (Button) findViewById(R.id.bt_chong);
        mNext = (Button) findViewById(R.id.bt_next);
    }
}
