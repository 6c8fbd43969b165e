/*
 * Collects the inputs for a door access card application and hands them to a follow-up screen. The
 * user picks a community, a room, a card type, a validity (permanent or a date picked from now on)
 * and an open count, plus a name and ID number. onResume and onActivityResult refresh the chosen
 * community and room from stored values. onClick checks the inputs in a fixed order and, once all
 * pass, xUtils1 packs them into a request map and starts ZhiKaActivity1 with it. A Handler parses
 * JSON replies by message code, for the token and key requests.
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

import cn.qqtheme.framework.picker.DateTimePicker;

import com.bigkoo.pickerview.view.WheelTime;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.activity.ReportLocationActivity;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.view.MyDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请智卡
 */

public class ShenQingzhikaActivity1 extends BaseActivity2 implements View.OnClickListener {

    /**
     * Message codes that the handler switches on; the token request in xUtils passes TOKEN as the
     * code its reply arrives with.
     */
    private static final int TOKEN = -10000;
    private static final int KEY2 = -166;
    private TextView mDanYuan;
    private TextView mGongGongMen;
    private ImageView mFinsh;
    /**
     * Card type sent as nfc_type: 0 for the public door card, 1 for the unit door card; it stays
     * -1 until a submit passes the type check.
     */
    private int shugonggong = -1;
    /**
     * 社区
     */
    private RelativeLayout mXiaoQu;
    private TextView mXiaoQuName;

    private CommunitDao Cdao;
    private MyDialog mMyDialog;

