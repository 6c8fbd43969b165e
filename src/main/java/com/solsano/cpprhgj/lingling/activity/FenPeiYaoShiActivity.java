/*
 * Loads an existing key application by its apkey_id, shows its name, phone, community, room and
 * door type, and lets the user change these before allotting a key. onCreate shows the dialog and
 * requests the application details, and the reply under code -173 fills the fields and ids. The
 * next button validates the form, then asks for a save token (-10000), and only with that token
 * sends the allot request (-166); all replies arrive in the one handler. Room choices made in
 * other screens come back through shared preferences read in onResume and through
 * onActivityResult. On success the screen returns RESULT_OK with the list position it was given.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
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
import com.solsano.cpprhgj.bean.ShenQingKeyBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：分配钥匙界面
 */
public class FenPeiYaoShiActivity extends BaseActivity2 implements View.OnClickListener {
    private TextView mDanYuan;
    private TextView mGongGongMen;
    private TextView mWanNeng;
    private TextView mPuTong;
    private ImageView mFinsh;
    private RelativeLayout mXiaoQu;
    private TextView mXiaoQuName;
    private TextView mFangHao;
    /**
     * Door-type weights set just before submitting: public door counts 1 and unit door counts 2,
     * so their sum in xUtils1 names one door or both without ambiguity.
     */
    private int shugonggong = 0;
    private int shudanyuan = 0;
    /**
     * Selection flags for the two door types and the two key types. The door flags toggle
     * independently, while the key flags are always set as a pair, so at most one key flag is true
     * at any time.
     */
    private boolean danyuan = false;
    private boolean gonggong = false;
    private boolean wanneng = false;
    private boolean putong = false;
    private TextView mJiLu;

