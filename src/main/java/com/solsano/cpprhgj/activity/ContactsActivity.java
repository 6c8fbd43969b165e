/*
 * Shows owner contacts grouped by building, with one tab per building and one InfoPager per tab
 * that holds that building's units. On create, or on pull-to-refresh, it posts an owner_list
 * request whose reply comes back as -27. An accepted reply is cached and passed to dispalay, and
 * when offline at start the cached text is shown instead. Pages load their data lazily: the first
 * right after the adapter is set, the others when selected.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.adapter.InfoTabAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.InfoBean;
import com.solsano.cpprhgj.tabdetail.BaseNews;
import com.solsano.cpprhgj.tabdetail.InfoPager;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ContactsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {


    /**
     * Set to this in onCreate before any request is sent, so the handler and dispalay can use it.
     */
    private Context context;
    private TabPageIndicator indicator;
    private ViewPager viewpager;
    private RelativeLayout header;
    private SwipeRefreshLayout wrlContact;

    ArrayList<BaseNews> mNewsList;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Only an accepted reply is cached under "jsonStr", so initData can
            // show it when offline.
            String gsonStr = msg.obj.toString();
            // msg.obj is a JSONObject, and gsonStr is its JSON text, which Gson parses in
            // dispalay.
            JSONObject jsonObject = (JSONObject) msg.obj;
            System.out.println("this is info" + jsonObject.toString());
            if (msg.what == -27) {
                // The reply is cached and shown only when Futil.judge returns "1".
                String str = Futil.judge(gsonStr, context);
                if (str.equals("1")) {
                    SpUtil.setString("jsonStr", gsonStr);
                    dispalay(gsonStr);
                }
            }
            // The refresh spinner is stopped for every message that reaches the handler, whether
            // or not it was accepted.
            wrlContact.setRefreshing(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        context = this;
        initView();
        setHeader();
        initData();
    }

    private void infoXutils() {
        HashMap<String, String> map = new HashMap<>();
        // Unlike the save-token calls, the user id and session key are put into the map explicitly
        // here, along with the stored property and community ids.
        Encrypt.setMap(map, "mlgj_api", "msg", "owner_list");
        map.put("user_id", SpUtil.getString("user_id", ""));
        map.put("session_key", SpUtil.getString("session_rndid", ""));
        map.put("property_id", SpUtil.getString("property_id", ""));
        map.put("community_id", SpUtil.getString("community_id", ""));
        Futil.xutils(Command.TextUrl, map, handler, -27);
    }

    /**
     * Builds two parallel lists in which index i holds the building number used as the tab title
     * and the InfoPager for that building's units. The adapter pairs them up. Each call replaces
     * the pages and the adapter, so a refresh rebuilds every tab.
     */
    public void dispalay(String s) {
        InfoBean infoBean = new Gson().fromJson(s, InfoBean.class);
        mNewsList = new ArrayList<>();
        List<String> mString = new ArrayList<>();
        for (int i = 0; i < infoBean.getReturn_data().size(); i++) {
            mString.add(infoBean.getReturn_data().get(i).getBuilding_no());
            List<InfoBean.ReturnDataBean.UnitBean> list = infoBean.getReturn_data().get(i).getUnit();
            InfoPager mNews = new InfoPager((Activity) context, list);
            mNewsList.add(mNews);
        }
        viewpager.setAdapter(new InfoTabAdapter(context, mString, mNewsList));
        indicator.setViewPager(viewpager);
        // Guards against a reply with no buildings, which would leave the list empty.
        if (mNewsList.size() > 0) {
            mNewsList.get(0).initData();
        }
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A later page loads its data when it is selected; the first one loaded above.
                BaseNews mNews = mNewsList.get(position);
                mNews.initData();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void initView() {
        header = (RelativeLayout) findViewById(R.id.info_title);
        indicator = (TabPageIndicator) findViewById(R.id.indicator);
        wrlContact = (SwipeRefreshLayout) findViewById(R.id.wrl_contact);
        viewpager = (ViewPager) findViewById(R.id.pager);
        wrlContact.setOnRefreshListener(this);
    }

    /**
     * Offline with an empty cache, the pager stays empty.
     */
    private void initData() {
        if (Futil.isNetworkConnected()) {
            infoXutils();
        } else {
            String cached = SpUtil.getString("jsonStr", "");
            if (!cached.isEmpty()) {
                dispalay(cached);
            }
        }
    }

    public void setHeader() {

        setMiddleTextview(header, "消息");
        setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh always sends a new request; it does not fall back to the cache.
        infoXutils();
    }
}
