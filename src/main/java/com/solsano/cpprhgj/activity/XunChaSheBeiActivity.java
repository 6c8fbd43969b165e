/*
 * Shows a paged, filterable list of task content items for the task id passed in the launching
 * intent, requested through Futil.xutilsXC. Paging, pull-to-refresh, onResume and the three filter
 * tabs all change the shared fields mStartNum and TAG and then call xUtils. xUtils builds the
 * request and passes the response to chageDate. chageDate replaces the list when mStartNum is 0
 * and appends to it otherwise, then notifies the adapter. Tapping an item opens PatrolActivity
 * with that item's identifiers.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.demievil.library.RefreshLayout;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.PatrolRecordConAdapter;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.xunjian.bean.TaskConBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class XunChaSheBeiActivity extends BaseActivity implements View.OnClickListener {
    RelativeLayout header;
    ListView lv;
    /**
     * Backing list given to the adapter in initlist; chageDate clears and appends to this same
     * instance, then calls notifyDataSetChanged.
     */
    List<TaskConBean> mPatrols;
    PatrolRecordConAdapter adapter;
    private RefreshLayout mRefresh;
    private String mTask_id;
    /**
     * 当前页码（每页30条）
     */
    private int mStartNum = 0;
    private MyDialog mMyDialog;
    /**
     * Filter value sent as the request's type parameter; onClick sets it to A, N or Y, and it
     * starts at A to match the tab shown first.
     */
    private String TAG = "A";
    /**
     * Tab underlines; each filter branch in onClick makes exactly one of the three visible.
     */
    private View mAllLine;
    private View mNoLine;
    private View mYesLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_record_main1);
        mMyDialog = DialogUtils.GetDialog(this);
        mMyDialog.setCanceledOnTouchOutside(false);
        mTask_id = getIntent().getStringExtra("task_id");
        findViewById(R.id.change).setVisibility(View.GONE);
        header = (RelativeLayout) findViewById(R.id.patrol_record_main_header);
        lv = (ListView) findViewById(R.id.patrol_record_main_lv);
        // initlist must run after lv is assigned above, because it attaches lv to the refresh
        // layout and sets its adapter; it also creates mRefresh, which onResume uses right after
        // onCreate.
        initView();
        setheader("任务内容列表");
        initlist();
    }

    @Override
    protected void onResume() {
        // Resets to page 0 so the reload replaces the list instead of appending. onResume also
        // runs after onCreate on first display, so this is the initial load.
        mStartNum = 0;
        xUtils();
        mRefresh.setRefreshing(true);
        super.onResume();
    }


    private void initView() {
        findViewById(R.id.all).setOnClickListener(this);
        findViewById(R.id.no).setOnClickListener(this);
        findViewById(R.id.yes).setOnClickListener(this);
        mAllLine = findViewById(R.id.all_line);
        mNoLine = findViewById(R.id.no_line);
        mYesLine = findViewById(R.id.yes_line);
    }

    /**
     * Expects JSON with state and return_data. State "1" means return_data is parsed into items;
     * any other state shows return_data as a toast. A body that isn't JSON is shown raw, and
     * nothing else happens.
     */
    private synchronized void chageDate(String response) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(response);
        } catch (JSONException e) {
            ToastUtil.show(response);
        }
        if (jsonObject != null) {
            String state = jsonObject.optString("state");
            String return_data = jsonObject.optString("return_data");
            if (state.equals("1")) {
                /**
                 * 通知页面
                 */
                try {
                    List<TaskConBean> pindex = TaskConBean.arrayTaskConBeanFromData(return_data);
                    if (pindex != null) {
                        // Page 0 means a fresh load. For example, after pages 0 to 2 (90 items) a
                        // refresh clears the list and adds back only the first 30.
                        if (mStartNum == 0) {
                            mPatrols.clear();
                        }
                        mPatrols.addAll(pindex);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtil.show(e.getMessage() + "");
                }
            } else {
                ToastUtil.show(return_data);
            }
        }

    }

    /**
     * start_num is an item offset, not a page: page 2 sends "60" with per_pager_nums "30".
     */
    private void xUtils() {
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("community_id", SpUtil.getString("community_id", ""));
            map.put("task_id", mTask_id);
            map.put("type", TAG);
            map.put("start_num", "" + mStartNum * 30);
            // The page is captured so the callbacks can tell whether mStartNum moved on (refresh,
            // tab switch, another load) while the request was running.
            final int page = mStartNum;
            map.put("per_pager_nums", "30");
            Encrypt.AddMap(map, "mlgj_api", "inspection", "task_content", SpUtil.getString("user_id", null), SpUtil.getString("session_rndid", null));
            map.toString();
            Futil.xutilsXC(map, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    // For example, a load-more sets mStartNum to 1, then the user refreshes back
                    // to 0 before the reply arrives. The page-1 response is dropped so it is not
                    // appended to the fresh list.
                    if (page == mStartNum) {
                        chageDate(s);
                    }
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    // A failed load-more steps back one page so the next scroll retries the same
                    // offset. Page 0 is never decremented, and a stale failure leaves the current
                    // page untouched.
                    if (page > 0 && page == mStartNum) {
                        mStartNum--;
                    }
                    ToastUtil.show(throwable.getMessage() + "");
                }

                @Override
                public void onCancelled(CancelledException e) {
                }

                @Override
                public void onFinished() {
                    // Runs after success, error or cancel, so both spinners and the dialog are
                    // always cleared.
                    mMyDialog.dismiss();
                    mRefresh.setRefreshing(false);
                    mRefresh.setLoading(false);
                }
            });
            mMyDialog.show();
        } else {
            // Offline case: undoes the increment made by onLoad while keeping the page at zero or
            // above.
            if (mStartNum > 0) {
                mStartNum--;
            }
            mRefresh.setRefreshing(false);
            mRefresh.setLoading(false);
            ToastUtil.show("请检查网络连接");
        }
    }

    public void setheader(String text) {
        // A null or empty title becomes "". The left image finishes the activity.
        text = TextUtils.isEmpty(text) ? "" : text;
        setMiddleTextview(header, text);
        setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, true);
    }

    /**
     * 初始化listview
     */
    public void initlist() {
        View.inflate(context, R.layout.course_listview_footer, null);
        mRefresh = (RefreshLayout) findViewById(R.id.refresh);
        mRefresh.setChildView(lv);
        mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Advances the page before fetching; xUtils rolls it back if the fetch fails or
                // there is no network.
                mStartNum++;
                xUtils();
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mStartNum = 0;
                xUtils();
            }
        });
        mPatrols = new ArrayList<TaskConBean>();
        adapter = new PatrolRecordConAdapter(mPatrols, this);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(XunChaSheBeiActivity.this, PatrolActivity.class);
                // Position indexes mPatrols directly, the same list the adapter displays.
                intent.putExtra("task_cid", mPatrols.get(position).getTask_cid());
                intent.putExtra("task_id", mTask_id);
                intent.putExtra("task_name", mPatrols.get(position).getDevice_name());
                intent.putExtra("state", mPatrols.get(position).getState());
                startActivity(intent);
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                // Tapping the tab that is already active returns early, so no duplicate request is
                // sent.
                if (TAG.equals("A")) {
                    return;
                }
                TAG = "A";
                mStartNum = 0;
                mRefresh.setRefreshing(true);
                xUtils();
                mAllLine.setVisibility(View.VISIBLE);
                mNoLine.setVisibility(View.INVISIBLE);
                mYesLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.no:
                if (TAG.equals("N")) {
                    return;
                }
                TAG = "N";
                mStartNum = 0;
                mRefresh.setRefreshing(true);
                xUtils();
                mAllLine.setVisibility(View.INVISIBLE);
                mNoLine.setVisibility(View.VISIBLE);
                mYesLine.setVisibility(View.INVISIBLE);
                break;
            case R.id.yes:
                if (TAG.equals("Y")) {
                    return;
                }
                TAG = "Y";
                mStartNum = 0;
                mRefresh.setRefreshing(true);
                xUtils();
                mAllLine.setVisibility(View.INVISIBLE);
                mNoLine.setVisibility(View.INVISIBLE);
                mYesLine.setVisibility(View.VISIBLE);
                break;
        }
    }

}
