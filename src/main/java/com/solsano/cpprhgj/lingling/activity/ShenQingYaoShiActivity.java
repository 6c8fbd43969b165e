/*
 * Collects a key application: name, phone, community, room and door type or types. On start it
 * blanks four room keys in SharedPreferences; onResume reads them back, along with the community
 * from SpUtil, each time the screen returns. Submitting checks every field and then makes two
 * requests in order on one handler. The first fetches a save token (code -10000), and the second
 * sends the form with that token (code -166). The two door-type toggles add up to one code: 1 for
 * the public door, 2 for the unit door, 3 for both.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.activity.ReportLocationActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShenQingYaoShiActivity extends BaseActivity2 implements View.OnClickListener{

    private ImageView mFinsh;
    private TextView mDanYuan;
    private TextView mGongGongMen;
    private RelativeLayout mXiaoQu;
    private TextView mXiaoQuName;
    private TextView mJiLu;
    private TextView mNext;
    /**
     * Both toggles start false, and each tap on its view flips it. shugonggong and shudanyuan hold
     * their 1 and 2 weights for the door-type sum.
     */
    private boolean gonggong;
    private boolean danyuan;
    private TextView mFangHao;
    private RelativeLayout mFangJian;
    private MyDialog mMyDialog;
    private TextView mTvfangName;
    private EditText mEtPhone;
    private EditText mEtName;
    private CommunitDao Cdao;
    private String mRoom_address;
    private String mBuilding_id;
    private String mUnit_number;
    private String mRoom_id;
    private String mCommunity_name;
    private String mCommunity_id;
    private int shugonggong=0;
    private int shudanyuan=0;
    private String mTrue_name;
    private String mMobile_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_yao_shi);
        // Blanking these keys means a room chosen on an earlier visit is not reused. Until the
        // user picks one, onResume reads back empty strings.
        SharedPreUtils.putString("room_address","",this);
        SharedPreUtils.putString("building_id","",this);
        SharedPreUtils.putString("unit_number","",this);
        SharedPreUtils.putString("room_id","",this);
        initView();
        setOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs again after returning from other screens, such as CommunityActivity opened by
        // a plain startActivity, so the fields are refreshed from stored values here. The room
        // label is only overwritten when an address is stored.
        mRoom_address=SharedPreUtils.getString("room_address",this);
        mBuilding_id=SharedPreUtils.getString("building_id",this);
        mUnit_number=SharedPreUtils.getString("unit_number",this);
        mRoom_id=SharedPreUtils.getString("room_id",this);
        mCommunity_name= SpUtil.getString("community_name","");
        mCommunity_id= SpUtil.getString("community_id","");
        mXiaoQuName.setText(mCommunity_name);
        if(!TextUtils.isEmpty(mRoom_address)){
            mTvfangName.setText(mRoom_address);
        }
    }

    private void setOnClick() {
        mDanYuan.setOnClickListener(this);
        mGongGongMen.setOnClickListener(this);
        mFinsh.setOnClickListener(this);
        mXiaoQu.setOnClickListener(this);
        mJiLu.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mFangJian.setOnClickListener(this);
    }

    private void initView() {
        Cdao=new CommunitDao(this);
        mMyDialog = DialogUtils.GetDialog(this);
        mDanYuan = (TextView) findViewById(R.id.tv_danyuanmen);
        mGongGongMen = (TextView) findViewById(R.id.tv_gonggongmen);
        mFinsh = (ImageView) findViewById(R.id.back);
        mXiaoQu = (RelativeLayout) findViewById(R.id.rl_xuanzexiaoqu);
        mXiaoQuName = (TextView) findViewById(R.id.tv_yinghangkanema);
        mJiLu = (TextView) findViewById(R.id.shenqingjilu);
        mNext = (TextView) findViewById(R.id.shenqingtixian);
        mFangHao = (TextView) findViewById(R.id.xuanzefanghao);
        mFangJian = (RelativeLayout) findViewById(R.id.rl_fangjian);
        mTvfangName = (TextView) findViewById(R.id.xuanzefanghao);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mEtName = (EditText) findViewById(R.id.et_name);

        String mobile_phone = SharedPreUtils.getString("mobile_phone", this);
        String true_name = SharedPreUtils.getString("true_name", this);
        if(!TextUtils.isEmpty(mobile_phone)){
            mEtPhone.setText(mobile_phone);
        }
        if(!TextUtils.isEmpty(true_name)){
            mEtName.setText(true_name);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_danyuanmen:
                //单元门
                if(danyuan){
                    mDanYuan.setBackgroundResource(R.drawable.icon_2x37press);
                    danyuan=false;
                }else {
                    mDanYuan.setBackgroundResource(R.drawable.icon_2x37);
                    danyuan=true;
                }
                break;
            case R.id.tv_gonggongmen:

                if(gonggong){
                    mGongGongMen.setBackgroundResource(R.drawable.icon_2x37press);
                    gonggong=false;
                }else {
                    mGongGongMen.setBackgroundResource(R.drawable.icon_2x37);
                    gonggong=true;
                }
                break;
            case R.id.back:
                finish();
                break;
            case R.id.rl_xuanzexiaoqu:
                startActivity(new Intent(context,CommunityActivity.class));
                break;
            case R.id.shenqingjilu:
                //申请记录
                Intent intent2=new Intent(this,ShenQingJiLuActivity.class);
                startActivity(intent2);

                break;
            case R.id.shenqingtixian:
                // The checks run in order, and the first failure shows a toast and returns without
                // any request. Empty name, empty phone, phone format, community, room and door
                // type are checked in that order.
                mTrue_name = mEtName.getText().toString();
                mMobile_phone = mEtPhone.getText().toString();
                if(TextUtils.isEmpty(mTrue_name)){
                    ToastUtil.show("请输入姓名");
                    return;
                }
                if(TextUtils.isEmpty(mMobile_phone)){
                    ToastUtil.show("请输入手机号");
                    return;
                }
                if(!Encrypt.checkPhoneNum(mMobile_phone)){
                    ToastUtil.show("请输入正确手机号");
                    return;
                }
                if(TextUtils.isEmpty(mCommunity_name)||TextUtils.isEmpty(mCommunity_id)){

                    ToastUtil.show("请选择小区");
                    return;
                }
                // mRoom_address comes only from the "room_address" preference read in onResume.
                if(TextUtils.isEmpty(mRoom_address)){
                    ToastUtil.show("请选择房号");
                    return;
                }
                if(!gonggong&&!danyuan){
                    ToastUtil.show("请选择开门类型");
                    return;
                }
                // The weights are added later in xUtils1. With both doors selected, 1 + 2 = 3
                // gives "全部"; unit door only gives 2, "单元门".
                shugonggong=gonggong?1:0;
                shudanyuan=danyuan?2:0;
                // The dialog stays up across both requests. It closes on the -166 reply, on a
                // token state other than "1", or on either offline branch.
                mMyDialog.show();
               xUtils();




                break;
            case R.id.rl_fangjian:
                // The current community id is also saved as "Village_id" and sent as an extra to
                // ReportLocationActivity. Its result arrives under request code 200.
                String UUID= SpUtil.getString("community_id","");
                SharedPreUtils.putString("Village_id",UUID,this);
                Intent intent=new Intent(ShenQingYaoShiActivity.this,ReportLocationActivity.class);
                intent.putExtra("community_id",UUID);
                startActivityForResult(intent,200);
                break;


        }

    }

    private void xUtils() {

        if(Futil.isNetworkConnected()){

            // Step one asks for a save token, and the reply comes back to handler with code
            // -10000.
            Encrypt.GetSaveToken(Encrypt.getSaveString(),handler,-10000);

        }else {
            ToastUtil.show("没有网络链接");
            mMyDialog.dismiss();
        }

    }
    private Handler handler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Both reply codes carry a JSONObject in msg.obj.
            JSONObject obj= (JSONObject) msg.obj;

            switch (msg.what){
                case -10000:
                    String jsonObject = null;
                    try {
                        jsonObject = obj.getString("state");
                        // Only state "1" moves on to step two, passing the token on to xUtils1.
                        if(jsonObject.equals("1")){
                            JSONObject jObj = obj.getJSONObject("return_data");
                            String save_token = jObj.getString("save_token");
                            xUtils1(save_token);
                        }else {
                            // A state other than "1" ends the attempt and closes the dialog.
                            mMyDialog.dismiss();
                            ToastUtil.show("提交失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case -166:
                    // The dialog closes before parsing the submit reply. State "1" shows the
                    // server's message and opens ShenQingJiLuActivity, state "0" only shows the
                    // message, and any other state only closes the dialog.
                    mMyDialog.dismiss();
                    try {
                        String jsonObject1 = obj.getString("state");
                        if(jsonObject1.equals("1")){
                            String jid=obj.getString("return_data");
                            ToastUtil.show(jid);
                            startActivity(new Intent(ShenQingYaoShiActivity.this,ShenQingJiLuActivity.class));
                        }else if(jsonObject1.equals("0")){
                            String jid=obj.getString("return_data");
                            ToastUtil.show(jid);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }

        }
    };
    /**
     * Step two builds the submit form. Its fields use subd[...] keys, and the token goes in
     * subd[save_token].
     */
    private void xUtils1(String save_token) {
        if(Futil.isNetworkConnected()){

            HashMap<String, String> map=new HashMap<>();
            Encrypt.setMap(map, "mlgj_api", "sde", "sdkey_submit");
            map.put("subd[save_token]", save_token);
            map.put("user_id", SharedPreUtils.getString("user_id",this));
            map.put("session_key", SharedPreUtils.getString("session_rndid",this));
            int sum=shugonggong+shudanyuan;
            // The validation in onClick makes sure at least one door is chosen, so the sum is
            // always 1, 2 or 3 here.
            switch (sum){
                case 1:
                    map.put("subd[door_type]","公共门");
                    break;
                case 2:
                    map.put("subd[door_type]","单元门");
                    break;
                case 3:
                    map.put("subd[door_type]","全部");
                    break;
            }
            map.put("subd[community_id]",mCommunity_id);
            map.put("subd[building_id]",mBuilding_id);
            map.put("subd[unit_number]",mUnit_number);
            map.put("subd[room_add]",mRoom_address);
            map.put("subd[true_name]",mTrue_name);
            map.put("subd[phone]",mMobile_phone);
            map.put("subd[room_id]",mRoom_id);
            map.toString();
            // The reply goes to the same handler under code -166.
            Futil.xutils(Command.TextUrl,map,handler,-166);

        }else {
            ToastUtil.show("请检查网络连接");
            mMyDialog.dismiss();


        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode==RESULT_OK){
            // Request code 102 reloads the community name and id from SpUtil and shows the name.
            if(requestCode==102){
                //获取小区信息
                mCommunity_name = SpUtil.getString("community_name","");
                mCommunity_id = SpUtil.getString("community_id","");
                mXiaoQuName.setText(mCommunity_name);
            }else if(requestCode==200){
                // The result list gives the display parts at indices 0 to 2 and the room id at
                // index 3. For example, ["A","3","502",id] is shown as "A3单元502" and also saved
                // under "repaird_address".
                ArrayList<String> result = data.getExtras().getStringArrayList("result");
                SharedPreUtils.putString("repaird_address",result.get(0)+result.get(1)+"单元"+result.get(2),context);
                mTvfangName.setText(result.get(0)+result.get(1)+"单元"+result.get(2));
                mRoom_id=result.get(3);

                SharedPreUtils.putString("room_id",result.get(3),context);
            }
        }
    }
}
