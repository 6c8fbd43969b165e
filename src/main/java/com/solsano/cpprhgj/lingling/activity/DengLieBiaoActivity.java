/*
 * Shows a paged list of lamp poles for the community saved under "community_id". The user can
 * search it by keyword, switch one lamp, or switch all lamps on or off. Each request goes through
 * Futil.xutils together with mHandler and an integer code, and the handler dispatches responses on
 * that code to update mFriends and redraw the adapter. Paging uses start_num as an offset in steps
 * of 10. Three flags gate paging: tag blocks a new load-more while one is pending, haveshuju stops
 * loads once a page comes back empty or fails, and tagdong requires real scrolling. Typing
 * schedules a search 5 seconds after the last keystroke, and clearing the box reloads the
 * unfiltered list at once.
 */
package com.solsano.cpprhgj.lingling.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharedPreUtils;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.BaseActivity2;
import com.solsano.cpprhgj.bean.DengBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.DBdao.CommunitDao;
import com.solsano.cpprhgj.lingling.adapter.DengLieBiaoRecyclerViewAdapter;
import com.solsano.cpprhgj.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DengLieBiaoActivity extends BaseActivity2 implements View.OnClickListener, DengLieBiaoRecyclerViewAdapter.OnclickListNer {

    private ImageView mBack;
    private RecyclerView mLookmeList;
    private Context mContext;
    private DengLieBiaoRecyclerViewAdapter mAdapter;
    private ArrayList<DengBean.ReturnDataBean> mFriends;
    private MyDialog mDialog;
    private LinearLayoutManager mManager;
    private SwipeRefreshLayout mShuaXin;
    private EditText mEdit;
    private CommunitDao mDao;
    /**
     * This is the offset sent as start_num. It grows by 10 per load-more and is rolled back by 10
     * when a page turns out empty or the device is offline.
     */
    private int start_num;
    /**
     * True when a load-more may start. It is set false when a list request is sent and set back to
     * true when a -172 response arrives or the device is offline.
     */
    private boolean tag = true;
    private Runnable mR;
    /**
     * Records whether the last onScrolled had a nonzero dy, so that hitting bottom through a
     * layout pass with no scroll does not trigger paging.
     */
    private boolean tagdong = true;
    /**
     * False once the server returns an empty or failed page, which stops further load-more
     * requests until a refresh or a new search resets it.
     */
    private boolean haveshuju = true;
    private LinearLayout mmisi;
    /**
     * This is the row index of the pending single-lamp toggle, which the -242 handler uses to
     * update that row.
     */
    private int mPos;

    /**
     * All request callbacks land here on the main thread. msg.what is the code each request passed
     * to Futil.xutils, and msg.obj is the parsed JSON response.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null)
                return;
            int what = msg.what;
            JSONObject jsonObject = (JSONObject) msg.obj;
            switch (what) {
                // -172 is the result of both the plain list request and the keyword search.
                case -172:
                    dialog.dismiss();
                    tag = true;
                    haveshuju = true;
                    mShuaXin.setRefreshing(false);
                    try {
                        String state = jsonObject.getString("state");
                        // The list is cleared before the state check, so a failed first-page
                        // request both empties the list and shows the mmisi view below.
                        if (start_num == 0) {
                            mFriends.clear();
                        }
                        if (!TextUtils.isEmpty(state) && state.equals("1")) {
                            if (jsonObject.getJSONArray("return_data").length() > 0) {
                                if (mmisi.getVisibility() == View.VISIBLE) {
                                    mmisi.setVisibility(View.GONE);
                                }
                            } else {
                                // An empty page beyond the first undoes the offset step. For
                                // example, a request at start_num 20 that returns nothing sets
                                // start_num back to 10, and haveshuju = false stops further
                                // paging.
                                if (start_num > 0) {
                                    start_num = start_num - 10;
                                    ToastUtil.show("没有更多数据");
                                    haveshuju = false;
                                } else {
                                    start_num = 0;
                                }
                            }
                            // Rows are appended even when return_data is empty, which adds
                            // nothing, so the first page and later pages share this path.
                            DengBean dengBean = DengBean.objectFromData(jsonObject.toString());
                            List<DengBean.ReturnDataBean> returnData = dengBean.getReturn_data();
                            mFriends.addAll(returnData);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            haveshuju = false;
                            // A failed first page shows the mmisi view and redraws the now-empty
                            // list. A failed later page keeps the rows already loaded and only
                            // shows the server message.
                            if (start_num == 0) {
                                if (mmisi.getVisibility() == View.GONE) {
                                    mmisi.setVisibility(View.VISIBLE);
                                }
                                mAdapter.notifyDataSetChanged();
                            } else {
                                ToastUtil.show(jsonObject.optString("return_data") + "");
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -242:
                    dialog.dismiss();
                    try {
                        String state = jsonObject.getString("state");
                        if (!TextUtils.isEmpty(state) && state.equals("1")) {
                            String s = jsonObject.optString("return_data");
                            // The size check guards against the list having shrunk since itemClick
                            // recorded mPos. If it has, the response is ignored without a toast.
                            if (mFriends.size() > mPos) {
                                DengBean.ReturnDataBean dengBean = mFriends.get(mPos);
                                // The local row is flipped rather than reloaded: "1" becomes "0",
                                // and any other value becomes "1". This mirrors the ison value
                                // that itemClick sent.
                                if (dengBean.getOn().equals("1")) {
                                    dengBean.setOn("0");
                                } else {
                                    dengBean.setOn("1");
                                }
                                mFriends.set(mPos, dengBean);
                                mAdapter.notifyDataSetChanged();
                                ToastUtil.show(s + "");
                            }
                        } else {
                            ToastUtil.show(jsonObject.optString("return_data") + "");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                case -243:
                    dialog.dismiss();
                    try {

                        String state = jsonObject.getString("state");
                        if (!TextUtils.isEmpty(state) && state.equals("1")) {

                            String s = jsonObject.optString("return_data");
                            // On success every loaded row is marked on, whether or not it is
                            // visible. Rows not yet paged in come from the server later with their
                            // own state.
                            for (int i = 0; i < mFriends.size(); i++) {
                                DengBean.ReturnDataBean dengBean = mFriends.get(i);
                                dengBean.setOn("1");
                            }
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(s + "");

                        } else {
                            ToastUtil.show(jsonObject.optString("return_data") + "");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case -244:
                    dialog.dismiss();
                    try {

                        String state = jsonObject.getString("state");
                        if (!TextUtils.isEmpty(state) && state.equals("1")) {
                            String s = jsonObject.optString("return_data");
                            // This is the close-all counterpart: every loaded row is marked off.
                            for (int i = 0; i < mFriends.size(); i++) {
                                DengBean.ReturnDataBean dengBean = mFriends.get(i);
                                dengBean.setOn("0");
                            }
                            mAdapter.notifyDataSetChanged();
                            ToastUtil.show(s + "");

                        } else {
                            ToastUtil.show(jsonObject.optString("return_data") + "");
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deng_lie_biao);
        mContext = this;
        initView();
        setData();
        setShuaxin();
        // The offset is reset to 0 so the first request loads the first page.
        start_num = 0;
        mShuaXin.setRefreshing(true);
        this.getData(start_num + "");
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (mR != null) {
            // Cancelling the pending search keeps it from running, and calling getDataS, after the
            // activity is destroyed.
            mHandler.removeCallbacks(mR);
        }
        super.onDestroy();
    }

    private void setData() {
        mAdapter = new DengLieBiaoRecyclerViewAdapter(this, mFriends);
        mAdapter.setOnclickListNer(this);
        mLookmeList.setAdapter(mAdapter);
        mManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mLookmeList.setLayoutManager(mManager);
    }

    private void setShuaxin() {
        // Pull-to-refresh restarts from offset 0 and keeps the current mode: the plain list when
        // the search box is blank, and the keyword search otherwise.
        mShuaXin.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                tag = false;
                haveshuju = true;
                start_num = 0;
                if(TextUtils.isEmpty(mEdit.getText().toString().trim())){
                getData(start_num + "");
                }else{
                getDataS(start_num + "");
                }
            }
        });
        mLookmeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Load-more needs all three flags: real scrolling happened, more data may exist,
                // and no list request is pending.
                if (tagdong&&haveshuju&&tag){
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // This fires only when the last visible row is the last loaded row. tag is
                    // then cleared before the request so repeated idle events cannot send
                    // duplicates.
                    if (mManager.findLastVisibleItemPosition() == mFriends.size() - 1) {
                        tag = false;
                        mShuaXin.setRefreshing(true);
                        start_num += 10;
                        if(TextUtils.isEmpty(mEdit.getText().toString().trim())){
                            getData(start_num + "");
                        }else{
                            getDataS(start_num + "");
                        }
                    }
                }}
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy == 0) {
                    tagdong = false;
                } else {
                    tagdong = true;
                }
            }
        });
    }

    public void getData(String places) {
        // When offline, the spinner is stopped, paging is disabled, and the offset step that
        // load-more already applied is undone.
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api","smart_lamp_pole","get_smart_lamp_list");
            map.put("user_id", SharedPreUtils.getString("user_id",this));
            // This reads the same key that the community picker writes when a community is chosen.
            map.put("community_id",SpUtil.getString("community_id",""));
            map.put("start_num", places);
            // The page size of 10 must match the step of 10 used for start_num in the scroll
            // listener and the rollbacks.
            map.put("per_pager_nums", 10 + "");
            map.put("session_key", SharedPreUtils.getString("session_rndid",this));
            Futil.xutils(Command.TextUrl, map, mHandler, -172);
        } else {
            ToastUtil.show("请检查网络");
            haveshuju = false;
            tag = true;
            mShuaXin.setRefreshing(false);
            if (start_num != 0) {
                start_num = start_num - 10;
            }
        }
    }
    /**
     * This mirrors getData but calls the search action with the trimmed search text as keyword.
     * Its result uses the same -172 code and handling as the plain list.
     */
    public void getDataS(String places) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api","smart_lamp_pole","search_lamp_pole");
            map.put("user_id", SharedPreUtils.getString("user_id",this));
            map.put("community_id",SpUtil.getString("community_id",""));
            map.put("start_num", places);
            map.put("per_pager_nums", 10 + "");
            map.put("keyword", mEdit.getText().toString().trim());
            map.put("session_key", SharedPreUtils.getString("session_rndid",this));
            Futil.xutils(Command.TextUrl, map, mHandler, -172);
        } else {
            ToastUtil.show("请检查网络");
            haveshuju = false;
            tag = true;
            mShuaXin.setRefreshing(false);
            // Unlike getData, the offline path also dismisses the dialog, because the search
            // callers show it before calling.
            dialog.dismiss();
            if (start_num != 0) {
                start_num = start_num - 10;
            }
        }
    }


    private void initView() {
        mDao = new CommunitDao(mContext);
        mBack = (ImageView) findViewById(R.id.back);
        mBack.setOnClickListener(this);
        mFriends = new ArrayList<>();
        mDialog = DialogUtils.GetDialog(this);
        mLookmeList = (RecyclerView) findViewById(R.id.qingqiu_liebiao);
        mmisi = (LinearLayout) findViewById(R.id.ll_misi);
        mShuaXin = (SwipeRefreshLayout) findViewById(R.id.sr_shuxin);
        mShuaXin.setColorSchemeColors(0xff00ff00, 0xffff0000, 0xff0000ff);
        findViewById(R.id.search_main_rel3).setOnClickListener(this);
        mEdit = (EditText) findViewById(R.id.search_main_et);
        mEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the box cancels any pending search and reloads the unfiltered list from
                // offset 0 right away.
                if (TextUtils.isEmpty(s)) {
                    tag = false;
                    haveshuju = true;
                    start_num = 0;
                    getData(start_num + "");
                    if (mR != null) {
                        mHandler.removeCallbacks(mR);
                    }
                } else {
                    // The Runnable is created once and reused, so removeCallbacks can always find
                    // the pending instance.
                    if (mR == null) {
                        mR = new Runnable() {
                            @Override
                            public void run() {
                                tag = false;
                                haveshuju = true;
                                start_num = 0;
                                dialog.show();
                                getDataS(start_num + "");
                            }
                        };
                    }
                    // Each keystroke pushes the search back by 5000 ms. As a result, only the text
                    // present 5 seconds after the last change is searched.
                    mHandler.removeCallbacks(mR);
                    mHandler.postDelayed(mR, 5000);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.search_main_rel3:
                // A tap on the search button runs the search now and cancels the delayed one, so
                // the same keyword is not sent twice.
                if (mR != null) {
                    mHandler.removeCallbacks(mR);
                }
                if (!TextUtils.isEmpty(mEdit.getText().toString().trim())) {
                    tag = false;
                    haveshuju = true;
                    start_num = 0;
                    dialog.show();
                    getDataS(start_num + "");
                } else {
                    ToastUtil.show("请输入关键字");
                }
                break;
        }
    }

    @Override
    public void itemClick(int pos) {
        // An out-of-range position is ignored, for example a click that arrives after a refresh
        // has shortened the list.
        if (mFriends.size() <= pos) {
            return;
        }
        DengBean.ReturnDataBean dengBean = mFriends.get(pos);
        mPos = pos;
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api","smart_lamp_pole","send_lamp_pole");
            map.put("user_id", SharedPreUtils.getString("user_id",this));
            map.put("community_id",SpUtil.getString("community_id",""));
            map.put("session_key", SharedPreUtils.getString("session_rndid",this));
            map.put("smp_id", dengBean.getSmp_id());
            // ison asks for the opposite of the row's current state: on "1" sends "0", and
            // anything else sends "1".
            map.put("ison", dengBean.getOn().equals("1")?"0":"1");
            Futil.xutils(Command.TextUrl, map, mHandler, -242);
            dialog.show();
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * This takes a View parameter, the shape Android requires for a layout onClick handler. It
     * sends smp_id 0 with ison "1", and the -243 response marks every loaded row on.
     */
    public void openAll(View view) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api","smart_lamp_pole","send_lamp_pole");
            map.put("user_id", SharedPreUtils.getString("user_id",this));
            map.put("community_id",SpUtil.getString("community_id",""));
            map.put("session_key", SharedPreUtils.getString("session_rndid",this));
            map.put("smp_id", 0+"");
            map.put("ison", "1");
            Futil.xutils(Command.TextUrl, map, mHandler, -243);
            dialog.show();
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }
    /**
     * This matches openAll but sends ison "0", and its -244 response marks every loaded row off.
     */
    public void closeAll(View view) {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            Encrypt.setMap(map, "mlgj_api","smart_lamp_pole","send_lamp_pole");
            map.put("user_id", SharedPreUtils.getString("user_id",this));
            map.put("community_id",SpUtil.getString("community_id",""));
            map.put("session_key", SharedPreUtils.getString("session_rndid",this));
            map.put("smp_id", 0+"");
            map.put("ison", "0");
            Futil.xutils(Command.TextUrl, map, mHandler, -244);
            dialog.show();
        } else {
            ToastUtil.show("请检查网络连接");
        }
    }
}