    private CommunitDao Cdao;
    private MyDialog mMyDialog;
    private String mTrue_name;
    private String mCommunity_name;
    private String mMobile_phone;
    private TextView mEtName;
    private TextView mEtPhone;
    private TextView mNext;
    private String mMember_id;
    private RelativeLayout mFangJian;
    private TextView mTvfangName;
    /**
     * Ids sent with the allot request; they start from the -173 reply and are replaced by later
     * community or room choices.
     */
    private String mCommunity_id;
    private String mBuilding_id;
    private String mUnit_number;
    private String mRoom_id;
    /**
     * Application id passed in by the caller; it keys the detail request and is also sent with the
     * allot request.
     */
    private String mApkey_id;
    private String mRoom_address;
    /**
     * List position from the caller, -1 if absent, returned unchanged in the success result
     * intent.
     */
    private int mPos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fen_pei_yao_shi);
        // These keys are cleared before the first onResume, which runs after onCreate, so values
        // left from an earlier visit to this screen are not taken as the user's room choice.
        SharedPreUtils.putString("room_address", "", this);//房间地址
        SharedPreUtils.putString("building_id", "", this);//楼栋ID
        SharedPreUtils.putString("unit_number", "", this);//单元ID
        SharedPreUtils.putString("room_id", "", this);//房间ID

        initView();
        Intent intent = getIntent();
        mApkey_id = intent.getStringExtra("apkey_id");
        mPos = intent.getIntExtra("pos", -1);
        // The dialog stays up until the -173 reply or the network check in getData dismisses it.
        mMyDialog.show();
        getData(mApkey_id);
        setOnClick();
    }

    //请求网络获取基本信息数据
    private void getData(String apkey_id) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            // Encrypt.setMap fills the shared request fields for the apply_key_info action; the
            // reply is posted to handler with what = -173.
            Encrypt.setMap(map, "mlgj_api", "sde", "apply_key_info");
            map.put("apkey_id", apkey_id);
            map.toString();
            Futil.xutils(Command.TextUrl, map, handler, -173);
        } else {
            ToastUtil.show("请检查网络连接");
            mMyDialog.dismiss();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Each stored value replaces its field only when non-empty, so a room picked in another
        // screen overrides what the -173 reply loaded, while the keys cleared in onCreate leave
        // the loaded values alone.
        String dataRoomAddress = SharedPreUtils.getString("room_address", this);
        if (!TextUtils.isEmpty(dataRoomAddress)) {
            mRoom_address = dataRoomAddress;
            mTvfangName.setText(dataRoomAddress);
        }
        String dataBuildId = SharedPreUtils.getString("building_id", this);
        if (!TextUtils.isEmpty(dataBuildId)) {
            mBuilding_id = dataBuildId;
        }
        String dataUnitNum = SharedPreUtils.getString("unit_number", this);
        if (!TextUtils.isEmpty(dataUnitNum)) {
            mUnit_number = dataUnitNum;
        }
        String dataRoomId = SharedPreUtils.getString("room_id", this);
        if (!TextUtils.isEmpty(dataRoomId)) {
            mRoom_id = dataRoomId;
        }
    }

    private void setOnClick() {
        mDanYuan.setOnClickListener(this);
        mGongGongMen.setOnClickListener(this);
        mWanNeng.setOnClickListener(this);
        mPuTong.setOnClickListener(this);
        mFinsh.setOnClickListener(this);
        mXiaoQu.setOnClickListener(this);
        mJiLu.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mFangJian.setOnClickListener(this);
    }

    private void initView() {
        Cdao = new CommunitDao(this);
        mMyDialog = DialogUtils.GetDialog(this);
        mDanYuan = (TextView) findViewById(R.id.tv_danyuanmen);//单元门
        mGongGongMen = (TextView) findViewById(R.id.tv_gonggongmen);//公共门
        mWanNeng = (TextView) findViewById(R.id.tv_wanneng);//万能钥匙
        mPuTong = (TextView) findViewById(R.id.tv_putong);//普通钥匙
        mFinsh = (ImageView) findViewById(R.id.back);
        mXiaoQu = (RelativeLayout) findViewById(R.id.rl_xuanzexiaoqu);//选择小区
        mXiaoQuName = (TextView) findViewById(R.id.tv_yinghangkanema);//小区名字
        mJiLu = (TextView) findViewById(R.id.shenqingjilu);//申请记录
        mNext = (TextView) findViewById(R.id.shenqingtixian);//下一步
        mFangHao = (TextView) findViewById(R.id.xuanzefanghao);//房号

        // mFangHao and mTvfangName are looked up by the same id, so text set on mTvfangName
        // appears in the room-number field.
        mFangJian=(RelativeLayout)findViewById(R.id.rl_fangjian);//房间
        mTvfangName=(TextView)findViewById(R.id.xuanzefanghao);//房间

        mEtPhone = (TextView) findViewById(R.id.et_phone);//分配人手机
        mEtName = (TextView) findViewById(R.id.et_name);//分配人姓名
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back://返回
                finish();
                break;
            case R.id.tv_danyuanmen://单元门
                // Each tap flips the flag; icon_2x37 is shown while the flag is true and
                // icon_2x37press while it is false, the same pairing setYaoShiLeiXing and the -173
                // reply use.
                if (danyuan) {
                    mDanYuan.setBackgroundResource(R.drawable.icon_2x37press);
                    danyuan = false;
                } else {
                    mDanYuan.setBackgroundResource(R.drawable.icon_2x37);
                    danyuan = true;
                }
                break;
            case R.id.tv_gonggongmen://公共门
                if (gonggong) {
                    mGongGongMen.setBackgroundResource(R.drawable.icon_2x37press);
                    gonggong = false;
                } else {
                    mGongGongMen.setBackgroundResource(R.drawable.icon_2x37);
                    gonggong = true;
                }
                break;
            case R.id.tv_wanneng://万能钥匙
                // The two key types behave like a radio pair: choosing one clears the other before
                // both backgrounds are redrawn.
                wanneng = true;
                putong = false;
                setYaoShiLeiXing();
                break;
            case R.id.tv_putong://普通钥匙
                wanneng = false;
                putong = true;
                setYaoShiLeiXing();
                break;
            case R.id.rl_xuanzexiaoqu://选择小区
                startActivityForResult(new Intent(context, CommunityActivity.class), 102);
                break;
            case R.id.rl_fangjian:
                // The community id given to the room picker comes from SpUtil rather than from
                // mCommunity_id, and it is also saved as Village_id in SharedPreUtils.
                String community_id = SpUtil.getString("community_id", "");
                SharedPreUtils.putString("Village_id", community_id, this);
                Intent fangjian=new Intent(this,ReportLocationActivity.class).putExtra("community_id",community_id);
                startActivityForResult(fangjian,200);
                break;
            case R.id.shenqingjilu://申请记录
                startActivity(new Intent(this, ShenQingJiLuActivity.class));
                break;
            case R.id.shenqingtixian://下一步
                // Checks run in screen order and stop at the first failure with a toast: name,
                // phone present, phone format, community, room, at least one door type, then one
                // key type.
                mTrue_name = mEtName.getText().toString();//姓名
                mMobile_phone = mEtPhone.getText().toString();//手机号
                if (TextUtils.isEmpty(mTrue_name)) {
                    ToastUtil.show("请输入姓名");
                    return;
                }
                if (TextUtils.isEmpty(mMobile_phone)) {
                    ToastUtil.show("请输入手机号");
                    return;
                }
                if (!Encrypt.checkPhoneNum(mMobile_phone)) {
                    ToastUtil.show("请输入正确手机号");
                    return;
                }
                if (TextUtils.isEmpty(mCommunity_name)||TextUtils.isEmpty(mCommunity_id)) {
                    ToastUtil.show("请选择小区");
                    return;
                }
                if (TextUtils.isEmpty(mRoom_address)) {
                    ToastUtil.show("请选择房号");
                    return;
                }
                if (!gonggong && !danyuan) {
                    ToastUtil.show("请选择开门类型");
                    return;
                }
                if (!putong && !wanneng) {
                    ToastUtil.show("请选择钥匙类型");
                    return;
                }
                // Example: both doors chosen gives shugonggong 1 and shudanyuan 2, which xUtils1
                // sums to 3 and sends as 全部.
                if (gonggong) {
                    shugonggong = 1;
                } else {
                    shugonggong = 0;
                }
                if (danyuan) {
                    shudanyuan = 2;
                } else {
                    shudanyuan = 0;
                }
                // The dialog shown here is dismissed by the token failure branch, the allot reply,
                // or a failed network check, whichever ends the chain.
                mMyDialog.show();
                xUtils();
                break;
        }
    }

    //设置钥匙类型
    private void setYaoShiLeiXing() {
        if (wanneng) {
            mWanNeng.setBackgroundResource(R.drawable.icon_2x37);
        } else {
            mWanNeng.setBackgroundResource(R.drawable.icon_2x37press);
        }
        if (putong) {
            mPuTong.setBackgroundResource(R.drawable.icon_2x37);
        } else {
            mPuTong.setBackgroundResource(R.drawable.icon_2x37press);
        }
    }


    //获取秘钥
    private void xUtils() {
        if (Futil.isNetworkConnected()) {
            // The token is requested first; its reply under -10000 is the only caller of xUtils1,
            // so the allot request does not go out without a save_token.
            String saveString = Encrypt.getSaveString();
            Encrypt.GetSaveToken(saveString, handler, -10000);
        } else {
            ToastUtil.show("没有网络链接");
            mMyDialog.dismiss();
        }
    }

    //携带秘钥请求网络分配钥匙
    private void xUtils1(String save_token) {
        if (Futil.isNetworkConnected()) {

            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.setMap(map, "mlgj_api", "sde", "allot_key");
            map.put("subd[save_token]", save_token);
            map.put("subd[member_id]", mMember_id);
            // The sum is 1, 2 or 3 because the next-button checks require at least one door type;
            // a sum of 0 would leave door_type out of the map.
            int shuHeJi = shugonggong + shudanyuan;
            switch (shuHeJi) {
                case 1://公共门
                    map.put("subd[door_type]", "公共门");
                    break;
                case 2://单元门
                    map.put("subd[door_type]", "单元门");
                    break;
                case 3://全都选
                    map.put("subd[door_type]", "全部");
                    break;
            }
            // wanneng is checked first and maps to 1, putong maps to 0; the next-button checks
            // ensure one of them is set.
            if (wanneng) {
                map.put("subd[key_type]", "1");
            } else if (putong) {
                map.put("subd[key_type]", "0");
            }
            // The location ids come from the -173 reply unless a later pick replaced them, while
            // member_id comes only from that reply.
            map.put("subd[apkey_id]", mApkey_id);
            map.put("subd[community_id]", mCommunity_id);
            map.put("subd[building_id]", mBuilding_id);
            map.put("subd[unit_number]", mUnit_number);
            map.put("subd[room_id]", mRoom_id);
            map.toString();
            Futil.xutils(Command.TextUrl, map, handler, -166);
        } else {
            ToastUtil.show("请检查网络连接");
            mMyDialog.dismiss();
        }

    }

    //处理网络请求返回的消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message handlerMsg) {
            super.handleMessage(handlerMsg);
            // Every reply is cast to JSONObject; the what code given to each request decides which
            // branch reads it.
            JSONObject returnMsg = (JSONObject) handlerMsg.obj;
            switch (handlerMsg.what) {
                // The token arrives first, and only a state of "1" goes on to the allot request.
                // Any other state ends the attempt and closes the dialog.
                case -10000: // 获取token
                    try {
                        String state = returnMsg.getString("state");
                        if (state.equals("1")) {
                            //秘钥生成成功
                            JSONObject returndata = returnMsg.getJSONObject("return_data");
                            String save_token = returndata.getString("save_token");
                            xUtils1(save_token);//秘钥生成成功进行网络请求
                        } else {
                            //秘钥生成失败
                            mMyDialog.dismiss();
                            ToastUtil.show("提交失败，请重试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -166:
                    // The dialog is closed before parsing so it does not stay up whatever state
                    // comes back.
                    mMyDialog.dismiss();
                    try {
                        String state = returnMsg.getString("state");
                        if (state.equals("1")) {
                            // On success return_data holds a message string, shown before the
                            // screen returns RESULT_OK with mPos and closes.
                            String message = returnMsg.getString("return_data");
                            ToastUtil.show(message);
                            Intent intent = new Intent();
                            intent.putExtra("pos", mPos);
                            setResult(RESULT_OK, intent);
                            finish();
                        } else if (state.equals("0")) {
                            String message = returnMsg.getString("return_data");
                            ToastUtil.show(message);
                            }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -173:
                    mMyDialog.dismiss();
                    // optString is used here, so a missing state yields an empty string and falls
                    // to the else branch instead of throwing.
                    String state = returnMsg.optString("state");
                    if (state.equals("1")) {
                        ShenQingKeyBean shenQingKeyBean = ShenQingKeyBean.objectFromData(returnMsg.toString());
                        ShenQingKeyBean.ReturnDataBean return_data = shenQingKeyBean.getReturn_data();
                        mMember_id = return_data.getMember_id();
                        String true_name = return_data.getTrue_name();
                        mEtName.setText(true_name);
                        String phone = return_data.getPhone();
                        mEtPhone.setText(phone);
                        String door_type = return_data.getDoor_type();
                        // Only the exact strings 单元门 and 公共门 select a single door; any other value
                        // selects both. Loading only sets flags to true, so a flag already true
                        // from a tap is kept.
                        if (door_type.equals("单元门")) {
                            danyuan = true;
                            mDanYuan.setBackgroundResource(R.drawable.icon_2x37);
                        } else if (door_type.equals("公共门")) {
                            gonggong = true;
                            mGongGongMen.setBackgroundResource(R.drawable.icon_2x37);
                        } else {
                            danyuan = true;
                            mDanYuan.setBackgroundResource(R.drawable.icon_2x37);
                            gonggong = true;
                            mGongGongMen.setBackgroundResource(R.drawable.icon_2x37);
                        }
                        // These loaded values seed the fields that onActivityResult and onResume
                        // later overwrite when the user picks another community or room.
                        mCommunity_name = return_data.getCommunity_name();
                        mXiaoQuName.setText(mCommunity_name);
                        mCommunity_id = return_data.getCommunity_id();//小区ID
                        mBuilding_id = return_data.getBuilding_id();//楼栋ID
                        mUnit_number = return_data.getUnit_number();//单元号
                        mRoom_id = return_data.getRoom_id();//房间ID
                        mRoom_address = return_data.getRoom_add();//房号
                        mTvfangName.setText(mRoom_address);
                    } else {
                        String return_data = returnMsg.optString("return_data");
                        ToastUtil.show(return_data);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks change nothing.
        if (resultCode == RESULT_OK) {
            // The community picker's choice is read back from SpUtil under community_name and
            // community_id, not from the returned intent.
            if (requestCode == 102) {
                mCommunity_name = SpUtil.getString("community_name", "");
                mCommunity_id = SpUtil.getString("community_id", "");
                mXiaoQuName.setText(mCommunity_name);
            } else if (requestCode == 200) {
                // The room picker returns a list whose first three items build the label and whose
                // fourth is the room id. Example: 3栋, 2, 501, 88 gives the label 3栋2单元501 and room
                // id 88.
                Bundle extras = data.getExtras();
                ArrayList<String> result = extras.getStringArrayList("result");
                SharedPreUtils.putString("repaird_address", result.get(0) + result.get(1) + "单元" + result.get(2), context);
                mTvfangName.setText(result.get(0) + result.get(1) + "单元" + result.get(2));
                mRoom_id = result.get(3);
                // room_id is also saved so the onResume that follows this callback reads the same
                // value back; the label is saved under repaird_address, which onResume does not
                // read, so mRoom_address keeps its earlier value.
                SharedPreUtils.putString("room_id", result.get(3), context);
            }
        }
    }


}
