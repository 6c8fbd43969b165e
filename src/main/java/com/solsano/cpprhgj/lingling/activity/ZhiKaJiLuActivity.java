/*
 * Shows the current user's application records from the server as a paged list of rows. onResume,
 * pull-to-refresh and scrolling to the last row all call getData with an offset. getData posts a
 * request that asks for 10 records. The reply comes back through mHandler with what -161, and each
 * record is parsed into a YaoshiJiLu and appended to mFriends, which the adapter displays. The
 * flags tag and haveshuju, and the offset start_num, are shared between the listeners and the
 * handler so that only one load runs at a time and paging stops at the end of the data.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.lingling.adapter.ZhiKaJiLuRecyclerViewAdapter;
import com.solsano.cpprhgj.lingling.bean.YaoshiJiLu;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhiKaJiLuActivity extends BaseActivity2 implements View.OnClickListener {

    private Context mContext;
    private RecyclerView mLookmeList;
    private ImageView mBack;
    /**
     * Offset of the page last asked for, moved in steps of 10 to match per_pager_nums; it is moved
     * back by 10 when a later page comes back empty or the device is offline.
     */
    private int start_num;
    /**
     * Backing list shared with the adapter; it is cleared and appended in place, so each change
     * must be followed by notifyDataSetChanged.
     */
    private ArrayList<YaoshiJiLu> mFriends;
    private LinearLayout mmisi;
    private SwipeRefreshLayout mShuaXin;
    /**
     * False while a request is in flight (set by refresh and by load-more), so the scroll listener
     * cannot start a second load; the -161 reply and the offline branch set it back to true.
     */
    private boolean tag = true;//用来判断是否请求网络
    private boolean tagdong = true;//用来判断用户在底部是滑动还是因为刷新到底部
    /**
     * Cleared when a later page is empty, when the server state is not "1", or when offline; only
     * a refresh or the next -161 reply sets it again.
     */
    private boolean haveshuju = true;//判断是否有人数据
    private ZhiKaJiLuRecyclerViewAdapter mAdapter;
    private LinearLayoutManager mManager;
    private CommunitDao mDao;
    private MyDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhi_ka_ji_lu);
        mContext = this;
        //初始化控件
        initView();
        //设置数据
        setData();
        setShuaxin();
          // Shows the spinner for the first load; onResume then issues the offset-0 request, and
          // the -161 reply hides the spinner.
          mShuaXin.setRefreshing(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing on every resume stops the offset-0 page from being appended after rows already
        // shown, e.g. when returning from another screen.
        if (mFriends.size() > 0){
            mFriends.clear();
            mAdapter.notifyDataSetChanged();
        }
        start_num = 0;
       getData("0");
    }
    /**
     * Asks for a save token; the reply arrives in mHandler under what -10000.
     */
    private void getSave() {
        String save_string = Encrypt.getSaveString();
        Encrypt.GetSaveToken(save_string, mHandler, -10000);
    }

    private void setData() {
        mAdapter = new ZhiKaJiLuRecyclerViewAdapter(this, mFriends);
        mLookmeList.setAdapter(mAdapter);
        mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLookmeList.setLayoutManager(mManager);

    }

    private void setShuaxin() {
        mShuaXin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Blocks load-more while the fresh first page loads; haveshuju is re-armed so
                // paging can resume after an earlier end of data.
                tag = false;
                haveshuju = true;
                mFriends.clear();
                mAdapter.notifyDataSetChanged();
                start_num = 0;
                getData(start_num  + "");
            }
        });
        mLookmeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only real movement arms load-more; a zero-distance callback clears the flag, so
                // reaching the bottom without a scroll gesture does not request another page.
                if (dy == 0) {
                    tagdong = false;
                } else {
                    tagdong = true;
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (tagdong && haveshuju && tag) {
                    // Loads the next page only once scrolling has settled with the last row
                    // visible. Example: 20 rows are held and the offset is 10, so last visible
                    // position 19 triggers a request with offset 20.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && mManager.findLastVisibleItemPosition() == mFriends.size() - 1) {
                        tag = false;
                        start_num = start_num + 10;
                        mShuaXin.setRefreshing(true);
                        getData(   start_num + "");
                    }
                }

            }
        });
    }


    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                switch (msg.what) {
                    // Save-token reply: on state "1" the token is passed to getData, which sends
                    // it as start_num; any other state asks for a new token.
                    case -10000:
                        JSONObject h = (JSONObject) msg.obj;
                        try {
                            if (h.getString("state").equals("1")) {
                                JSONObject data = h.getJSONObject("return_data");
                                String string = data.getString("save_token");
                                getData(string);
                            } else {
                                getSave();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case -161:
                        JSONObject jsonObject = (JSONObject) msg.obj;
                        // Re-arms paging and stops the spinner before parsing, so a JSONException
                        // below still leaves refresh and load-more usable.
                        tag = true;
                        haveshuju = true;
                        mShuaXin.setRefreshing(false);
                        try {
                            String state = jsonObject.getString("state");
                            if (!TextUtils.isEmpty(state) && state.equals("1")) {
                                JSONArray arr = jsonObject.getJSONArray("return_data");
                                if (arr.length() > 0) {
                                    if (mmisi.getVisibility() == View.VISIBLE) {
                                        mmisi.setVisibility(View.GONE);
                                    }
                                } else {
                                    // Example: offset 20 returns no rows, so start_num goes back
                                    // to 10 and haveshuju blocks further scroll loads until a
                                    // refresh. An empty first page keeps the offset at 0 and shows
                                    // no toast.
                                    if (start_num > 0) {
                                        start_num = start_num - 10;
                                        ToastUtil.show("没有更多数据");
                                        haveshuju = false;
                                    }else {
                                        start_num = 0;
                                    }
                                }

                                // Every field is read with getString, so a missing key throws a
                                // JSONException, which ends parsing of this page in the catch
                                // below.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject jsonObject1 = arr.getJSONObject(i);


                                    String apkey_id = jsonObject1.getString("apkey_id");
                                    String door_type = jsonObject1.getString("door_type");
                                    String room_add = jsonObject1.getString("room_add");
                                    String true_name = jsonObject1.getString("true_name");
                                    String phone = jsonObject1.getString("phone");
                                    String post_time = jsonObject1.getString("post_time");
                                    String status = jsonObject1.getString("status");
                                    String remark = jsonObject1.getString("remark");
                                    String check_time = jsonObject1.getString("check_time");
                                    YaoshiJiLu yaoshiJiLu = new YaoshiJiLu();
                                    yaoshiJiLu.setTime(post_time);
                                    yaoshiJiLu.setZhuangtai(status);
                                    yaoshiJiLu.setName(true_name);
                                    yaoshiJiLu.setApkey_id(apkey_id);
                                    yaoshiJiLu.setCheck_time(check_time);
                                    yaoshiJiLu.setDoor_type(door_type);
                                    yaoshiJiLu.setPhone(phone);
                                    yaoshiJiLu.setRemark(remark);
                                    yaoshiJiLu.setRoom_add(room_add);

                                    mFriends.add(yaoshiJiLu);
                                }
                                mAdapter.notifyDataSetChanged();
                                mDialog.dismiss();
                            } else {
                                haveshuju = false;
                                mDialog.dismiss();
                                if (mmisi.getVisibility() == View.GONE) {
                                    mmisi.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
        }
    };

    /**
     * The parameter shadows the field: the request sends the string it is given, while the offline
     * branch adjusts this.start_num.
     */
    public void getData(String start_num) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<String, String>();
            Encrypt.setMap(map, "mlgj_api", "sde", "get_sdkey_apply_list");
            map.put("user_id", SharedPreUtils.getString("user_id", this));
            map.put("community_id", SpUtil.getString("community_id" , ""));
            map.put("start_num", start_num);
            // Page size 10 must match the step of 10 used by the scroll listener and by the offset
            // rollbacks.
            map.put("per_pager_nums", "10");
            map.put("session_key", SharedPreUtils.getString("session_rndid", this));
            Futil.xutils(Command.TextUrl, map, mHandler, -161);
        } else {
            ToastUtil.show("请检查网络");
            haveshuju = false;
            tag = true;
            mShuaXin.setRefreshing(false);
            // Undoes the +10 made by the scroll listener, since that page was never fetched; an
            // offset of 0 stays 0.
            if (this.start_num != 0) {
                this.start_num = this.start_num - 10;
            }
        }


    }

    /**
     * Must run before setData, which wraps mFriends in the adapter, and before setShuaxin, which
     * puts listeners on the views found here.
     */
    private void initView() {
        mDao = new CommunitDao(mContext);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mFriends = new ArrayList<>();
        mDialog =  DialogUtils.GetDialog(this);

        mLookmeList = (RecyclerView) findViewById(R.id.qingqiu_liebiao);
        mmisi = (LinearLayout) findViewById(R.id.ll_misi);
        mShuaXin = (SwipeRefreshLayout) findViewById(R.id.sr_shuxin);
        mShuaXin.setColorSchemeColors(Color.GREEN, Color.RED, Color.BLUE);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

}
