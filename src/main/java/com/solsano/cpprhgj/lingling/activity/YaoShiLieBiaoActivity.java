/*
 * Shows a paged list of door keys for the stored community, fetched 15 at a time and parsed by the
 * handler on message code -167. onResume and pull-down both clear the list and reload from offset
 * 0. Pull-up advances starnumber by 15, and the handler rolls that back when a page is empty or
 * fails. Each successful response is saved in preferences under the community id plus "biao", and
 * is replayed through the same handler when the first page is requested offline. Tapping a row
 * returns that YaoShi to the caller and finishes, while the footer button opens
 * ShenQingYaoShiActivity.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.lingling.adapter.YaoShiListAdapter;
import com.solsano.cpprhgj.lingling.bean.YaoShi;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YaoShiLieBiaoActivity extends BaseActivity2 implements View.OnClickListener {

    private PullToRefreshListView mYaoShi;
    private Context mContext;
    private LinearLayout mMisi;
    private ImageView mFinsh;
    private List<YaoShi> mYaoShis;
    private YaoShiListAdapter mAdapter;
    /**
     * Offset of the last requested page. It moves in steps of 15 to match per_pager_nums, and
     * every rollback path clamps it at 0.
     */
    private int starnumber;
    private CommunitDao mDao;
    /**
     * Read once in initView. It is both a request parameter and the prefix of the offline cache
     * key.
     */
    private String mCommunity_id;
    private MyDialog mMyDialog;
    private TextView mShenQing;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yao_shi_lie_biao);
        mContext=this;
        mMyDialog=DialogUtils.GetDialog(this);
        initView();
        setData();
        setOnClick();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate and on every return from another screen.
        // Clearing before getData(0) keeps the same keys from being appended a second time.
        if (mYaoShis.size() > 0) {
            mYaoShis.clear();
            mAdapter.notifyDataSetChanged();
        }
        starnumber = 0;
        mMyDialog.show();
        getData(0);
    }

    /**
     * 设置监听
     */
    private void setOnClick() {
        mFinsh.setOnClickListener(this);
        mShenQing.setOnClickListener(this);
        mYaoShi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter position is shifted down by one before indexing mYaoShis, so
                // position 1 maps to the first key. The footer was added as non-selectable in
                // setData.
                YaoShi yaoShi = mYaoShis.get(position -1);
                Intent intent=new Intent();
                Bundle bundle=new Bundle();
                bundle.putSerializable("data",yaoShi);
                intent.putExtras(bundle);
                // The caller gets the chosen key as a Serializable under "data" with result code
                // 100, and must match both to read it.
                setResult(100,intent);
                finish();
            }
        });
    }

    /**
     * 设置数据相关
     */
    private void setData() {
        // The footer holding the apply button is inflated here. mShenQing gets its value here,
        // which is why onCreate calls setData before setOnClick.
        View inflate = LayoutInflater.from(this).inflate(R.layout.yashiliebiao_item, null, false);
        mShenQing = (TextView) inflate.findViewById(R.id.shenqingtixian);
        mYaoShi.getRefreshableView().addFooterView(inflate, null, false);
        mAdapter = new YaoShiListAdapter(this, mYaoShis);
        mYaoShi.setAdapter(mAdapter);
        // BOTH enables pull-down (reload from 0) and pull-up (next page) on the same list.
        mYaoShi.setMode(PullToRefreshBase.Mode.BOTH);
        mYaoShi.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                mYaoShis.clear();
                mAdapter.notifyDataSetChanged();
                starnumber = 0;
                getData(0);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: after the first page, starnumber goes from 0 to 15 and rows 15–29 are
                // requested. If that page comes back empty, the handler subtracts 15 again, back
                // to 0.
                starnumber = starnumber + 15;
                getData(starnumber);
            }
        });

    }

    /**
     * 初始化视图
     */
    private void initView() {
        starnumber = 0;
        mDao = new CommunitDao(this);
        mCommunity_id = SpUtil.getString("community_id", "");
        mYaoShis=new ArrayList<>();
        mYaoShi = (PullToRefreshListView) findViewById(R.id.yaoshiliebiaolist);
        mMisi = (LinearLayout) findViewById(R.id.ll_misi);
        mFinsh = (ImageView) findViewById(R.id.back);
    }

    /** 获取数据*/
    public void getData(int start) {
            if (Futil.isNetworkConnected()) {
                HashMap<String, String> params = new HashMap<>();
                Encrypt.setMap(params, "mlgj_api", "sde", "get_my_sdkeys");
                String id = SharedPreUtils.getString("user_id", this);
                params.put("user_id", id);
                params.put("session_key", SharedPreUtils.getString("session_rndid", this));
                params.put("community_id", mCommunity_id);
                params.put("start_num", String.valueOf(start));
                // The page size must stay equal to the step of 15 used in pull-up and in every
                // rollback, or offsets will skip or repeat rows.
                params.put("per_pager_nums", "15");
                params.toString();
                // -167 is the message code that the handler below treats as this list's response.
                Futil.xutils(Command.TextUrl, params, handler, -167);
            } else {
                ToastUtil.show("未连接网络");
                mMyDialog.dismiss();
                mYaoShi.onRefreshComplete();
                // Offline on a later page, the pull-up increment is undone so the next pull-up
                // asks for the same page again.
                if (starnumber>0){
                   starnumber= starnumber - 15;
                }else {
                    starnumber=0;
                    // Offline on the first page, the last cached response for this community is
                    // fed to the handler as if the server had sent it, so keys still appear.
                    String s = SharedPreUtils.getString(mCommunity_id + "biao", mContext);
                    if (!TextUtils.isEmpty(s)){
                        Message msg = handler.obtainMessage(-167);
                        try {
                            msg.obj= new JSONObject(s);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        handler.sendMessage(msg);
                    }else {
                        ToastUtil.show("未连接网络!");
                    }
                }
            }
    }
    /**
     * Created on the main thread, so handleMessage runs there and may touch views directly. The
     * dialog and refresh indicator are stopped first, before any parsing that can throw.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            JSONObject json= (JSONObject) msg.obj;
            if (msg.what==-167){//获取数据
                mMyDialog.dismiss();
                mYaoShi.onRefreshComplete();

                try {
                    String state = json.getString("state");
                    if (state.equals("1")){
                        // Only state "1" responses are cached. Every page writes the same key, so
                        // an offline replay shows the page fetched most recently, which is not
                        // necessarily the first.
                        SharedPreUtils.putString(mCommunity_id+"biao",json.toString(),mContext);
                        JSONObject return_data = json.optJSONObject("return_data");
                        JSONArray key_list = return_data.optJSONArray("key_list");//得到钥匙列表
                        // With an empty page, the first page shows the empty-state view. A later
                        // page instead rolls the offset back 15, clamped at 0, and reports that
                        // there is no more data.
                        if (key_list.length()==0) {
                            if (starnumber==0){
                                mMisi.setVisibility(View.VISIBLE);
                            }else {
                                starnumber=starnumber - 15;
                                if (starnumber < 0) {
                                    starnumber = 0;
                                }
                                ToastUtil.show("没有更多数据");
                            }
                        }else {
                            // Each field is read with getString, which throws JSONException if it
                            // is missing. Keys built before such an entry stay in the list, but
                            // notifyDataSetChanged is then skipped.
                            mMisi.setVisibility(View.GONE);
                            for (int i = 0; i < key_list.length(); i++) {
                                JSONObject keyinfo = key_list.getJSONObject(i);
                                String key_id = keyinfo.getString("key_id");
                                String door_eq_id = keyinfo.getString("door_eq_id");
                                String door_eq_name = keyinfo.getString("door_eq_name");
                                String device_sncode = keyinfo.getString("device_sncode");
                                String deviceId = keyinfo.getString("deviceId");
                                String sdkKey = keyinfo.getString("sdkKey");
                                String is_WIFI = keyinfo.getString("is_WIFI");
                                String is_Bluetooth = keyinfo.getString("is_Bluetooth");
                                String is_QRC = keyinfo.getString("is_QRC");
                                String is_NFC = keyinfo.getString("is_NFC");
                                String sdkKey_time = keyinfo.getString("sdkKey_time");
                                String last_open_time = keyinfo.getString("last_open_time");
                                String door_type = keyinfo.getString("door_type");
                                String is_oneline = keyinfo.getString("is_oneline");
                                String is_used = keyinfo.getString("is_used");
                                YaoShi yaoShi = new YaoShi();
                                yaoShi.setDevice_sncode(device_sncode);
                                yaoShi.setDeviceId(deviceId);
                                yaoShi.setDoor_eq_id(door_eq_id);
                                yaoShi.setDoor_eq_name(door_eq_name);
                                yaoShi.setDoor_type(door_type);
                                yaoShi.setIs_Bluetooth(is_Bluetooth);
                                yaoShi.setIs_NFC(is_NFC);
                                yaoShi.setIs_oneline(is_oneline);
                                yaoShi.setIs_QRC(is_QRC);
                                yaoShi.setIs_used(is_used);
                                yaoShi.setIs_WIFI(is_WIFI);
                                yaoShi.setKey_id(key_id);
                                yaoShi.setLast_open_time(last_open_time);
                                yaoShi.setSdkKey(sdkKey);
                                yaoShi.setSdkKey_time(sdkKey_time);
                                mYaoShis.add(yaoShi);
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    }else if (state.equals("0")){
                        if (starnumber==0){
                            mMisi.setVisibility(View.VISIBLE);
                        }else {
                            starnumber=starnumber - 15;
                            if (starnumber < 0) {
                                starnumber = 0;
                            }
                        }
                        String data = json.getString("return_data");
                        ToastUtil.show(data);
                    } else {
                        if (starnumber==0){
                            mMisi.setVisibility(View.VISIBLE);
                        }else {
                            starnumber=starnumber -15;
                            if (starnumber < 0) {
                                starnumber = 0;
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    } ;
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            // This id belongs to the button in the list footer, not to a view in the activity
            // layout.
            case R.id.shenqingtixian:
                Intent intent=new Intent(this,ShenQingYaoShiActivity.class);
                startActivity(intent);
                break;
        }
    }
}
