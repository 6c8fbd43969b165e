/*
 * Shows one owner-audit record fetched from the server and lets the reviewer approve or reject it
 * with a remark. onCreate reads the audit id from the intent and sends the owner_info request.
 * Every reply comes back to the single handler, keyed by the request code given to Futil.xutils or
 * Encrypt.GetSaveToken. Approving or rejecting is a chain of steps. The button stores Y or N in
 * isPass and opens a remark popup. Confirming asks for a save token (-10000), and only a
 * successful token reply sends owner_pass (-49). A successful owner_pass reply returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.solsano.cpprhgj.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.OwnerAuditpicAdpter;
import com.solsano.cpprhgj.bean.OwnerAuditBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.image.BigImg3;
import com.solsano.cpprhgj.view.GridViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the agree and refuse buttons; the header back button gets its own
 * anonymous listener in setHeader.
 */
public class AuditInfoActivity extends BaseActivity2 implements View.OnClickListener {
    private RelativeLayout header;
    private LinearLayout activityAuditInfo;
    private RelativeLayout rel1;
    private ImageView headerviewLeftImageview1;
    private ImageView headerviewLeftImageview;
    private TextView headerviewMiddleTextview;
    private RelativeLayout rel4;
    private TextView headerviewRightTextview;
    private LoadNetImageView civLeftImg;
    private TextView tvName;
    private TextView tvSex;
    private TextView textView11;
    private TextView edtCity;
    private TextView edtCommunity;
    private TextView edtBuilding;
    private TextView edtUnitNumber;
    private TextView edtRoomNumber;
    private GridViewForScrollView gvPic;
    private Button btnAgree;
    private Button btnRefuse;
    private Context mContext;
    /**
     * Audit id taken from the intent extra named owneraudit and sent only with the details
     * request; the approval request uses the id from the parsed reply instead.
     */
    private String mAudit_id;
    /**
     * Holds Y or N, set by whichever button opened the popup, and sent unchanged as is_passed once
     * the save token arrives.
     */
    private String isPass;

