/*
 * Lists owner records awaiting audit, fetched from the server in pages of ten and appended to
 * return_data, which the RecyclerView adapter reads. Every request goes through getDatas, and its
 * reply arrives in the handler as message -46. onResume and swipe-to-refresh restart from page 0,
 * and scrolling to the last row asks for the next page. Tapping a row opens the audit details for
 * its audit_id. The tag, tagFirst and flag fields gate these paths, so a page load waits for the
 * previous reply and a refresh empties the list before its first page is added.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.adapter.OwnerAuditAdapter;
import com.solsano.cpprhgj.bean.OwnerAuditBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.dao.DBdao.Community;
import com.solsano.cpprhgj.view.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OwnerAuditActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener {
    private LinearLayoutManager mLayoutManager;
    private RelativeLayout header;
    private RecyclerView rvOwnerAudit;
    private CommunityDao mCommunityDao;
    /**
     * Offset sent as start_num; it always equals startPage * num.
     */
    private int startNum = 0;
    private int num = 10;
    /**
     * Set when a reply succeeds and cleared when a next-page load starts, so only one page load is
     * pending at a time. It stays false after a failed reply until a later success.
     */
    private boolean tag;
    /**
     * True when the latest scroll callback moved vertically; a callback with dy 0 clears it.
     */
    private boolean tagFirst;
    private SwipeRefreshLayout srlRefresh;
    private int startPage = 0;
    private boolean flag;//标记是否是刷新

    /**
     * The list behind the adapter. The handler appends to it, and onResume and onRefresh empty it,
     * all on the main thread.
     */
    private List<OwnerAuditBean.ReturnDataBean> return_data = new ArrayList<>();
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == -46) {
                String s = msg.obj.toString();
                Log.d("this is owneraudit", s);
                // Futil.judge returns "1" for a successful reply. On any other value nothing is
                // added, but the refresh flag and spinner are still reset below.
                if (Futil.judge(s, context).equals("1")) {
                    tag = true;

                    /**
                     * 进行刷新
                     */
                    if (flag) {
                        // Only a pull-to-refresh clears here, so its first page replaces the list
                        // instead of being appended.
                        if (return_data.size() > 0) {
                            return_data.clear();
                        }
                        flag = false;
                    }
                    // Entries are appended in reply order; a page of 10 arriving after 10 rows
                    // fills indexes 10 to 19.
                    List<OwnerAuditBean.ReturnDataBean> return_data1 = new Gson().fromJson(s, OwnerAuditBean.class).getReturn_data();
                    for (int i = 0; i < return_data1.size(); i++) {
                        return_data.add(return_data1.get(i));
                    }
                    OwnerAuditAdapter ownerAuditAdapter = new OwnerAuditAdapter(context, return_data);
                    // The adapter is built once over the whole accumulated list; later responses notify it.
                    if (rvOwnerAudit.getAdapter() != null) {
                        rvOwnerAudit.getAdapter().notifyDataSetChanged();
                    } else {
                    // Rows bind from return_data by position. The click listener reads the
                    // audit_id by that position when the row is tapped and passes it as
                    // "owneraudit".
                    rvOwnerAudit.setAdapter(new CommonAdapter<OwnerAuditBean.ReturnDataBean>(context, R.layout.item_owner_audit, return_data) {
                        @Override
                        protected void convert(ViewHolder holder, final OwnerAuditBean.ReturnDataBean returnDataBean, final int position) {
                            CircleImageView civ = (CircleImageView) holder.getConvertView().findViewById(R.id.civ_left_img);
                            ImageLoader.getInstance().displayImage(return_data.get(position).getAvatar(), civ);
                            holder.setText(R.id.tv_name, return_data.get(position).getNick_name());
                            holder.setText(R.id.tv_owner_audit_time, return_data.get(position).getPost_time());

                            //跳转到业主审核详情
                            holder.setOnClickListener(R.id.rl_item, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(context, AuditInfoActivity.class).putExtra("owneraudit", return_data.get(position).getAudit_id()));
                                }
                            });
                        }
                    });
                    }
                }

                // Cleared on failure too, so a failed refresh does not empty the list when a later
                // reply arrives.
                flag = false;
                //关闭刷新
                srlRefresh.setRefreshing(false);

            }

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_owner_audit);
        mCommunityDao = CommunityDao.getInstance(this);
        initView();
        setHeader();
        initData();
    }

    private void initData() {

    }

    private void initView() {
        mLayoutManager = new LinearLayoutManager(this);
        header = (RelativeLayout) findViewById(R.id.layout_head);
        srlRefresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
        rvOwnerAudit = (RecyclerView) findViewById(R.id.rv_owner_audit);
        rvOwnerAudit.setLayoutManager(mLayoutManager);
        srlRefresh.setOnRefreshListener(this);
        rvOwnerAudit.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d("this is last", "this is last");
                // The next page is asked for when scrolling stops with the final row visible.
                // startNum = startPage*num, so page 2 starts at 10.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && mLayoutManager.findLastVisibleItemPosition() == return_data.size() - 1) {

                    // Both must hold: a previous reply succeeded, and the user actually scrolled.
                    if (tag) {
                        if (tagFirst) {
                            ++startPage;
                            startNum = startPage * num;
                            // Cleared before the request so repeated idle events at the bottom do
                            // not request the same page again.
                            tag = false;
                            Futil.showToast(context, "正在加载数据");
                            getDatas();
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy == 0) {
                    tagFirst = false;
                } else {
                    tagFirst = true;
                }
            }
        });
    }

    private void setHeader() {
        setMiddleTextview(header, "业主审核");
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The list is cleared and reloaded from the first page.
        startNum = 0;
        startPage = 0;
        // Clearing and notifying first removes stale rows before the reload. onCreate requests
        // nothing itself, so this is also the first load.
        if (return_data != null && return_data.size() > 0) {
            return_data.clear();
            if (rvOwnerAudit.getAdapter() != null) {
                rvOwnerAudit.getAdapter().notifyDataSetChanged();
            }
            getDatas();
        } else {
            getDatas();
        }
    }

    private void getDatas() {
        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map, "mlgj_api", "user", "owner_list");
        // Missing preferences are sent as empty strings.
        map.put("user_id", SpUtil.getString("user_id", ""));
        map.put("session_key", SpUtil.getString("session_rndid", ""));
        map.put("community_id", SpUtil.getString("community_id", ""));
        map.put("start_num", "" + startNum);
        map.put("role", SpUtil.getString("role", ""));

        // property_id comes from the first stored community. It is left out when none is stored or
        // the query throws.
        try{
            List<Community> communities = mCommunityDao.queryAll();
            if(communities.size()>0){
                map.put("property_id", communities.get(0).getProperty_id());
            }
        }catch (SQLException e){

        }

        // Page size comes from num (10), matching the steps of startNum.
        map.put("per_pager_nums", "" + num);
        map.toString();
        // The reply comes back to handler as message -46.
        Futil.xutils(Command.TextUrl, map, handler, -46);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        // flag makes the handler clear the list when this first page arrives, so old rows stay
        // visible until then.
        flag = true;
        startNum = 0;
        // Back to page 0; later scroll loads continue from offset 10.
        startPage = 0;
        getDatas();
    }

}
