/*
 * Lists the inspection items linked to the scanned string passed in the "qrc" extra, fetching them
 * 30 at a time from the server and opening PatrolActivity for a tapped row. onResume and
 * pull-to-refresh reset the page index to 0, the load-more gesture advances it, and each then
 * calls xUtils, which sends a request whose offset comes from that index. The reply goes to
 * chageDate, which replaces the list for the first page and appends for later pages. mStartNum is
 * shared by all these paths, and failures step it back so the same page is asked for again.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class QrcXunChaSheBeiActivity extends BaseActivity {

	List<TaskConBean> mPatrols;
	PatrolRecordConAdapter adapter;
	ListView lv;
	private MyDialog mMyDialog;
	private RefreshLayout mRefresh;
	/**
	 * Zero-based page index; the request offset is this value times 30, so page 2 sends start_num
	 * "60".
	 */
	private int mStartNum = 0;
	private String mQrc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_record_main3);
		mMyDialog = DialogUtils.GetDialog(this);
		mMyDialog.setCanceledOnTouchOutside(false);

		mQrc = getIntent().getStringExtra("qrc");
		lv = (ListView) findViewById(R.id.patrol_record_main_lv);
		initlist();
	}

	@Override
	protected void onResume() {
		// initlist has already run in onCreate, so mRefresh exists here; every return to the
		// screen reloads from the first page.
		if (!TextUtils.isEmpty(mQrc)) {
			mStartNum = 0;
			xUtils();
			mRefresh.setRefreshing(true);
		} else {
			ToastUtil.show("请重新扫码");
		}
		super.onResume();
	}

	/**
	 * A reply that is not JSON is shown as a toast as it is. With state "1", return_data is parsed
	 * into beans; with any other state, return_data is shown as the message.
	 */
	private synchronized void chageDate(String result) {
		JSONObject job = null;
		try {
			job = new JSONObject(result);
		} catch (JSONException e) {
			ToastUtil.show(result);
		}
		if (job != null) {
			String state = job.optString("state");
			String return_data = job.optString("return_data");
			if (state.equals("1")) {
				try {
					List<TaskConBean> ptrols = TaskConBean
							.arrayTaskConBeanFromData(return_data);
					if (ptrols != null) {
						// Only the first page clears the list, so refresh replaces the rows while
						// load-more appends to them.
						if (mStartNum == 0) {
							mPatrols.clear();
						}
						mPatrols.addAll(ptrols);
						adapter.notifyDataSetChanged();
					}
					// An empty page only shows a toast and leaves the rows already loaded in
					// place.
					if (ptrols != null && ptrols.size() == 0) {
						ToastUtil.show("无巡检内容");
					}
				} catch (Exception e) {
					ToastUtil.show("" + e.getMessage());
				}
			} else {
				ToastUtil.show(return_data);
			}
		}

	}

	public void back(View view) {
		finish();
	}

	private void xUtils() {
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("community_id", SpUtil.getString("community_id", ""));
			hashMap.put("key_str", mQrc);
			// With mStartNum 1 this sends "30", the index of the first row on the second page.
			hashMap.put("start_num", "" + mStartNum * 30);
			hashMap.put("per_pager_nums", "30");
			Encrypt.AddMap(hashMap, "mlgj_api", "inspection", "scan",
					SpUtil.getString("user_id", null),
					SpUtil.getString("session_rndid", null));
			hashMap.toString();
			Futil.xutilsXC(hashMap, new Callback.CommonCallback<String>() {

				@Override
				public void onSuccess(String result) {

					chageDate(result);

				}

				@Override
				public void onFinished() {
					// onFinished runs after both success and error, so the dialog and both
					// spinners are cleared either way.
					mMyDialog.dismiss();
					mRefresh.setRefreshing(false);
					mRefresh.setLoading(false);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// Steps back the page that load-more advanced, so the failed page is requested
					// again next time; it never goes below 0.
					if (mStartNum > 0) {
						mStartNum--;
					}
					ToastUtil.show("" + ex.getMessage());
				}

				@Override
				public void onCancelled(Callback.CancelledException cex) {

				}
			});
			mMyDialog.show();
		} else {
			mRefresh.setRefreshing(false);
			mRefresh.setLoading(false);
			// Same rollback when offline, because onLoad has already incremented mStartNum before
			// calling xUtils.
			if (mStartNum > 0) {
				mStartNum--;
			}
			ToastUtil.show("请检查网络连接");
		}
	}

	@SuppressWarnings("deprecation")
	public void initlist() {
		View.inflate(context, R.layout.course_listview_footer, null);

		mRefresh = (RefreshLayout) findViewById(R.id.refresh);
		mRefresh.setChildView(lv);
		mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				if (TextUtils.isEmpty(mQrc)) {
					ToastUtil.show("请重新扫码");
				} else {
					// The page index is advanced first because xUtils reads it to build the
					// offset.
					mStartNum++;
					xUtils();
				}
			}
		});
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (TextUtils.isEmpty(mQrc)) {
					ToastUtil.show("请重新扫码");
				} else {
					mStartNum = 0;
					xUtils();
				}
			}
		});

		mPatrols = new ArrayList<>();
		adapter = new PatrolRecordConAdapter(mPatrols, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent intent = new Intent(QrcXunChaSheBeiActivity.this,
						PatrolActivity.class);
				// The adapter is built on mPatrols itself, so a click position indexes this list
				// directly.
				intent.putExtra("task_cid", mPatrols.get(position).getTask_cid());
				intent.putExtra("task_id", mPatrols.get(position).getTask_id());
				// 存入巡检任务名称
				intent.putExtra("task_name", mPatrols.get(position)
						.getDevice_name());
				intent.putExtra("state", mPatrols.get(position).getState());
				startActivity(intent);
			}

		});

	}
}
