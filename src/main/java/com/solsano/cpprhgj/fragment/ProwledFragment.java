/*
 * Home screen of the inspection section. It shows today's date and weekday plus four counts
 * fetched from the server, and has entries that open record lists or task search. The root view is
 * built once and kept in a field; later onCreateView calls reuse it after detaching it from any
 * old parent. initData runs on first build, on pull-to-refresh and each time the fragment is shown
 * again. Every request handle is queued so onDestroy can cancel the pending ones.
 */
package com.solsano.cpprhgj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.activity.PatrolRecordActivity;
import com.solsano.cpprhgj.activity.SecXunChaSheBeiActivity;
import com.solsano.cpprhgj.constant.Futil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class ProwledFragment extends BaseFragment implements View.OnClickListener {
    private android.widget.TextView tvStartProwled;
    private View view;
    private TextView mYiChang;
    private TextView mDaoQi;
    private TextView tvTimeToday;
    private TextView tvTaskOver;
    private TextView tvTaskCount;
    /**
     * Handles of every home request started. They are cancelled and cleared only in onDestroy.
     */
    private LinkedList<Callback.Cancelable> mLinkedList = new LinkedList<>();
    private LinearLayout patrolFragmentLil4Metask;
    private LinearLayout patrolFragmentLil4Daoqi;
    private LinearLayout patrolFragmentLil4Yichang;
    private SwipeRefreshLayout mViewById;

    @Override
    public void onDestroy() {
        for (Callback.Cancelable cancelable : mLinkedList) {
            cancelable.cancel();
        }
        mLinkedList.clear();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are looked up and listeners set only on the first call. initData also runs only
        // then from here; later refreshes come from pull-to-refresh or onHiddenChanged.
        if (view == null) {
            view = View.inflate(getActivity(), R.layout.patrol_fragment, null);
            mViewById = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
            mViewById.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    initData();
                }
            });
            mYiChang = (TextView) view.findViewById(R.id.yichang_num);
            mDaoQi = (TextView) view.findViewById(R.id.daoqi_num);
            tvTimeToday = (TextView) view.findViewById(R.id.tv_time_today);
            tvTaskOver = (TextView) view.findViewById(R.id.tv_task_over);
            tvTaskCount = (TextView) view.findViewById(R.id.tv_task_count);
            patrolFragmentLil4Metask = (LinearLayout) view.findViewById(R.id.patrol_fragment_lil4_metask);
            patrolFragmentLil4Daoqi = (LinearLayout) view.findViewById(R.id.patrol_fragment_lil4_daoqi);
            patrolFragmentLil4Yichang = (LinearLayout) view.findViewById(R.id.patrol_fragment_lil4_yichang);
            patrolFragmentLil4Metask.setOnClickListener(this);
            patrolFragmentLil4Daoqi.setOnClickListener(this);
            patrolFragmentLil4Yichang.setOnClickListener(this);
            tvStartProwled = (TextView) view.findViewById(R.id.tv_start_prowled);
            tvStartProwled.setOnClickListener(this);
            initData();
        }
        setHeader();
        // A view can have only one parent, so the cached root is removed from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) parent.removeView(view);
        return view;
    }

    private void initData() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // Calendar months are zero-based, so January (0) is shown as 1.
        int monty = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday. For example, Wednesday 4 becomes
        // index 3, matching the weeks array that starts at Sunday.
        int week = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        if (week < 0) {
            week = 0;
        }
        String[] weeks = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
        tvTimeToday.setText(new StringBuilder().append(year).append("年").append(monty).append("月").append(day).append("日").append("    ").append(weeks[week]));
        if (Futil.isNetworkConnected()) {
            HashMap<String, String> map = new HashMap<>();
            map.put("community_id", SpUtil.getString("community_id", ""));
            Encrypt.AddMap(map, "mlgj_api", "inspection", "home",
                    SpUtil.getString("user_id", null),
                    SpUtil.getString("session_rndid", null)
            );
            map.toString();
            // The handle is kept so the request can be cancelled if the fragment is destroyed
            // first.
            mLinkedList.add(Futil.xutilsXC(map, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    chageDate(result);
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    getDateFild();
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {
                    // The refresh spinner is stopped three seconds after the request ends, and the
                    // offline branch below uses the same delay.
                    mViewById.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mViewById.setRefreshing(false);
                        }
                    }, 3000);
                }
            }));
        } else {
            mViewById.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewById.setRefreshing(false);
                }
            }, 3000);
            // Offline, the counts show placeholders rather than stale numbers.
            getDateFild();
            ToastUtil.show("请检查网络");
        }
    }

    /**
     * Sets all four counters to "--". This is used when loading fails and before a new response is
     * applied.
     */
    private void getDateFild() {
        mYiChang.setText("--");
        mDaoQi.setText("--");
        tvTaskOver.setText("--");
        tvTaskCount.setText("--");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Data is reloaded only when the fragment becomes visible and its view already exists.
        if (!(view == null || hidden)) {
            initData();
        }
        super.onHiddenChanged(hidden);
    }

    private void setHeader() {

    }

    /**
     * Counters are reset to placeholders first, so a reply that cannot be used leaves "--" rather
     * than old values. This reply uses the keys "state" and "return_data".
     */
    private synchronized void chageDate(String str) {
        getDateFild();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(str);
        } catch (JSONException e) {
            ToastUtil.show(str);
        }
        if (jsonObject != null) {
            String state = jsonObject.optString("state");
            if (state.equals("1")) {
                JSONObject data = jsonObject.optJSONObject("return_data");
                String allTasks = data.optString("all_tasks");/*全部任务*/
                String taskCompleted = data.optString("task_completed");/*完成任务*/
                String abnormalNums = data.optString("abnormal_nums");/*异常设备*/
                String duePatrol = data.optString("due_patrol");/*逾期巡查*/
                mYiChang.setText(abnormalNums + "");
                mDaoQi.setText(duePatrol + "");
                tvTaskOver.setText(allTasks + "");
                tvTaskCount.setText(taskCompleted + "");
            } else {
                getDateFild();
                // On a non-"1" state, return_data holds the message text to show.
                ToastUtil.show(jsonObject.optString("return_data"));
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            // The three entries open the same record screen and differ only by the title extra
            // passed to it.
            case R.id.patrol_fragment_lil4_metask:
                intent = new Intent(getActivity(), PatrolRecordActivity.class);
                intent.putExtra("title", "我的任务");
                startActivity(intent);
                break;
            case R.id.patrol_fragment_lil4_daoqi:
                intent = new Intent(getActivity(), PatrolRecordActivity.class);
                intent.putExtra("title", "巡查记录");
                startActivity(intent);
                break;
            case R.id.patrol_fragment_lil4_yichang:
                intent = new Intent(getActivity(), PatrolRecordActivity.class);
                intent.putExtra("title", "异常设备");
                startActivity(intent);
                break;
            case R.id.tv_start_prowled:
                intent = new Intent(getActivity(), SecXunChaSheBeiActivity.class);
                intent.putExtra("title", "搜索任务");
                startActivity(intent);
                break;
        }
    }
}