    private TextView mJiLu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_zhi_ka);
        // Blanks the stored building and unit entries each time the screen is created, before the
        // views are set up.
        SharedPreUtils.putString("building_id", "", this);/*清空单元楼*/
        SharedPreUtils.putString("unit_number", "", this);/*清空单元*/
        initView();
        setOnClick();


        //配置需要的开始的日历信息
        mInstance = Calendar.getInstance(); //获得一个日历的实例
        // A fixed GMT+8 zone makes the year, month, day, hour and minute read from this calendar
        // the same whatever zone the device is set to.
        mInstance.setTimeZone(TimeZone.getTimeZone("GMT+8:00")); //设置时区，亚洲/北京//注意，使用北京时间
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume so that choices made on other screens show up here on return,
        // including the community name label.
        mBuilding_id = SpUtil.getString("building_id", "");
        mUnit_number = SpUtil.getString("unit_number", "");
        mRoom_id = SpUtil.getString("room_id", "");
        mCommunity_name = SpUtil.getString("community_name", "");
        mCommunity_id = SpUtil.getString("community_id", "");
        mXiaoQuName.setText(mCommunity_name);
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

    private TextView mNext;
    private RelativeLayout mFangJian;
    private TextView mTvfangName;

    /**
     * Binds every view and builds the DAO and the dialog; onCreate must call it before setOnClick,
     * or the listeners would be set on null fields.
     */
    private void initView() {
        Cdao = new CommunitDao(this);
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
        // Binds the same view as mFangHao, so both fields refer to one TextView.
        mTvfangName = (TextView) findViewById(R.id.xuanzefanghao);

        mTextViewLong = (TextView) findViewById(R.id.tv_long);
        mTextViewLong.setOnClickListener(this);
        mByMe = (TextView) findViewById(R.id.tv_one_y);
        mByMe.setOnClickListener(this);
        mTest = (TextView) findViewById(R.id.test);
        mNum = (EditText) findViewById(R.id.num);
        mName = (EditText) findViewById(R.id.name);
        mET_OpenTime = (EditText) findViewById(R.id.open_time);
    }

    private TextView mTextViewLong;
    private TextView mByMe;
    private TextView mTest;
    private EditText mET_OpenTime;

    /**
     * Empty until a validity is chosen; "long" means permanent, otherwise it holds the end time in
     * whole seconds as text.
     */
    private String mEndTime = "";
    private TextView mFangHao;
    /**
     * The two card type flags; the two card type buttons keep at most one of them true, and the
     * button background swaps show which one is selected.
     */
    private boolean danyuan = false;
    private boolean gonggong = false;
    private EditText mName;
    private EditText mNum;
    private Calendar mInstance;
    private String mCommunity_id;
    private String mCommunity_name;
    private String mBuilding_id;
    private String mUnit_number;
    private String mRoom_id;
    private String mOpen_time;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Selecting one card type clears the other flag and swaps both backgrounds, so the
            // flags can never both be true.
            case R.id.tv_danyuanmen:
                mDanYuan.setBackgroundResource(R.drawable.icon_2x37);
                danyuan = true;
                mGongGongMen.setBackgroundResource(R.drawable.icon_2x37press);
                gonggong = false;
                break;
            case R.id.tv_gonggongmen:
                mGongGongMen.setBackgroundResource(R.drawable.icon_2x37);
                gonggong = true;
                mDanYuan.setBackgroundResource(R.drawable.icon_2x37press);
                danyuan = false;
                break;
            case R.id.rl_xuanzexiaoqu:
                /*选择社区地址*/
                startActivity(new Intent(context, CommunityActivity.class));
                break;
            case R.id.shenqingjilu:

                startActivity(new Intent(this, ZhiKaJiLuActivity.class));
                break;
            case R.id.shenqingtixian:

                // Checks run in order: community, then building and unit, then card type, then
                // validity; only the first missing item gets a toast. The room is not checked and
                // may be empty.
                if (TextUtils.isEmpty(mCommunity_name) || TextUtils.isEmpty(mCommunity_id)) {
                    ToastUtil.show("请选择小区");
                } else if (TextUtils.isEmpty(mBuilding_id) || TextUtils.isEmpty(mUnit_number)) {
                    ToastUtil.show("请选单元楼号");
                } else if (!gonggong && !danyuan) {//nfc_type 0公共门禁卡 1单元门门禁卡
                    ToastUtil.show("请选择卡类型");
                } else {
                    // At most one flag is true here, so exactly one of these two branches sets the
                    // type.
                    if (gonggong) {
                        shugonggong = 0;
                    }
                    if (danyuan) {
                        shugonggong = 1;
                    }
                    if (TextUtils.isEmpty(mEndTime)) {
                        ToastUtil.show("请选择有效期");
                    } else {
                        String trim = mET_OpenTime.getText().toString();
                        // A blank open count field falls back to "5"; otherwise the text is sent
                        // as typed, with no trimming or number check.
                        if (TextUtils.isEmpty(trim)) {
                            mOpen_time = "5";
                        } else {
                            mOpen_time = trim;
                        }

                        // Reached only when every check above has passed.
                        xUtils1();
                    }
                }


                break;
            case R.id.rl_fangjian:

                // The current community id is stored under "Village_id" and also passed as an
                // extra; the room screen's result comes back through onActivityResult with request
                // code 200.
                String Village_id = SpUtil.getString("community_id", "");
                SharedPreUtils.putString("Village_id", Village_id, this);
                Intent intent = new Intent(ShenQingzhikaActivity1.this, ReportLocationActivity.class);

                intent.putExtra("community_id", Village_id);
                startActivityForResult(intent, 200);

                break;

            // Choosing permanent validity sets the "long" marker and highlights this button while
            // unhighlighting the date button.
            case R.id.tv_long:
                mEndTime = "long";
                mTest.setText("有效期永久有效");
                mTextViewLong.setBackgroundResource(R.drawable.icon_2x37);
                mByMe.setBackgroundResource(R.drawable.icon_2x37press);

                break;

            case R.id.tv_one_y:
                // Resets the calendar to now, so the picker's earliest selectable date and its
                // initial selection are today, as seen in GMT+8.
                mInstance.setTimeInMillis(System.currentTimeMillis());
                int yearOne = mInstance.get(Calendar.YEAR);
                int monthOfYear = mInstance.get(Calendar.MONTH) + 1;
                final int dayOfMonth = mInstance.get(Calendar.DAY_OF_MONTH);
                int hourOfDay = mInstance.get(Calendar.HOUR_OF_DAY);
                int minute = mInstance.get(Calendar.MINUTE);
                DateTimePicker picker = new DateTimePicker(this, 3);
                picker.setCanceledOnTouchOutside(false);
                picker.setCancelable(false);
                //设置可选择的时间区间的开始时间如果不设置，有个默认值
                picker.setDateRangeStart(yearOne, monthOfYear, dayOfMonth);
                //设置可选择的时间区间的结束时间如果不设置，有个默认值
                picker.setDateRangeEnd(2100, 01, 01);
                //设置初始化被选中的时间
                picker.setSelectedItem(yearOne, monthOfYear, dayOfMonth, hourOfDay, minute);
                picker.setTopLineColor(getResources().getColor(R.color.solsano));
                picker.setTextColor(getResources().getColor(R.color.solsano));
                picker.setLabelTextColor(getResources().getColor(R.color.solsano));
                picker.setDividerColor(getResources().getColor(R.color.solsano));
                picker.setSubmitTextColor(getResources().getColor(R.color.solsano));
                picker.setOnDateTimePickListener(new DateTimePicker.OnYearMonthDayTimePickListener() {
                    @Override
                    //选中之后返回的方法
                    public void onDateTimePicked(String year, String month, String day, String hour, String minute) {
                        Date parse = null;
                        try {
                            // Joins the picked parts into text such as "2030-05-01 08:30", which
                            // WheelTime.dateFormat must be able to parse, or the catch branch
                            // below runs.
                            String timeOne = year + "-" + month + "-" + day + " " + hour + ":" + minute;
                            parse = WheelTime.dateFormat.parse(timeOne);
                            long time1 = parse.getTime();
                            long l = System.currentTimeMillis();
                            // Only a moment later than now is accepted; choosing today at an
                            // earlier minute lands in the else branch and leaves mEndTime
                            // unchanged.
                            if (time1 > l) {
                                // Milliseconds become whole seconds by integer division, e.g.
                                // 1900000000123 ms gives "1900000000".
                                time1 = time1 / 1000;
                                mEndTime = time1 + "";
                                mTest.setText("有效期至:" + timeOne);
                                mTextViewLong.setBackgroundResource(R.drawable.icon_2x37press);
                                mByMe.setBackgroundResource(R.drawable.icon_2x37);
                            } else {
                                mTest.setText("选择时间无效");
                                ToastUtil.show("选择时间无效");
                                mByMe.setBackgroundResource(R.drawable.icon_2x37press);
                            }
                        } catch (ParseException e) {
                            mEndTime = "";
                            mTest.setText("选择时间异常请重试");
                            ToastUtil.show("选择时间异常请重试");
                            mByMe.setBackgroundResource(R.drawable.icon_2x37press);
                        }
                    }
                });
                picker.show();
                // The cancel button is hidden after show(); with cancel-on-touch-outside and
                // cancelable both off, the dialog is left only by confirming.
                picker.getCancelButton().setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends nothing itself: it builds the parameter map and passes it, with the card type and
     * times, to ZhiKaActivity1. With no network it shows a toast and starts nothing.
     */
    private void xUtils1() {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            // Encrypt.setMap adds its own entries to the map before the form fields are put in.
            Encrypt.setMap(map, "mlgj_api", "sde", "mk_nfc");
            map.put("user_id", SharedPreUtils.getString("user_id", ShenQingzhikaActivity1.this));
            map.put("session_key", SharedPreUtils.getString("session_rndid", ShenQingzhikaActivity1.this));
            map.put("subd[nfc_type]", "" + shugonggong);//0公共门禁卡 1单元门门禁卡
            map.put("subd[community_id]", mCommunity_id);
            map.put("subd[building_id]", mBuilding_id);
            map.put("subd[unit_number]", mUnit_number);
            map.put("subd[room_id]", mRoom_id);
            map.put("subd[true_name]", mName.getText().toString());
            map.put("subd[id_card]", mNum.getText().toString());
            // The permanent marker is sent as the fixed value "9999999999" in place of a seconds
            // timestamp; end_time below still carries the raw "long".
            map.put("subd[expires_time]", mEndTime.equals("long") ? "9999999999" : mEndTime);
            map.put("subd[opend_times]", mOpen_time);
            Intent intent = new Intent(ShenQingzhikaActivity1.this, ZhiKaActivity1.class);
            intent.putExtra("key0", shugonggong + "");
            intent.putExtra("start_time", mOpen_time);
            intent.putExtra("end_time", mEndTime);
            intent.putExtra("map", map);
            startActivity(intent);
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }

    /**
     * Asks Encrypt.GetSaveToken for a token; the reply reaches the handler with code TOKEN.
     * Without a network it shows a toast and dismisses the dialog.
     */
    private void xUtils() {
        if (Futil.isNetworkConnected()) {
            String applicationDataAndTime = Encrypt.getSaveString();

            Encrypt.GetSaveToken(applicationDataAndTime, handler, TOKEN);
        } else {
            ToastUtil.show("没有网络链接");
            mMyDialog.dismiss();
        }
    }

    /**
     * Runs on the thread whose looper the Handler was created on and expects msg.obj to be a
     * JSONObject for both codes.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The cast runs before the switch, so a message of any code whose obj is not a
            // JSONObject throws here.
            JSONObject object = (JSONObject) msg.obj;
            switch (msg.what) {
                case TOKEN:
                    try {
                        String state = object.getString("state");
                        if (state.equals("1")) {
                            JSONObject object1 = object.getJSONObject("return_data");
                            String save_token = object1.getString("save_token");
                        } else {
                            ToastUtil.show("请稍后再试");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // The dialog is dismissed first, so it closes whether the reply succeeds, fails or
                // cannot be parsed.
                case KEY2:
                    mMyDialog.dismiss();
                    try {
                        String state = object.getString("state");
                        if (state.equals("1")) {
                            JSONObject object1 = object.optJSONObject("return_data");
                            String nfcser_id = object1.optString("key_list");
                            // Removes every comma from key_list, e.g. "a1,b2,c3" becomes "a1b2c3".
                            nfcser_id = nfcser_id.replace(",", "");
                            String uuid = object1.optString("uuid");
                        } else if (state.equals("0")) {
                            ToastUtil.show(object.getString("return_data"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    /**
     * Results are used only when resultCode is RESULT_OK; code 102 reloads the community from
     * storage and code 200 comes from the room picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 102) {
                mCommunity_name = SpUtil.getString("community_name", "");
                mCommunity_id = SpUtil.getString("community_id", "");
                mXiaoQuName.setText(mCommunity_name);
            } else if (requestCode == 200) {
                // The result list must hold at least three entries; the label joins them as first,
                // second, "单元", third, e.g. ["A","2","301"] shows "A2单元301".
                ArrayList<String> fhId = data.getExtras().getStringArrayList("result");
                mTvfangName.setText(fhId.get(0) + fhId.get(1) + "单元" + fhId.get(2));
            }
        }
    }
}
