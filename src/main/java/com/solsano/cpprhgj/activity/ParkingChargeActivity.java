/*
 * Lets the user pick a plate prefix from a pop-up grid, type the rest of the plate, and then shows
 * the parking fee and a QR code image fetched for that plate. Pressing confirm asks Encrypt for a
 * save token. The handler receives that reply as message -10000, and then StopCarFeeXutils sends
 * the fee request, whose reply comes back as -47. Both replies arrive on the one Handler field,
 * which is the only link between the two steps, so the fee request runs only after a token reply
 * whose state is 1. The prefix label and the number field are the shared state read when the
 * request is built.
 */
package com.solsano.cpprhgj.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.views.DividerItemDecoration;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：停车收费
 */

public class ParkingChargeActivity extends BaseActivity2 implements View.OnClickListener{

    private RelativeLayout header;
    private TextView tvSubordinateArea;
    private ImageView ivOpenPop;
    private EditText edtNumber;
    private LinearLayout llInfo;
    private TextView tvComfirm;
    private List<String> mdatas;
    private PopupWindow popShortThand;
    /**
     * Dispatches on msg.what and expects msg.obj to be a JSONObject. A reply whose state is not 1
     * is dropped without any feedback, and a missing key ends in a printed JSONException.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -10000) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    if (jsonObject.getInt("state") == 1) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("return_data");
                        String saveToken = jsonObject2.getString("save_token");
                        // The token is passed straight on and nothing stores it, so every confirm
                        // press fetches a new one.
                        StopCarFeeXutils(saveToken);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }else if (msg.what == -47 && !isFinishing()) {
                JSONObject jsonObject = (JSONObject) msg.obj;
                try {
                    if (jsonObject.getInt("state") == 1) {
                        JSONObject jsonObject2 = jsonObject.getJSONObject("return_data");
                        String park_fee = jsonObject2.getString("park_fee");
                        String qrcode = jsonObject2.getString("qrcode");
                        View view = View.inflate(context, R.layout.pop_stop_car_fee, null);
                        ImageView ivQR_code = (ImageView) view.findViewById(R.id.iv_QR_code);
                        TextView tvStopCarFee = (TextView) view.findViewById(R.id.tv_stop_car_fee);
                        // With park_fee "12" the label reads 您应缴纳停车费用12元; the value is inserted
                        // exactly as returned, without formatting.
                        tvStopCarFee.setText("您应缴纳停车费用"+park_fee+"元");
                        ImageLoader.getInstance().displayImage(qrcode, ivQR_code);
                        LinearLayout llStopCar = (LinearLayout) view.findViewById(R.id.ll_stop_car_fee);
                        int widthPixels = context.getResources().getDisplayMetrics().widthPixels;
                        ViewGroup.LayoutParams layoutParams = ivQR_code.getLayoutParams();
                        // The QR image becomes a square 70% of the screen width; for example, a
                        // width of 1080 px gives (int)(756.0) = 756 px per side.
                        int i = (int)(widthPixels*0.7);
                        layoutParams.height = i;
                        layoutParams.width = i;
                        ivQR_code.setLayoutParams(layoutParams);
                        // Full width, with height wrapping the content, and focusable so it takes
                        // input while it is shown.
                        PopupWindow popStopCarFee = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
                        popStopCarFee.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        // Lowering the window alpha to 0.4 dims the activity behind the popup; the
                        // dismiss listener sets it back to 1.
                        final WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 0.4f;
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                        getWindow().setAttributes(lp);
                        popStopCarFee.setOnDismissListener(new PopupWindow.OnDismissListener() {// 监听窗口的消失事件，使屏幕背景恢复不是变暗的状态
                            @Override
                            public void onDismiss() {
                                WindowManager.LayoutParams lp = getWindow().getAttributes();
                                lp.alpha = 1f;
                                getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                getWindow().setAttributes(lp);
                            }
                        });
                        // Centered on screen and then shifted by the 100, 100 offsets; llInfo only
                        // supplies the window to attach to.
                        popStopCarFee.showAtLocation(llInfo,Gravity.CENTER, 100, 100);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_charge);
        // initView comes first because setheader uses the header view it finds.
        initView();
        setheader();
        initData();
    }

    private void initView() {
        header = (RelativeLayout) findViewById(R.id.title_layout);
        tvSubordinateArea = (TextView) findViewById(R.id.tv_subordinate_area);
        ivOpenPop = (ImageView) findViewById(R.id.iv_open_pop);
        ivOpenPop.setOnClickListener(this);
        edtNumber = (EditText) findViewById(R.id.edt_number);
        llInfo = (LinearLayout) findViewById(R.id.ll_info);
        tvComfirm = (TextView) findViewById(R.id.tv_comfirm);
        tvComfirm.setOnClickListener(this);
    }

    private void setheader() {
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "停车收费");
    }

    /**
     * Fills the 31 prefixes shown in the six-column grid, which gives five full rows and a sixth
     * row holding only the last entry; list order is grid order.
     */
    private void initData() {
        mdatas = new ArrayList<String>();
        mdatas.add("京");
        mdatas.add("津");
        mdatas.add("冀");
        mdatas.add("晋");
        mdatas.add("蒙");
        mdatas.add("辽");
        mdatas.add("吉");
        mdatas.add("黑");

        mdatas.add("沪");
        mdatas.add("苏");
        mdatas.add("浙");
        mdatas.add("皖");
        mdatas.add("闽");
        mdatas.add("赣");
        mdatas.add("鲁");
        mdatas.add("豫");

        mdatas.add("鄂");
        mdatas.add("湘");
        mdatas.add("粤");
        mdatas.add("桂");
        mdatas.add("琼");
        mdatas.add("川");
        mdatas.add("贵");
        mdatas.add("云");

        mdatas.add("渝");
        mdatas.add("藏");
        mdatas.add("陕");
        mdatas.add("甘");
        mdatas.add("青");
        mdatas.add("宁");
        mdatas.add("新");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_open_pop:// 打开快捷输入车牌
                // A new popup and adapter are built on each tap, so popShortThand always refers to
                // the latest popup, which is the one the item clicks dismiss.
                View shortThandView = View.inflate(context, R.layout.pop_short_thand, null);
                RecyclerView rvShortThand = (RecyclerView) shortThandView.findViewById(R.id.rv_short_thand);
                GridLayoutManager gridLayoutManager = new GridLayoutManager(context,6);
                rvShortThand.setLayoutManager(gridLayoutManager);
                rvShortThand.addItemDecoration(new DividerItemDecoration(context, 0));
                rvShortThand.addItemDecoration(new DividerItemDecoration(context, 1));
                // MATCH_PARENT on both sides lets the grid fill the space below llInfo, where
                // showAsDropDown anchors it.
                popShortThand = new PopupWindow(shortThandView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
                if (!popShortThand.isShowing()) {
                    popShortThand.showAsDropDown(llInfo, 0, 0);
                    ivOpenPop.setImageResource(R.drawable.icon_ty_down);
                }
                // The adapter reads mdatas directly, so initData must already have filled it; each
                // cell's listener captures its own prefix s.
                CommonAdapter<String> adapter = new CommonAdapter<String>(context, R.layout.item_car_number, mdatas) {
                    @Override
                    protected void convert(ViewHolder holder, final String s, int position) {
                        holder.setText(R.id.tv_car_number,s);
                        holder.setOnClickListener(R.id.tv_car_number, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Only the label changes. The fee request sends it before the
                                // text field as car_number.
                                tvSubordinateArea.setText(s);
                                // Switching back to the up icon marks the grid as closed; it was
                                // set to the down icon when the grid opened.
                                ivOpenPop.setImageResource(R.drawable.icon_ty_up);
                                popShortThand.dismiss();
                            }
                        });

                    }
                };
                rvShortThand.setAdapter(adapter);
                break;
            case R.id.tv_comfirm:// 确定按钮
                // Only an exactly empty field is refused; the check does not trim, so spaces pass
                // on to the token request.
                if (edtNumber.getText().toString().equals("")) {
                    Futil.showToast(context, "请输入车牌号");
                }else {
                    // The reply is expected back on the handler as what -10000, which continues at
                    // StopCarFeeXutils.
                    Encrypt.GetSaveToken(SpUtil.getString("save_id", ""), handler, -10000);
                }
                break;
        }
    }

    /**
     * 功能：获取停车费用和二维码的链接
     */
    private void StopCarFeeXutils(String saveToken) {
        // Builds the park_fee request map. Encrypt.setMap fills the service fields first, then the
        // session values come from SpUtil, with empty strings when they are unset.
        HashMap<String, String> map = new HashMap<String, String>();
        Encrypt.setMap(map, "mlgj_api", "service", "park_fee");
        map.put("user_id", SpUtil.getString("user_id", ""));
        map.put("session_key", SpUtil.getString("session_rndid", ""));
        map.put("save_token", saveToken);
        // This reads the province and the field when the token reply arrives, so edits made
        // meanwhile are what gets sent.
        map.put("car_number", tvSubordinateArea.getText().toString() + edtNumber.getText().toString());
        // The reply returns on the handler as what -47, which shows the fee popup.
        Futil.xutils(Command.TextUrl, map, handler, -47);
    }
}
