/*
 * Lets the user pick a community from the local database and returns the choice to the activity
 * that launched it. If the launching intent carries a city_id, only communities with that city id
 * are listed; otherwise every row is shown. onCreate reads the extra, sets up the list view, fills
 * the shared Communitys list from CommunityDao, and then builds the header. Tapping a row stores
 * its name and id through SpUtil and finishes with RESULT_OK and the tapped position.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.dao.DBdao.Community;
import com.solsano.cpprhgj.views.DividerItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class CommunityActivity extends BaseActivity2 {
    private RecyclerView rvCommunity;
    private String mCity_id;
    List<Community> Communitys = new ArrayList<>();
    CommunityDao Cdao;
    private RelativeLayout header;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_community);
        // The extra may be absent, in which case mCity_id is null and initData takes the
        // show-everything branch.
        mCity_id = getIntent().getStringExtra("city_id");
        initView();
        initData();
        // This must run after initView, because it needs the header view that initView looks up.
        setheader();
    }

    private void setheader() {
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
        setMiddleTextview(header, "选择小区");
    }

    private void initView() {
        header = (RelativeLayout) findViewById(R.id.rl_header_title);
        rvCommunity = (RecyclerView) findViewById(R.id.rv_community);
        rvCommunity.setLayoutManager(new LinearLayoutManager(context));
        rvCommunity.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL));
    }

    private void initData() {
        Cdao = new CommunityDao(context);
        try {
            // Clearing first keeps rows from piling up if initData runs again. It also means a
            // failed query leaves the list empty rather than stale.
            Communitys.clear();
            List<Community> query = Cdao.queryAll();
            // A row is kept only when its city id is non-empty and equal to the requested one. For
            // example, with city "3" and rows whose city ids are "3", "5" and null, only the first
            // row is kept.
            if (!TextUtils.isEmpty(mCity_id)) {
                for (int i = 0; i < query.size(); i++) {
                    Community community1 = query.get(i);
                    if (!TextUtils.isEmpty(community1.getCity_id())&&community1.getCity_id().equals(mCity_id)){
                        Communitys.add(community1);
                    }
                }
            }else{
                Communitys.addAll(query);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }


        // The adapter is backed by Communitys itself, so a position here indexes the filtered
        // list, not the full table.
        CommonAdapter adapter = new CommonAdapter<Community>(context, R.layout.comm_item, Communitys) {
            @Override
            protected void convert(ViewHolder holder, Community community, int position) {
                holder.setText(R.id.name, Communitys.get(position).getCommunity_name());
            }
        };
        adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                // The name and id are saved before finishing, so whoever reads "community_id" next
                // sees the new choice. The "pos" extra is the index within the filtered list.
                SpUtil.setString("community_name", Communitys.get(position).getCommunity_name());
                SpUtil.setString("community_id", Communitys.get(position).getCommunity_id());
                Intent intent = new Intent();
                intent.putExtra("pos", position);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        rvCommunity.setAdapter(adapter);
    }

}
