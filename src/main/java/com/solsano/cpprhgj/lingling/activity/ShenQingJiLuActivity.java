/*
 * Pages through the user's applications by sending a request through Futil.xutils with handler id
 * -161. mHandler turns each row of return_data into a YaoshiJiLu and appends it to mList, which
 * the adapter shows. getData stores the offset it asked for in mAsked and raises loading. The
 * reply handler lowers loading and, only on success, copies mAsked into start_num and decides
 * whether more pages may exist. A pull asks offset 0 and so replaces the list, while reaching the
 * bottom appends the next ten.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.lingling.adapter.YaoShiJiLuRecyclerViewAdapter;
import com.solsano.cpprhgj.lingling.bean.YaoshiJiLu;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 申请记录: the user's key applications in the current community (sde/my_apply_list), newest
 * first, 10 a page; one under review shows 审核中. A pull reloads, the end of the list loads more.
 */
public class ShenQingJiLuActivity extends BaseActivity2 {
    private final ArrayList<YaoshiJiLu> mList = new ArrayList<>();
    private YaoShiJiLuRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mShuaXin;
    private LinearLayout mMisi;
    /**
     * Offset of the newest page that loaded successfully.
     */
    private int start_num;
    /**
     * Offset sent by the running request; 0 marks a reload that clears mList when it succeeds.
     */
    private int mAsked;
    private boolean loading;
    private boolean more = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Other message codes are not answered here.
            if (msg.what != -161) {
                return;
            }
            loading = false;
            mShuaXin.setRefreshing(false);
            JSONObject json = (JSONObject) msg.obj;
            // A failed state leaves the list, start_num and more untouched and toasts the server's
            // message.
            if (!"1".equals(json.optString("state"))) {
                ToastUtil.show(json.optString("return_data"));
                return;
            }
            JSONArray rows = json.optJSONArray("return_data");
            if (mAsked == 0) {
                mList.clear();
            }
            start_num = mAsked;
            // Ten rows mean the next offset may hold more; e.g. 15 applications come as 10 then 5,
            // and the short page ends paging.
            more = rows.length() == 10;
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.optJSONObject(i);
                YaoshiJiLu jiLu = new YaoshiJiLu();
                // optString returns "" for a missing key, so every field is set to a non-null
                // string.
                jiLu.setApkey_id(row.optString("apkey_id"));
                // The title joins room and door type with a space, e.g. "3-201" and "unit" give
                // "3-201 unit"; both values also stay in their own fields.
                jiLu.setName(row.optString("room_add") + " " + row.optString("door_type"));
                jiLu.setTime(row.optString("post_time"));
                jiLu.setZhuangtai(row.optString("status"));
                jiLu.setDoor_type(row.optString("door_type"));
                jiLu.setRoom_add(row.optString("room_add"));
                jiLu.setPhone(row.optString("phone"));
                jiLu.setRemark(row.optString("remark"));
                jiLu.setCheck_time(row.optString("check_time"));
                mList.add(jiLu);
            }
            mAdapter.notifyDataSetChanged();
            mMisi.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shen_qing_ji_lu);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mMisi = (LinearLayout) findViewById(R.id.ll_misi);
        mShuaXin = (SwipeRefreshLayout) findViewById(R.id.sr_shuxin);
        RecyclerView list = (RecyclerView) findViewById(R.id.qingqiu_liebiao);
        list.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new YaoShiJiLuRecyclerViewAdapter(this, mList);
        list.setAdapter(mAdapter);
        mShuaXin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData(0);
            }
        });
        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires once the list rests at its bottom, while more is true and nothing is
                // loading.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && more && !loading) {
                    mShuaXin.setRefreshing(true);
                    getData(start_num + 10);
                }
            }
        });
        mShuaXin.setRefreshing(true);
        getData(0);
    }

    private void getData(int start) {
        // Offline, the spinner stops and no request or state change happens.
        if (!Futil.isNetworkConnected()) {
            ToastUtil.show("请检查网络");
            mShuaXin.setRefreshing(false);
            return;
        }
        loading = true;
        mAsked = start;
        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map, "mlgj_api", "sde", "my_apply_list");
        map.put("user_id", SharedPreUtils.getString("user_id", this));
        map.put("session_key", SharedPreUtils.getString("session_rndid", this));
        // Scopes the list to the community saved in SpUtil.
        map.put("community_id", SpUtil.getString("community_id", ""));
        map.put("start_num", String.valueOf(start));
        map.put("per_pager_nums", "10");
        // -161 is the code mHandler checks, tying the reply to this screen's handler.
        Futil.xutils(Command.TextUrl, map, mHandler, -161);
    }
}
