/*
 * Shows a paged list of inspection tasks loaded from the server and lets the user open one. The
 * TAG mode is set in onCreate from the title extra: history (D) or abnormal devices (C), with the
 * tab bar hidden. Otherwise the tabs switch between A, Y and N. xUtils builds and signs the
 * request for the current mode and page, and chageDate parses the reply into the shared mPatrols
 * list behind the adapter. Pull-to-refresh and tab switches reset the page to 0, which replaces
 * the list. Load-more advances the page and appends, and a failed load steps the page back.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.demievil.library.RefreshLayout;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.DialogUtils;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.PatrolRecordAdapter;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.view.MyDialog;
import com.solsano.xunjian.bean.TaskBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class PatrolRecordActivity extends BaseActivity implements View.OnClickListener {
	private View mAllLine;
	private View mNoLine;
	private View mYesLine;
	private MyDialog mMyDialog;
	ListView lv;
	RelativeLayout header;
	private RefreshLayout mRefresh;
	List<TaskBean> mPatrols;
	PatrolRecordAdapter adapter;
	/**
	 * TAG chooses both the request's type parameter and the API method name. In D and C modes the
	 * tab bar is hidden, so only A, Y and N change at runtime.
	 */
	private String TAG = "A";  // A全部 Y是完成 N是未完成  D是查询历史任务  C是异常设备
	/**
	 * This is a page index, not a row offset; xUtils multiplies it by 30, so page 2 requests
	 * start_num 60.
	 */
	private int mStartNum = 0;  // 默认从0开始第一页  每加加一那么就是下一页

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.patrol_record_main);
		mMyDialog = DialogUtils.GetDialog(this);
		mMyDialog.setCanceledOnTouchOutside(false);
		String title = getIntent().getStringExtra("title");
		if ("巡查记录".equals(title)) {
			findViewById(R.id.change).setVisibility(View.GONE);
			TAG = "D";   // 查询历史巡查记录的查询码
		}
		if ("异常设备".equals(title)) {
			findViewById(R.id.change).setVisibility(View.GONE);
			TAG = "C";   // 异常设备
		}
		header = (RelativeLayout) findViewById(R.id.patrol_record_main_header);
		lv = (ListView) findViewById(R.id.patrol_record_main_lv);
		initView();
		setheader(title);
		initlist();
		// Starting at page 0 makes chageDate clear the list rather than append to it.
		mStartNum = 0;
		xUtils();
		// The spinner shown here is hidden again in the request's onFinished or in the offline
		// branch.
		mRefresh.setRefreshing(true);
	}

	private void initView() {
		this.findViewById(R.id.all).setOnClickListener(this);
		this.findViewById(R.id.no).setOnClickListener(this);
		this.findViewById(R.id.yes).setOnClickListener(this);
		mAllLine = this.findViewById(R.id.all_line);
		mNoLine = findViewById(R.id.no_line);
		mYesLine = findViewById(R.id.yes_line);
	}


	/**
	 * 解析服务器返回的巡查任务列表并刷新列表
	 * @param json 返回的json数据
	 */
	private synchronized void chageDate(String json) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(json);
		} catch (JSONException e) {
			ToastUtil.show(json);
		}
		// When the reply is not valid JSON, the raw text is shown as a toast and the list is left
		// unchanged.
		if (jsonObject == null) return;
		String state = jsonObject.optString("state");
		String return_data = jsonObject.optString("return_data");
		// A state of "1" means success. Any other state shows return_data as the message.
		if (state.equals("1")) {
			try {
				List<TaskBean> patrolList = TaskBean.arrayTaskBeanFromData(return_data);
				// A null parse result leaves the list untouched, even on a refresh.
				if (patrolList != null) {
					// Page 0 (a refresh or a tab switch) replaces the rows; later pages append to
					// what is already shown.
					if (mStartNum == 0) {
						mPatrols.clear();
					}
					mPatrols.addAll(patrolList);
					adapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				ToastUtil.show("" + e.getMessage());
			}
		}else {
			ToastUtil.show(return_data);
		}
	}

	/**
	 * 向服务器申请数据
	 */
	private void xUtils() {
		if (Futil.isNetworkConnected()) {
			HashMap<String, String> map = new HashMap<>();
			map.put("community_id", SpUtil.getString("community_id", ""));
			// History and abnormal queries send no type parameter; only A, Y and N modes send one.
			if (!TAG.equals("D")) {
				if (!TAG.equals("C")) {
					map.put("type", TAG);   // A是全部的意思 Y是已经完成的  N是未完成的
				}
			}
			// The offset is the page times the page size, for example page 1 gives "30".
			map.put("start_num", "" + mStartNum * 30);   //从第几条开始查询
			map.put("per_pager_nums", "30");   // 每页展示多少条
			// The third argument picks the method: "history" for D, "abnormal" for C, and
			// "task_list" for the A, Y and N filters.
			Encrypt.AddMap(map, "mlgj_api",
					"inspection",
					TAG.equals("D") ? "history" : (TAG.equals("C") ? "abnormal" : "task_list"), // 所有的方法去根据TAG确定
					SpUtil.getString("user_id", null),    // 用户ID
					SpUtil.getString("session_rndid", null));
			map.toString();
			Futil.xutilsXC(map, new Callback.CommonCallback<String>() {
				@Override
				public void onSuccess(String result) {  // 成功之后自己去转换json数据之后在反馈出来
					chageDate(result);
				}

				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					// This undoes the increment made by onLoad, so the next load-more asks for the
					// same page again.
					if (mStartNum > 0) mStartNum--;
					ToastUtil.show("" + ex.getMessage());
				}

				@Override
				public void onCancelled(CancelledException cex) {

				}

				@Override
				public void onFinished() {
					// onFinished runs after both success and error, so the dialog and both refresh
					// indicators are cleared in either case.
					mMyDialog.dismiss();
					mRefresh.setRefreshing(false);
					mRefresh.setLoading(false);
				}
			});
			mMyDialog.show();
		} else {
			// With no network, no request is made, so the indicators must be cleared here and the
			// page rolled back as in onError.
			mRefresh.setRefreshing(false);
			mRefresh.setLoading(false);
			if (mStartNum > 0) mStartNum--;
			ToastUtil.show("请检查网络连接");
		}
	}

	public void setheader(String title) {
		// A null title is turned into an empty header text.
		if (TextUtils.isEmpty(title)) {
			title = "";
		}
		setMiddleTextview(header, title);
		setLeftImageView(header, R.drawable.left, new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, true);
	}


	public void initlist() {
		View.inflate(context, R.layout.course_listview_footer, null);
		mRefresh = (RefreshLayout) findViewById(R.id.refresh);
		mRefresh.setChildView(lv);
		mRefresh.setOnLoadListener(new RefreshLayout.OnLoadListener() {
			@Override
			public void onLoad() {
				// The page is advanced before the request, and the error paths undo this if the
				// request fails.
				mStartNum++;
				xUtils();
			}
		});
		mRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to page 0 makes the response replace the whole list.
				mStartNum = 0;
				xUtils();
			}
		});
		mPatrols = new ArrayList<TaskBean>();
		adapter = new PatrolRecordAdapter(mPatrols, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// History and abnormal rows open PatrolActivity read-only with state "Y". Task
				// rows open XunChaSheBeiActivity with only the task id.
				if (TAG.equals("D") || TAG.equals("C")) {     // 如果是历史记录或者是异常设备 点击后跳转到著详情页面
					Intent intent = new Intent(PatrolRecordActivity.this, PatrolActivity.class);
					intent.putExtra("task_cid", mPatrols.get(position).getTask_cid());
					intent.putExtra("task_id", mPatrols.get(position).getTask_id());
					intent.putExtra("state", "Y");
					startActivity(intent);
				} else {     // 执行任务
					Intent intent = new Intent(PatrolRecordActivity.this, XunChaSheBeiActivity.class);
					intent.putExtra("task_id", mPatrols.get(position).getTask_id());
					startActivity(intent);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.all:
				// Tapping the active tab does nothing. Any other tab resets to page 0, starts a
				// fetch and moves the underline.
				if (TAG.equals("A")) break;
				TAG = "A";
				mStartNum = 0;
				mRefresh.setRefreshing(true);
				xUtils();
				mAllLine.setVisibility(View.VISIBLE);
				mNoLine.setVisibility(View.INVISIBLE);
				mYesLine.setVisibility(View.INVISIBLE);
				break;
			case R.id.no:
				if (TAG.equals("N")) break;
				TAG = "N";
				mStartNum = 0;
				mRefresh.setRefreshing(true);
				xUtils();
				mAllLine.setVisibility(View.INVISIBLE);
				mNoLine.setVisibility(View.VISIBLE);
				mYesLine.setVisibility(View.INVISIBLE);
				break;
			case R.id.yes:
				if (TAG.equals("Y")) break;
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
