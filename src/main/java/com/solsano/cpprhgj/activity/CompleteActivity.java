/*
 * Runs the screen where a worker marks a repair job as finished. The worker picks come-in and
 * come-out times on wheel pickers and enters a material fee and a service charge, whose sum
 * becomes the owner cost, or types the owner cost directly. The worker also chooses whether the
 * service is free and whether payment is cash or by scan code. Each server call first fetches a
 * save token with what code -10000, and the shared handler then routes on flag: when flag is 1 it
 * requests a QR code (-37) and shows it in a popup; otherwise it either hands the completion
 * fields to ScrawlActivity for a signature, when the stored is_autograph value is "A", or posts
 * edit_finished itself (-31). A successful -31 reply posts an EventBus event with the list
 * position, closes this screen and WorkInformation2, and stores a marker preference.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.bean.EvenBusBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.httptools.LoadNetImageView;
import com.solsano.cpprhgj.myqianming.activity.ScrawlActivity;
import com.solsano.cpprhgj.time.NumericWheelAdapter;
import com.solsano.cpprhgj.time.OnWheelScrollListener;
import com.solsano.cpprhgj.time.WheelView;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CompleteActivity extends BaseActivity implements View.OnClickListener {


    RelativeLayout header;
    TextView eTime, sTime;
    private EditText edtRemarks;
    private EditText edtReminder;
    private LinearLayout llMaterialFee;
    private TextView tvMaterialFee;
    private LinearLayout llServiceCharge;
    private TextView tvServiceCharge;
    private LinearLayout llOwnerCost;
    private TextView tvOwnerCost;
    private RadioGroup rgGroup;
    private RadioButton rbCashPayment;
    private RadioButton rbScanCodePay;
    TextView shangwu;
    TextView xiawu;
    WheelView hour;
    WheelView minute;
    private LoadNetImageView zxingImage;
    private double price1, price2, price3;
    /**
     * Selects which fee showPriceDialog writes: 1 is material fee, 2 is service charge and 3 is
     * owner cost. onClick sets it just before opening the dialog.
     */
    private int type = 0;
    /**
     * Sent as rep[paid_type]. The payment radio group switches it between the cash and scan-code
     * strings.
     */
    private String payStyle = "现金支付";
    /**
     * 1 while the scan-code button is waiting for a QR code, so the next -10000 token reply goes
     * to repair_qrc instead of completion. It is reset to 0 when the QR reply arrives or when cash
     * is chosen.
     */
    private int flag = 0;
    private ImageView iv;
    private View mFreeRoot;
    /**
     * Stays "NON" until a choice is made in the free group, then becomes "Y" or "N". Submit
     * refuses to proceed while it still holds "NON", and its value is sent as rep[is_free].
     */
    private String mIs_free = "NON";
    /**
     * List position taken from the "postion" extra, or -1 when the extra is absent. It is
     * forwarded to ScrawlActivity and, when not -1, carried in the EventBus event after
     * completion.
     */
    private int mPostion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.complete_main);
        header = (RelativeLayout) findViewById(R.id.complete_main_header);
        mPostion = getIntent().getIntExtra("postion", -1);
        setheader();
        setupview();
        setListener();
    }

    public void setheader() {
        setMiddleTextview(header, "标记完工");
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setRightTextView(header, "提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both times must be chosen before the service type or the cost is checked.
                if (TextUtils.isEmpty(sTime.getText().toString().trim()) || TextUtils.isEmpty(eTime.getText().toString().trim())) {
                    Futil.showToast(context, "请选择出入户时间");
                } else {
                    if (mIs_free == "NON") {
                        Futil.showToast(context, "请选择服务类型");
                        return;
                    }
                    // A job that is not free needs a non-zero owner cost. The check compares the
                    // displayed text, which showPriceDialog always formats to two decimals, so an
                    // entered 0 shows as "0.00" and is rejected here.
                    if (mIs_free.equals("N") && tvOwnerCost.getText().toString().equals("0.00")) {
                        Futil.showToast(context, "请输入费用金额");
                        return;
                    } else {
                        // With no network connection the tap does nothing. Otherwise the token
                        // reply arrives as -10000 and is routed by flag.
                        if (Futil.isNetworkConnected())
                            Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
                    }
                }

            }
        }, true);
    }

    /**
     * Requests the payment QR code for this repair, sending only the repair id and the owner cost
     * as rep[total_cost]. The reply comes back to the handler as -37.
     */
    private void repairQrcXutils(String save_token) {
        HashMap<String, String> map = new HashMap<>();
        Encrypt.AddMap(map, "mlgj_api", "repair", "repair_qrc", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
        map.put("save_token", save_token);
        map.put("rep[repair_id]", SpUtil.getString("repaird_id", ""));
        map.put("rep[total_cost]", tvOwnerCost.getText().toString());
        Futil.xutils(Command.TextUrl, map, handler, -37);
    }

    //标记完工xutils的封装
    private void TagFinishXutils(String save_token) {
        // Posts edit_finished with the fresh save token, and the reply comes back as -31. The
        // fields are the same ones handed to ScrawlActivity in the handler, except that this
        // request also carries the token.
        HashMap<String, String> map = new HashMap<>();
        Encrypt.AddMap(map, "mlgj_api", "repair", "edit_finished", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
        map.put("save_token",save_token);
            map.put("rep[repair_id]", SpUtil.getString("repaird_id", ""));
            map.put("rep[work_remarks]", edtReminder.getText().toString());
            map.put("rep[come_in_time]", sTime.getText().toString());
            map.put("rep[come_out_time]", eTime.getText().toString());
            map.put("rep[service_charge]", tvServiceCharge.getText().toString());
            map.put("rep[material_fee]", tvMaterialFee.getText().toString());
            map.put("rep[owner_cost]", tvOwnerCost.getText().toString());
            map.put("rep[paid_type]", payStyle);
            map.put("rep[is_free]", mIs_free);
            Futil.xutils(Command.TextUrl, map, handler, -31);

    }

    /**
     * One handler serves all three reply codes of this screen. Because it is built with no Looper
     * argument, it runs on the thread that creates the activity, which is the main thread, so it
     * can touch views directly.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -10000) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    // A token reply whose state is not "1" is dropped and the user sees no
                    // message.
                    if (jsonObject.getString("state").equals("1")) {
                        String jsonSaveToken = jsonObject.getJSONObject("return_data").getString("save_token");
                        if (flag == 1)
                            repairQrcXutils(jsonSaveToken);
                        else {

                            // When signatures are required, no edit_finished request is sent from
                            // here. The fields are packed into a HashMap, which is Serializable,
                            // and passed with the position to ScrawlActivity, and this screen
                            // finishes. The save token is not included in that map.
                            if (SpUtil.getString("is_autograph", "").equals("A")) {
                                Intent intent = new Intent();
                                intent.setClass(context, ScrawlActivity.class);
                                intent.putExtra("orderNum", SpUtil.getString("repaird_id", ""));
                                HashMap<String, String> map = new HashMap<>();
                                Encrypt.AddMap(map, "mlgj_api", "repair", "edit_finished", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
                                map.put("rep[repair_id]", SpUtil.getString("repaird_id", ""));
                                map.put("rep[work_remarks]", edtReminder.getText().toString());
                                map.put("rep[come_in_time]", sTime.getText().toString());
                                map.put("rep[come_out_time]", eTime.getText().toString());
                                map.put("rep[service_charge]", tvServiceCharge.getText().toString());
                                map.put("rep[material_fee]", tvMaterialFee.getText().toString());
                                map.put("rep[owner_cost]", tvOwnerCost.getText().toString());
                                map.put("rep[is_free]", mIs_free);
                                map.put("rep[paid_type]", payStyle);
                                intent.putExtra("map", map);
                                intent.putExtra("postion", mPostion);
                                startActivity(intent);
                                finish();
                            } else {
                                TagFinishXutils(jsonSaveToken);
                            }
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -31) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    if (jsonObject.getString("state").equals("1")) {
                        Futil.showToast(context, jsonObject.getString("return_data"));
                        // The event is posted only when the screen was opened with a list
                        // position.
                        if (mPostion != -1) {
                            EventBus.getDefault().post(new EvenBusBean(mPostion, "完成完工"));
                        }
                        finish();
                        // WorkInformation2 exposes a static instance, and it is closed here as
                        // well when that instance is set.
                        if (WorkInformation2.instance != null) {
                            WorkInformation2.instance.finish();
                        }
                        // Stores the marker string under the key "workInformation2" after a
                        // successful completion.
                        SpUtil.setString("workInformation2", "workInformation2");
                    } else {
                        // On a rejected completion the server's return_data is shown as the
                        // message and the screen stays open.
                        Futil.showToast(context, jsonObject.getString("return_data"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (msg.what == -37) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                Log.d("this is qc    ", jsonObject.toString());
                String state = null;
                // The state may arrive as a JSON string or as a number, so a failed getString
                // falls back to getInt and converts the result to text.
                try {
                    state = jsonObject.getString("state");
                } catch (JSONException e) {
                    try {
                        state = String.valueOf(jsonObject.getInt("state"));
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    e.printStackTrace();
                }

                // Cleared whatever the result, so the next token reply goes to completion instead
                // of to another QR request.
                flag = 0;
                try {
                    if (state.equals("1")) {
                        // return_data holds the image URL, which is loaded into the view of the
                        // popup that is already showing.
                        zxingImage.setImageUrl(context, jsonObject.getString("return_data").toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            super.handleMessage(msg);
        }
    };

    public void setListener() {
        findViewById(R.id.complete_main_intime).setOnClickListener(this);
        findViewById(R.id.complete_main_offtime).setOnClickListener(this);
        llMaterialFee.setOnClickListener(this);
        llOwnerCost.setOnClickListener(this);
        llServiceCharge.setOnClickListener(this);
        // flag is set before the token request so that its -10000 reply is routed to
        // repairQrcXutils. The popup is built and shown at once, and the QR image fills in later
        // when the -37 reply arrives.
        rbScanCodePay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.d("this is test    ", "11111");
                flag = 1;
                if (tvOwnerCost.getText().equals("0.00")) {
                    flag = 0;
                    Futil.showToast(context, "请输入费用金额");
                    return;
                } else
                    Encrypt.GetSaveToken(SpUtil.getString("user_id", ""), handler, -10000);
                View popView = View.inflate(context, R.layout.zxing_image_pop, null);
                PopupWindow popupWindow = new PopupWindow(popView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                zxingImage = (LoadNetImageView) popView.findViewById(R.id.iv_zxing_image);
                ViewGroup.LayoutParams mparams = zxingImage.getLayoutParams();
                int mScreen_width = context.getResources().getDisplayMetrics().widthPixels;
                // The image is a square whose side is 80% of the screen width; on a screen 1080 px
                // wide, each side is 864 px.
                mparams.height = mparams.width = (int) (mScreen_width * 0.8);
                zxingImage.setLayoutParams(mparams);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.left));
                popupWindow.showAtLocation(popView, Gravity.CENTER, 0, 0);

            }
        });
        // Choosing cash clears flag, so a pending token reply goes to completion. Choosing scan
        // code only changes payStyle, because flag is set by the click listener above.
        rgGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == rbCashPayment.getId()) {
                    payStyle = "现金支付";
                    flag = 0;
                } else if (checkedId == rbScanCodePay.getId()) {
                    payStyle = "扫码支付";
                }
            }
        });

    }

    public void setupview() {
        sTime = (TextView) findViewById(R.id.sTime);
        eTime = (TextView) findViewById(R.id.eTime);

        edtReminder = (EditText) findViewById(R.id.edt_reminder);
        llMaterialFee = (LinearLayout) findViewById(R.id.ll_material_fee);
        tvMaterialFee = (TextView) findViewById(R.id.tv_material_fee);
        llServiceCharge = (LinearLayout) findViewById(R.id.ll_service_charge);
        tvServiceCharge = (TextView) findViewById(R.id.tv_service_charge);
        llOwnerCost = (LinearLayout) findViewById(R.id.ll_owner_cost);
        tvOwnerCost = (TextView) findViewById(R.id.tv_owner_cost);
        rgGroup = (RadioGroup) findViewById(R.id.rg_group);
        rbCashPayment = (RadioButton) findViewById(R.id.rb_cash_payment);
        rbScanCodePay = (RadioButton) findViewById(R.id.rb_scan_code_pay);

        mFreeRoot = findViewById(R.id.free_root);

        // The is_free option sets "Y" and hides the fee section in mFreeRoot. Any other option in
        // the group shows that section and sets "N".
        RadioGroup radioGroup = (RadioGroup) findViewById(R.id.free_group);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.is_free) {
                    mIs_free = "Y";
                    mFreeRoot.setVisibility(View.GONE);
                } else {
                    mFreeRoot.setVisibility(View.VISIBLE);
                    mIs_free = "N";
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both time rows open the picker for their own TextView with no preset time, so the wheels
        // start at the current time. The three fee rows set type and then open the same amount
        // dialog.
        switch (v.getId()) {
            case R.id.complete_main_intime:
                showPopwindow1(getDataPick(sTime, ""));
                break;
            case R.id.complete_main_offtime:
                showPopwindow1(getDataPick(eTime, ""));
                break;
            case R.id.ll_material_fee:
                type = 1;
                showPriceDialog();
                break;
            case R.id.ll_owner_cost:
                type = 3;
                showPriceDialog();
                break;
            case R.id.ll_service_charge:
                type = 2;
                showPriceDialog();
                break;
        }

    }


    /**
     * Builds the hour and minute picker view, which writes its result into tv. A non-empty time in
     * "H:m" form is split on ':' to preset the wheels; callers here pass "", so the wheels start
     * at the current hour of the day and minute.
     */
    private View getDataPick(final TextView tv, String time) {
        // 获取当前的小时、分钟
        Calendar c = Calendar.getInstance();
        int hour1 = 0;
        int minute1 = 0;
        if (!TextUtils.isEmpty(time)) {// 如果默认时间不为空，则时间设置为默认时间
            String[] split = time.split(":");
            hour1 = Integer.parseInt(split[0]);
            minute1 = Integer.parseInt(split[1]);
        } else {// 否则为当前时间
            c.get(Calendar.AM_PM);
            hour1 = c.get(Calendar.HOUR_OF_DAY);
            minute1 = c.get(Calendar.MINUTE);
        }


        // The hour wheel covers 0 to 23 and the minute wheel 0 to 59, both wrapping around. Both
        // adapters start at 0, so setCurrentItem with a value selects that same hour or minute.
        final View timepickerview = LayoutInflater.from(context).inflate(R.layout.date_hm, null);
        shangwu = (TextView) timepickerview.findViewById(R.id.shangwu);
        xiawu = (TextView) timepickerview.findViewById(R.id.xiawu);
        hour = (WheelView) timepickerview.findViewById(R.id.hour);
        hour.setAdapter(new NumericWheelAdapter(0, 23));
        hour.setLabel("时");
        hour.setCyclic(true);

        minute = (WheelView) timepickerview.findViewById(R.id.minute);
        minute.setAdapter(new NumericWheelAdapter(0, 59));
        minute.addScrollingListener(scrollListener);
        minute.setLabel("分");
        minute.setCyclic(true);

        hour.setCurrentItem(hour1);
        minute.setCurrentItem(minute1);

        // Any touch on the root of the picker view dismisses menuWindows. Returning false leaves
        // the touch for other handlers.
        timepickerview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                menuWindows.dismiss();
                return false;
            }
        });
        timepickerview.findViewById(R.id.data_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Wheel indexes are the values, so hour 14 and minute 30 produce "14:30". This
                // text is later sent as come_in_time or come_out_time.
                String time = hour.getCurrentItem() + ":" + minute.getCurrentItem();
                tv.setText(time);
                menuWindows.dismiss();
            }
        });

        timepickerview.findViewById(R.id.data_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuWindows.dismiss();
            }
        });

        return timepickerview;
    }

    OnWheelScrollListener scrollListener = new OnWheelScrollListener() {
        @Override
        public void onScrollingStarted(WheelView wheel) {

        }

        @Override
        public void onScrollingFinished(WheelView wheel) {
            int m = 0;
            if (wheel == hour) {

                m = hour.getCurrentItem();


            }
        }
    };

    /**
     * Opens the amount dialog and applies the entry to whichever fee type names. The window is
     * sized to 80% of the display width and 40% of its height; a 1080×1920 display gives 864×768.
     */
    private void showPriceDialog() {
        final Dialog dialog = new Dialog(context, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View vv = View.inflate(context, R.layout.pay_fee, null);
        iv = (ImageView) vv.findViewById(R.id.dispatch_work_iv_cancle);
        edtRemarks = (EditText) vv.findViewById(R.id.dispatch_work_et_beizhu);
        Button button = (Button) vv.findViewById(R.id.dispatch_work_btn_yes);
        dialog.setContentView(vv);
        android.view.WindowManager.LayoutParams layoutparams = dialog.getWindow().getAttributes();
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay();
        layoutparams.width = (int) (d.getWidth() * 0.8);
        layoutparams.height = (int) (d.getHeight() * 0.4);
        dialog.getWindow().setAttributes(layoutparams);
        dialog.show();
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty entry is rejected and the dialog stays open. A non-empty entry must
                // parse as a double for the cases below.
                if (edtRemarks.getText().toString().equals("")) {
                    Futil.showToast(context, "请输入备用金额");
                    return;
                }
                // Always two decimals, with a leading zero below 1: 12 + 3.5 gives "15.50", and
                // 0.5 gives "0.50".
                DecimalFormat df = new DecimalFormat("0.00");
                switch (type) {
                    // The material fee shows the raw entry, and the owner cost is recomputed as
                    // that entry plus the current service charge text.
                    case 1:
                        tvMaterialFee.setText(edtRemarks.getText().toString());
                        price3 = Double.parseDouble(edtRemarks.getText().toString()) + Double.parseDouble(tvServiceCharge.getText().toString());
                        tvOwnerCost.setText(String.valueOf(df.format(price3)));
                        break;
                    // The mirror of case 1: the service charge shows the raw entry, and the owner
                    // cost becomes that entry plus the current material fee.
                    case 2:
                        tvServiceCharge.setText(edtRemarks.getText().toString());
                        price3 = Double.parseDouble(edtRemarks.getText().toString()) + Double.parseDouble(tvMaterialFee.getText().toString());
                        tvOwnerCost.setText(String.valueOf(df.format(price3)));
                        break;
                    // The owner cost is set directly and the two other fees are left as they are,
                    // so it can differ from their sum until one of them is edited again.
                    case 3:
                        tvOwnerCost.setText(df.format(Double.parseDouble(edtRemarks.getText().toString())));
                        break;
                }

                dialog.dismiss();

            }
        });

    }
}