    /**
     * Every network reply for this screen lands here, told apart by msg.what; msg.obj is expected
     * to be a JSONObject.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // -10000 is the save-token reply: with state 1 it starts the approval request, and any
            // other state is dropped without a message.
            if (msg.what == -10000) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    // getInt throws if state is missing or not numeric, and the catch below only
                    // logs that; the number is turned into a string so it compares with "1".
                    String state = obj.getInt("state") + "";
                    if ("1".equals(state)) {
                        JSONObject returnData = obj.getJSONObject("return_data");
                        String save_Token = returnData.getString("save_token");
                        ComfirmAuditrXutils(save_Token);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -49) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    String state = obj.getInt("state") + "";
                    // -49 is the owner_pass reply: success shows the server text, hands RESULT_OK
                    // back to the starting activity and closes, while failure only toasts the
                    // server text and leaves the screen open for another try.
                    if ("1".equals(state)) {
                        String return_data = obj.getString("return_data");
                        Futil.showToast(context, return_data);
                        Intent mIntent = new Intent();
                        // 设置结果，并进行传送
                        AuditInfoActivity.this.setResult(RESULT_OK, mIntent);
                        AuditInfoActivity.this.finish();
                    } else {
                        Futil.showToast(context, obj.getString("return_data"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -56) {//业主审核详情页面
                // -56 is the details reply: return_data is mapped onto
                // OwnerAuditBean.ReturnDataBean with Gson, and the views are filled only when that
                // produced an object.
                JSONObject obj = (JSONObject) msg.obj;
                if(obj.optString("state").equals("1")){
                    JSONObject jsonObject = obj.optJSONObject("return_data");
                    Gson gson = new Gson();
                    owneraudit = gson.fromJson(jsonObject.toString(),OwnerAuditBean.ReturnDataBean.class);
                    if(owneraudit!=null){
                        initData();
                    }
                }else{
                    ToastUtil.show(obj.optString("return_data"));
                }
            }
        }
    };

    /**
     * Stays null until the details reply parses, so both initData and the approval request depend
     * on it.
     */
    private OwnerAuditBean.ReturnDataBean owneraudit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs BaseActivity2.onCreate first so SpUtil, context and the dialog exist before
        // getDatas reads the session values from SpUtil.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit_info);
        mContext = this;
        initView();
        // Read after initView but before getDatas, which sends it as audit_id; if the extra is
        // missing the map carries a null audit_id.
        mAudit_id = getIntent().getStringExtra("owneraudit");
        setHeader();
        getDatas();
    }

    /**
     * Builds the owner_info request: the map goes through Encrypt.setMap with the mlgj_api, user
     * and owner_info names, then gets the stored user_id, session_rndid (sent as session_key) and
     * the audit id; the reply arrives as what -56.
     */
    private void getDatas() {
        HashMap<String, String> maps = new HashMap<>();
        Encrypt.setMap(maps, "mlgj_api", "user", "owner_info");
        maps.put("user_id", SpUtil.getString("user_id", ""));
        maps.put("session_key", SpUtil.getString("session_rndid", ""));
        maps.put("audit_id", mAudit_id);

        String tag = maps.toString();
        Futil.xutils(Command.TextUrl, maps, handler, -56);
    }

    private void initView() {
        header = (RelativeLayout) findViewById(R.id.layout_head);
        activityAuditInfo = (LinearLayout) findViewById(R.id.activity_audit_info);
        rel1 = (RelativeLayout) findViewById(R.id.rel1);
        headerviewLeftImageview1 = (ImageView) findViewById(R.id.headerview_left_imageview1);
        headerviewLeftImageview = (ImageView) findViewById(R.id.headerview_left_imageview);
        headerviewMiddleTextview = (TextView) findViewById(R.id.headerview_middle_textview);
        rel4 = (RelativeLayout) findViewById(R.id.rel4);
        headerviewRightTextview = (TextView) findViewById(R.id.headerview_right_textview);
        civLeftImg = (LoadNetImageView) findViewById(R.id.civ_left_img);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvSex = (TextView) findViewById(R.id.tv_sex);
        textView11 = (TextView) findViewById(R.id.textView11);
        edtCity = (TextView) findViewById(R.id.edt_city);
        edtCommunity = (TextView) findViewById(R.id.edt_community);
        edtBuilding = (TextView) findViewById(R.id.edt_building);
        edtUnitNumber = (TextView) findViewById(R.id.edt_unit_number);
        edtRoomNumber = (TextView) findViewById(R.id.edt_room_number);
        gvPic = (GridViewForScrollView) findViewById(R.id.gv_pic);
        btnAgree = (Button) findViewById(R.id.btn_agree);
        btnRefuse = (Button) findViewById(R.id.btn_refuse);

        btnAgree.setOnClickListener(this);
        btnRefuse.setOnClickListener(this);
    }

    private void setHeader() {
        setMiddleTextview(header, "业主审核");
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AuditInfoActivity.this.finish();
            }
        }, true);
    }

    /**
     * Copies the parsed record into the views; it is called only from the -56 branch, after
     * owneraudit is known to be non-null.
     */
    private void initData() {
        tvName.setText(owneraudit.getNick_name());
        tvSex.setText(owneraudit.getSex());
        civLeftImg.setImageUrl(context, owneraudit.getAvatar());
        edtCity.setText(owneraudit.getCity_name());
        edtBuilding.setText(owneraudit.getBuilding_name());
        edtCommunity.setText(owneraudit.getCommunity_name());
        edtUnitNumber.setText(owneraudit.getUnit_number());
        edtRoomNumber.setText(owneraudit.getRoom_number());
        // The same up_files list feeds the adapter and the click handler, so a grid position is
        // also an index into the URL list.
        gvPic.setAdapter(new OwnerAuditpicAdpter(context, owneraudit.getUp_files()));
        gvPic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rebuilds the URL list on each tap. For example, three files and a tap on the
                // second give list [f0, f1, f2] with select 1, so BigImg3 opens at that picture.
                ArrayList<String> urls = new ArrayList<String>();
                for (int i = 0; i < owneraudit.getUp_files().size(); i++) {
                    urls.add(owneraudit.getUp_files().get(i).getFile());
                }
                startActivity(new Intent(context, BigImg3.class).putExtra("select", position).putStringArrayListExtra("list", urls));
            }
        });
    }

    /**
     * Both buttons open the same popup; only the value left in isPass tells the later request
     * which decision was made.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_agree:
                isPass = "Y";
                PopPass();
                break;
            case R.id.btn_refuse:
                isPass = "N";
                PopPass();
                break;
        }
    }

    /**
     * Builds a new full-screen popup on every call and points etRemarks at its remark field, so
     * the remark sent later comes from the most recently opened popup.
     */
    private void PopPass() {
        View view = View.inflate(context, R.layout.pop_pass_or, null);
        ImageView iv_left_close = (ImageView) view.findViewById(R.id.iv_left_close);
        TextView tv_comfirm = (TextView) view.findViewById(R.id.tv_comfirm);
        etRemarks = (EditText) view.findViewById(R.id.et_remarks);
        final PopupWindow pop = new PopupWindow(view, FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT, true);
        // ARGB colour with alpha 0xB0 (176 of 255) dims the activity behind the popup.
        pop.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        pop.setFocusable(true);
        pop.setAnimationStyle(R.style.PopupAnimation);
        pop.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Any touch that reaches the popup's root view closes it; returning false leaves the event
        // unconsumed.
        view.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View arg0, MotionEvent arg1) {
                if (pop.isShowing()) {
                    pop.dismiss();
                }
                return false;
            }
        });

        iv_left_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
            }
        });
        // Confirm closes the popup first, then asks for a save token for the stored save_id; the
        // answer arrives as what -10000 and drives ComfirmAuditrXutils.
        tv_comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pop.dismiss();
                Encrypt.GetSaveToken(SpUtil.getString("save_id", ""), handler, -10000);

            }
        });
    }

    /**
     * Written in PopPass and read in ComfirmAuditrXutils; the field still refers to the remark
     * view after the popup is dismissed, so its text can be read then.
     */
    EditText etRemarks;

    /**
     * Sends owner_pass with the save token, the remark, isPass and the audit id from the parsed
     * record; the reply comes back as what -49.
     */
    private void ComfirmAuditrXutils(String save_Token) {

        // Without the parsed record there is no audit id to send, so the approval is skipped
        // without any message.
        if (owneraudit == null) {
            return;
        }
        HashMap<String, String> maps = new HashMap<>();
        Encrypt.setMap(maps, "mlgj_api", "user", "owner_pass");
        maps.put("user_id", SpUtil.getString("user_id", ""));
        maps.put("session_key", SpUtil.getString("session_rndid", ""));
        maps.put("save_token", save_Token);
        maps.put("remark", etRemarks.getText().toString());
        maps.put("is_passed", isPass);
        maps.put("audit_id", owneraudit.getAudit_id());

        Futil.xutils(Command.TextUrl, maps, handler, -49);

    }
}
