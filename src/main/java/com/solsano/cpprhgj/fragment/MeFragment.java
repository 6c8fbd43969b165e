/*
 * Shows the signed-in user's profile page. The name, avatar, three counters and menu rows are
 * filled from values read through SpUtil, and taps open other screens or log the user out. The
 * status spinner drives a two-step network exchange. Picking an entry stores its position and
 * requests a save token with message code -1101. On a state of 1, the handler reads the token and
 * calls changeStateXutils, which posts a change_state request whose reply comes back as -39. The
 * inflated root is kept in view and reused, so onCreateView must have run before setupview, which
 * onResume calls each time the page returns.
 */
package com.solsano.cpprhgj.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lzy.widget.PullZoomView;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.FastBlurUtil;
import com.solsano.cpprhgj.activity.ComplainActivty;
import com.solsano.cpprhgj.activity.LoginActivity;
import com.solsano.cpprhgj.activity.NotifyActivity;
import com.solsano.cpprhgj.activity.PersonInformationActivity;
import com.solsano.cpprhgj.activity.RepairsActivity;
import com.solsano.cpprhgj.activity.SettingActivity;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.NotifyDao;
import com.solsano.cpprhgj.dao.OrderStateDao;
import com.solsano.cpprhgj.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MeFragment extends BaseFragment implements View.OnClickListener {
    private TextView tvOrderCount;
    private TextView tvComplainToday;
    private TextView tvConsultToday;
    private RelativeLayout rlComplain;
    private RelativeLayout rlConrusult;

    private TextView mtitle;
    private LinearLayout mMIsi;
    private PullZoomView mPull;
    private Spinner spAttendant;
    /**
     * Binds the images and strings arrays by index, so both must keep the same length and order;
     * the strings entries are also compared in changeStateXutils, so their text must stay in step
     * there too.
     */
    private MySpinnerAdapter mySpinnerAdapter;
    // spinner状态选择图片id
    private int[] images = {
            R.drawable.sucess,
            R.drawable.offline,
            R.drawable.error2,
    };
    // spinner状态选择文字
    private String[] strings = {
            "空  闲",
            "离  线",
            "繁  忙",
    };
    private ImageView ivSpinnerState;
    private TextView tvState;
    private View mViewById1;

    @Override
    public void onResume() {
        // Rebinds every view and listener from stored values on each resume, so values changed
        // while the page was away are shown again.
        setupview();
        mtitle.setText("(" + SpUtil.getString("property_name", "我的") + ")");
        // Any role other than exactly normal, including the empty default when no role is stored,
        // makes mMIsi visible.
        if(!SpUtil.getString("role", "").equals("normal")){
            mMIsi.setVisibility(View.VISIBLE);
        }else{
            mMIsi.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Root view inflated once in onCreateView and kept across later calls; setupview and
     * onCreateView read all their children from it.
     */
    View view;
    Intent intent;
    /**
     * Created on the fragment's thread; both network replies arrive here with obj holding the
     * parsed JSONObject.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Reply to the save-token request; only state 1 continues, reading
            // return_data.save_token and sending the status at the stored spinner position, e.g.
            // spinnerPos 2 sends strings[2].
            if (msg.what == -1101) {
                JSONObject obj = (JSONObject) msg.obj;
                try {
                    int state = obj.getInt("state");
                    if (state == 1) {
                        JSONObject return_data = obj.getJSONObject("return_data");
                        String save_token = return_data.getString("save_token");
                        changeStateXutils(strings[SpUtil.getInt("spinnerPos", 0)], save_token);
                    }
                } catch (Exception e) {
                }
            } else if (msg.what == -39) {
                // Reply to the change_state request posted by changeStateXutils; it is only logged
                // and its state read.
                JSONObject obj = (JSONObject) msg.obj;
                Log.d("this is change state", obj.toString());
                try {
                    obj.getInt("state");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Looks up the menu rows, avatar, name and counters in view and makes this fragment their
     * click listener; it runs again on every resume.
     */
    public void setupview() {
        lilSetting = (LinearLayout) view.findViewById(R.id.me_fragment_setting);
        lilXiaoxi = (LinearLayout) view.findViewById(R.id.me_fragment_xiaoxi);
        btnExit = (Button) view.findViewById(R.id.me_fragment_btn_cancle);
        btnExit.setOnClickListener(this);
        lilSetting.setOnClickListener(this);
        lilXiaoxi.setOnClickListener(this);

        ivtouxiang = (CircleImageView) view.findViewById(R.id.me_fragment_iv_touxiang);
        ivtouxiang.setOnClickListener(this);


        // The avatar URL comes from the stored avatar value, with null passed when none is stored.
        ImageLoader.getInstance().displayImage(SpUtil.getString("avatar", null), ivtouxiang);

        tvNickName = (TextView) view.findViewById(R.id.me_fragment_nick_name);
        tvPermission = (TextView) view.findViewById(R.id.me_fragment_permission);
        tvNickName.setText(SpUtil.getString("ture_name", "姓名"));
        tvPermission.setText("【" + SpUtil.getString("role_name", "权限") + "】");

        view.findViewById(R.id.me_fragment_baoshi).setOnClickListener(this);
        view.findViewById(R.id.me_fragment_baoshi).setOnClickListener(this);
        view.findViewById(R.id.me_fragment_gongdan).setOnClickListener(this);

        rlComplain = (RelativeLayout) view.findViewById(R.id.rl_complain);
        rlConrusult = (RelativeLayout) view.findViewById(R.id.rl_conrusult);

        // The permission text is filled just above but then hidden.
        tvPermission.setVisibility(View.GONE);
        tvOrderCount = (TextView) view.findViewById(R.id.tv_order_count);
        tvComplainToday = (TextView) view.findViewById(R.id.tv_complain_today);
        tvConsultToday = (TextView) view.findViewById(R.id.tv_consult_today);
        // Counters show stored strings and stay empty until those keys are set; onHiddenChanged
        // refreshes the same three values.
        tvOrderCount.setText(SpUtil.getString("repair_nums", ""));
        tvComplainToday.setText(SpUtil.getString("complaint_nums", ""));
        tvConsultToday.setText(SpUtil.getString("feedback_nums", ""));

        rlComplain.setOnClickListener(this);
        rlConrusult.setOnClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Refreshes the counters when the fragment is shown again; the null checks cover calls
        // that arrive before setupview has found the views.
        if (!hidden) {
            if (tvOrderCount != null) {
                tvOrderCount.setText(SpUtil.getString("repair_nums", ""));
            }
            if (tvComplainToday != null) {
                tvComplainToday.setText(SpUtil.getString("complaint_nums", ""));
            }
            if (tvConsultToday != null) {
                tvConsultToday.setText(SpUtil.getString("feedback_nums", ""));
            }
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates only on the first call; later calls reuse the same view and keep its state.
        if (view == null) {
            view = mInflater.inflate(R.layout.me_fragment, container, false);
        }
        // 生成savetoken
        Encrypt.GetSaveToken(SpUtil.getString("user_id",""),handler,-1101);
        // The background is the dj_sp22 drawable decoded, passed to FastBlurUtil.toBlur with 3,
        // then center-cropped.
        ImageView viewById = (ImageView) view.findViewById(R.id.beijing);
        Bitmap blur = FastBlurUtil.toBlur(BitmapFactory.decodeResource(getResources(), R.drawable.dj_sp22), 3);
        viewById.setScaleType(ImageView.ScaleType.CENTER_CROP);
        viewById.setImageBitmap(blur);
        mtitle = (TextView)view.findViewById(R.id.tv_titlebar);
        //spinner状态选择下拉列表
        spAttendant = (Spinner) view.findViewById(R.id.sp_attendant);
        mMIsi = (LinearLayout) view.findViewById(R.id.me_fragment_lil3);
        mPull = (PullZoomView) view.findViewById(R.id.me_fragment_lil8);
        mPull.setOnPullZoomListener(new PullZoomView.OnPullZoomListener() {
            @Override
            public void onPullZoom(int originHeight, int currentHeight) {
                super.onPullZoom(originHeight, currentHeight);
            }
            @Override
            public void onZoomFinish() {
                super.onZoomFinish();
            }
        });
        mySpinnerAdapter = new MySpinnerAdapter();
        spAttendant.setAdapter(mySpinnerAdapter);
        // Restores the last chosen position before the listener is attached.
        spAttendant.setSelection(SpUtil.getInt("spinnerPos", 0));
        spAttendant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // 保存spinner的位置到sp中
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored before the token request because the -1101 handler reads
                // spinnerPos to pick which status to send.
                SpUtil.setInt("spinnerPos",position);
                // 生成savetoken
                Encrypt.GetSaveToken(SpUtil.getString("user_id", ""),handler,-1101);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        Ndao = NotifyDao.getInstance(activity);
        // A reused view may still be attached to the container of an earlier call, and a View can
        // have only one parent, so it is detached before being returned.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }
    CircleImageView ivtouxiang;
    NotifyDao Ndao;
    Button btnExit;
    TextView tvNickName;
    TextView tvPermission;
    LinearLayout lilSetting;
    LinearLayout lilXiaoxi;

    private void changeStateXutils(String state, String save_token) {
        // Without a network connection nothing is sent, and the chosen status is not posted.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.AddMap(map, "mlgj_api", "user", "change_state", SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", ""));
            // Maps the spaced spinner label to the same characters without spaces; a label
            // matching none of the three entries adds no state key.
            if(state.equals(strings[0])){
                map.put("state","空闲");
            }else if (state.equals(strings[1])){
                map.put("state","离线");
            }else if(state.equals(strings[2])){
                map.put("state","繁忙");
            }
            // The token from the -1101 reply goes with the request, and the reply returns to the
            // handler as -39.
            map.put("save_token", save_token);
            Futil.xutils(Command.TextUrl, map, handler, -39);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_complain:
                // Both rows open ComplainActivty and differ only in the value stored under
                // complainandconsult, which is written before the activity starts.
                SpUtil.setString("complainandconsult", "complain");
                startActivity(new Intent(getActivity(), ComplainActivty.class));
                break;
            case R.id.rl_conrusult:
                SpUtil.setString("complainandconsult", "consult");
                startActivity(new Intent(getActivity(), ComplainActivty.class));
                break;
            case R.id.me_fragment_xiaoxi:
                Intent intentXiaoxi = new Intent(activity, NotifyActivity.class);
                // Opens NotifyActivity with the extra flag set to 1.
                intentXiaoxi.putExtra("flag", 1);
                activity.startActivity(intentXiaoxi);
                break;
            case R.id.me_fragment_setting:
            {
                Intent systemSet = new Intent(activity, SettingActivity.class);
                activity.startActivity(systemSet);
            }
            break;
            case R.id.me_fragment_iv_touxiang:
                Intent userinfo = new Intent(activity, PersonInformationActivity.class);
                activity.startActivity(userinfo);
                break;
            case R.id.me_fragment_baoshi: {
                Intent intent = new Intent(activity,RepairsActivity .class);
                activity.startActivity(intent);
            }
            break;
            case R.id.me_fragment_btn_cancle:
                // Logout stops push, clears the stored values, Scache and the OrderStateDao data,
                // then opens LoginActivity and finishes the host activity so back does not return
                // here.
                JPushInterface.stopPush(activity);
                SpUtil.clear();
                Scache.clear();
                new OrderStateDao(activity).clear();
                startActivity(new Intent(activity, LoginActivity.class));
                activity.finish();
                break;
            case R.id.me_fragment_gongdan:
            {
                // Switches the host to the mian_lil2 tab and broadcasts location 3; because a
                // receiver permission is given, only receivers holding that permission get the
                // broadcast.
                activity.SelectTab(R.id.mian_lil2);
                Intent localIntent = new Intent("com.solsano.application.AppcationHome");
                localIntent.putExtra("location", 3);
                activity.sendBroadcast(localIntent, "com.solsano.cpprhgj.permission.SolsaNoReceiver");
            }
            break;
        }
    }
    // spinner 状态选择适配器控制类
    class MySpinnerAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Three rows, one per entry of images; position indexes images and strings alike.
            return images.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given; a recycled row is rebound below.
            if(convertView == null){
                convertView = View.inflate(getActivity(),R.layout.item_spinner_state,null);
            }
            // look up the child views of the row being bound, also for recycled rows
            ivSpinnerState = (ImageView) convertView.findViewById(R.id.iv_spinner_img);
            tvState = (TextView) convertView.findViewById(R.id.tv_state);
            // ivSpinnerState and tvState are fragment fields overwritten for every bound row, so
            // they only refer to the last row drawn.
            ivSpinnerState.setImageResource(images[position]);
            tvState.setText(strings[position]);
            return convertView;
        }
    }
}
