/*
 * Searches inspection records of the current community by keyword and shows them in a list with
 * pull-to-refresh and load-more. mStartNum is the shared page index: a new search or a pull-down
 * resets it to 0, load-more raises it, and xUtils turns it into an offset of 30 records per page.
 * chageDate parses each reply, replacing the list on page 0 and appending on later pages. Tapping
 * a record opens PatrolActivity for that task, and the rel3 button opens VisitorWalkActivity.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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

public class SecXunChaSheBeiActivity extends BaseActivity{
    ListView lv;
    /**
     * Backing list of the adapter; chageDate changes it in place and then notifies the adapter.
     */
    List<TaskConBean> mPatrols;
    PatrolRecordConAdapter adapter;

    private MyDialog mMyDialog;
    private EditText mNeirong;
    /**
     * A zero-based page index, not a record offset; xUtils multiplies it by 30.
     */
    private int mStartNum = 0;
    private com.demievil.library.RefreshLayout mRefresh;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.patrol_record_main2);
        mMyDialog = DialogUtils.GetDialog(this);
        // Tapping outside can't dismiss the loading dialog, so it stays up until onFinished.
        mMyDialog.setCanceledOnTouchOutside(false);
        //实例化
        lv = (ListView) findViewById(R.id.patrol_record_main_lv);

        findViewById(R.id.rel3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,VisitorWalkActivity.class);
                intent.putExtra("from", "扫一扫");
                startActivity(intent);
            }
        });
        mNeirong = (EditText) findViewById(R.id.edit_text);
        mNeirong.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a query, from page 0 so the results
                // replace the list; returning false leaves the action unconsumed.
                if(actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String tags = mNeirong.getText().toString().trim();
                    if (TextUtils.isEmpty(tags)) {
                        ToastUtil.show("请输入搜索关键字");
                        return false;
                    }
                    mStartNum = 0;
                    xUtils();
                }
                return false;
            }
        });
        // Must run before any query, because the request callbacks use mRefresh, mPatrols and
        // adapter, which are created there.
        initlist();
    }

    @Override
    protected void onResume() {

        // Each time the screen returns to the front, the current keyword search reruns from page 0
        // with the refresh spinner shown; an empty box skips it.
        String tags = mNeirong.getText().toString().trim();
        if (!TextUtils.isEmpty(tags)) {
            mStartNum = 0;
            xUtils();
            mRefresh.setRefreshing(true);
        }
        super.onResume();
    }

    /**
     * On invalid JSON, the raw reply is shown as a toast and nothing else changes. On state "1",
     * return_data is parsed into records; any other state shows return_data as the message.
     */
    private synchronized void chageDate(String info) {
        JSONObject j = null;
        try {
            j = new JSONObject(info);
        } catch (JSONException e) {
            ToastUtil.show(info);
        }
        if(j !=null){
            String itemState = j.optString("state");
            String data = j.optString("return_data");
            if(itemState.equals("1")){
                try {
                    List<TaskConBean> array = TaskConBean.arrayTaskConBeanFromData(data);
                    if (array !=null) {
                        // Page 0 means a fresh search, so old rows are cleared first. Example: a
                        // load-more for page 2 appends records 60 to 89 after the rows already
                        // shown.
                        if(mStartNum == 0 ){
                            mPatrols.clear();
                        }
                        mPatrols.addAll(array);
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    ToastUtil.show("" + e.getMessage());
                }
            }else{
                ToastUtil.show(data);
            }

        }

    }

    private void xUtils() {
        String editTeXT  = mNeirong.getText().toString().trim();
        if(Futil.isNetworkConnected()){
            HashMap<String, String> m = new HashMap<String, String>();
            m.put("community_id", SpUtil.getString("community_id", ""));
            m.put("key_word",editTeXT );
            // Example: mStartNum 2 gives start_num 60 with 30 per page.
            m.put("start_num", "" + mStartNum*30);
            m.put("per_pager_nums", "30");
            Encrypt.AddMap(m, "mlgj_api", "inspection", "search", SpUtil.getString("user_id", null),
                    SpUtil.getString("session_rndid", null));
            m.toString();
            Futil.xutilsXC(m, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String s) {
                    chageDate(s);
                }

                @Override
                public void onError(Throwable throwable, boolean b) {
                    ToastUtil.show(""+throwable.getMessage());
                    // A failed request undoes the load-more increment, so the next attempt asks
                    // for the same page; page 0 stays at 0.
                    if (mStartNum > 0) {
                        mStartNum--;
                    }

                }

                @Override
                public void onCancelled(Callback.CancelledException e) {

                }

                @Override
                public void onFinished() {
                    // Runs after both success and error, and clears the dialog and both refresh
                    // indicators.
                    mMyDialog.dismiss();
                    mRefresh.setRefreshing(false);
                    mRefresh.setLoading(false);
                }
            });
            mMyDialog.show();
        }else {
            // With no network, the page index is rolled back the same way and the indicators are
            // reset here, since no callback will run to do it.
            if (mStartNum > 0) {
                mStartNum--;
            }
            mRefresh.setRefreshing(false);
            mRefresh.setLoading(false);
            ToastUtil.show("请检查网络连接");
        }
    }

    public void initlist(){
        View.inflate(context, R.layout.course_listview_footer, null);
        mRefresh = (com.demievil.library.RefreshLayout) findViewById(R.id.refresh);
        mRefresh.setChildView(lv);
        mRefresh.setOnLoadListener(new com.demievil.library.RefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                String editTeXT = mNeirong.getText().toString().trim();
                if (TextUtils.isEmpty(editTeXT)) {
                    ToastUtil.show("请输入搜索关键字");
                    return;
                }
                // Load-more asks for the next page after the keyword check; the callbacks undo the
                // increment if the request fails.
                mStartNum++;
                xUtils();
            }
        });
        mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                String editTeXT = mNeirong.getText().toString().trim();
                if (TextUtils.isEmpty(editTeXT)) {
                    ToastUtil.show("请输入搜索关键字");
                    return;
                }
                // Pull-down reloads from the first page.
                mStartNum = 0;
                xUtils();
            }
        });
        mPatrols = new ArrayList<>();
        adapter = new PatrolRecordConAdapter(mPatrols, this);
        lv.setAdapter(adapter);
        // 进入巡检记录具体界面
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(SecXunChaSheBeiActivity.this,
                        PatrolActivity.class);
                // Passes the tapped record's task_cid, task_id, device name (as task_name) and
                // state to PatrolActivity.
                intent.putExtra("task_cid", mPatrols.get(position)
                        .getTask_cid());
                intent.putExtra("task_id", mPatrols.get(position)
                        .getTask_id());
                intent.putExtra("task_name", mPatrols.get(position)
                        .getDevice_name());
                intent.putExtra("state", mPatrols.get(position).getState());
                startActivity(intent);
            }
        });
    }


    public void back(View view){
        finish();
    }
}
