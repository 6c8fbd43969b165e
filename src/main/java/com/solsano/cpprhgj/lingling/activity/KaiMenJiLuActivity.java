/*
 * Asks the server for pages through Futil.xutils, which hands the JSON reply to mHandler under
 * what -170. The handler fills mList and redraws the adapter. getData records the offset it asked
 * for in mAsked and sets loading. Only a successful reply moves start_num and more. A pull asks
 * offset 0, which clears the list on success, and scrolling to the end asks the next offset.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.lingling.adapter.KaiMenJiLuRecyclerViewAdapter;
import com.solsano.cpprhgj.lingling.bean.KMJiLu;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 开门记录: the user's door openings in the current community (sde/open_log_list), newest first,
 * 10 a page. A pull reloads, the end of the list loads the next page.
 */
public class KaiMenJiLuActivity extends BaseActivity2 {
    private final ArrayList<KMJiLu> mList = new ArrayList<>();
    private KaiMenJiLuRecyclerViewAdapter mAdapter;
    private SwipeRefreshLayout mShuaXin;
    private LinearLayout mMisi;
    /**
     * Offset of the last page that loaded; the next page asks start_num + 10.
     */
    private int start_num;
    /**
     * Offset of the request in flight; 0 means the reply replaces the list instead of extending
     * it.
     */
    private int mAsked;
    private boolean loading;
    private boolean more = true;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only replies tagged -170 are handled here.
            if (msg.what != -170) {
                return;
            }
            loading = false;
            mShuaXin.setRefreshing(false);
            JSONObject json = (JSONObject) msg.obj;
            // On an error state the list and offsets stay as they were, and the server's text is
            // shown.
            if (!"1".equals(json.optString("state"))) {
                ToastUtil.show(json.optString("return_data"));
                return;
            }
            // Gson fills each KMJiLu by matching the row keys to its field names.
            List<KMJiLu> rows = new Gson().fromJson(json.optJSONArray("return_data").toString(),
                    new TypeToken<List<KMJiLu>>() {
                    }.getType());
            if (mAsked == 0) {
                mList.clear();
            }
            start_num = mAsked;
            // A full page means more rows may follow: with 23 records, offsets 0, 10 and 20 return
            // 10, 10 and 3, and the short page stops further loads.
            more = rows.size() == 10;
            mList.addAll(rows);
            mAdapter.notifyDataSetChanged();
            mMisi.setVisibility(mList.isEmpty() ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kai_men_ji_lu);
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
        mAdapter = new KaiMenJiLuRecyclerViewAdapter(this, mList);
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
                // Loads only when scrolling has stopped at the very bottom, another page may exist
                // and no request is running.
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
        // Without a network no request is sent and the paging state is left alone.
        if (!Futil.isNetworkConnected()) {
            ToastUtil.show("请检查网络");
            mShuaXin.setRefreshing(false);
            return;
        }
        loading = true;
        mAsked = start;
        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map, "mlgj_api", "sde", "open_log_list");
        map.put("user_id", SharedPreUtils.getString("user_id", this));
        map.put("session_key", SharedPreUtils.getString("session_rndid", this));
        map.put("community_id", SpUtil.getString("community_id", ""));
        map.put("start_num", String.valueOf(start));
        map.put("per_pager_nums", "10");
        Futil.xutils(Command.TextUrl, map, mHandler, -170);
    }
}
