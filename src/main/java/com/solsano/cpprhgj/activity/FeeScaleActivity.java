/*
 * Shows a paged list of fee entries, each row a sort name and a labor price. Every request sends
 * start_num and per_pager_nums with the stored user, session, property and community ids, and its
 * reply reaches handler as -48. Pull-to-refresh resets paging and sets flag so the next reply
 * replaces the list, while load-more advances one page and its reply is appended. All pages share
 * return_data and one adapter.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demievil.library.RefreshLayout;
import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.bean.FeeScaleBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeeScaleActivity extends BaseActivity2 implements SwipeRefreshLayout.OnRefreshListener,RefreshLayout.OnLoadListener {
	private RelativeLayout header;
	private ListView rvFeeScale;

	private RefreshLayout refreshLayout;
	private TextView textMore;
	private ProgressBar loadProgressBar;
	// 判断是上啦还是下拉
	private boolean flag = false;
	private int startNum = 0; // 起始数
	private int num = 20; // 获取个数
	/**
	 * Pages loaded past the first; onLoad derives startNum from it as startPage * num, and
	 * onRefresh resets both to zero.
	 */
	private int startPage = 0;
	/**
	 * Accumulates every loaded page and backs the adapter, so it is changed in place and never
	 * reassigned.
	 */
	private List<FeeScaleBean.ReturnDataBean> return_data = new ArrayList<>();
	private CommonAdapter<FeeScaleBean.ReturnDataBean> feeScaleAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fee_scale);
		initView();
		setHeader();
		initData();
	}

	private void initView() {
		header = (RelativeLayout) findViewById(R.id.rl_title_layout);
		rvFeeScale = (ListView) findViewById(R.id.rv_fee_scale);
		refreshLayout = (RefreshLayout) findViewById(R.id.rl_fee_scale);
		View contentView = View.inflate(context, R.layout.course_listview_footer, null);
		textMore = (TextView) contentView.findViewById(R.id.text_more);
		loadProgressBar = (ProgressBar) contentView.findViewById(R.id.load_progress_bar);
		// The footer is added before any adapter is set, which older ListView versions require.
		rvFeeScale.addFooterView(contentView);
		refreshLayout.setChildView(rvFeeScale);
		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setOnLoadListener(this);
	}

	private void setHeader() {
		setMiddleTextview(header, "收费标准");
		setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		}, true);
	}

	private void initData() {
		feeScaleXutils();
	}

	private void feeScaleXutils() {
		HashMap<String, String> map = new HashMap<>();
		Encrypt.setMap(map, "mlgj_api", "repair", "charge_standard");
		map.put("user_id", SpUtil.getString("user_id", ""));
		map.put("session_key", SpUtil.getString("session_rndid", ""));
		map.put("property_id", SpUtil.getString("property_id", ""));
		map.put("community_id", SpUtil.getString("community_id", ""));
		map.put("start_num", startNum + "");
		map.put("per_pager_nums", num + "");
		// For example, the second load-more has startPage 2, so start_num is 40 with
		// per_pager_nums 20.
		Futil.xutils(Command.TextUrl, map, handler, -48);
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -48:
					String data = msg.obj.toString();
					// Clearing waits for the reply, so old rows stay visible until then; the clear
					// happens whether or not the reply succeeds.
					if (flag) {
						return_data.clear();
						flag = false;
					}
					String judge = Futil.judge(data, context);
					// Only a judge result of "1" parses the body; anything else skips to the
					// indicator resets below.
					if (judge.equals("1")) {
						FeeScaleBean feeScaleBean = new Gson().fromJson(data, FeeScaleBean.class);
						List<FeeScaleBean.ReturnDataBean> bean = feeScaleBean.getReturn_data();
						for (int i = 0;i < bean.size();i++){
							return_data.add(bean.get(i));
						}
						// One adapter is built on the first successful reply, covering the whole
						// accumulated list; later replies only refresh it.
						if (feeScaleAdapter == null) {
							feeScaleAdapter = new CommonAdapter<FeeScaleBean.ReturnDataBean>(context,R.layout.item_fee_scale,return_data) {
								@Override
								protected void convert(ViewHolder holder, FeeScaleBean.ReturnDataBean returndataBean, int position) {
									holder.setText(R.id.tv_left_text,returndataBean.getSort_name());
									holder.setText(R.id.tv_right_text,returndataBean.getLabor_price());
								}
							};
							rvFeeScale.setAdapter(feeScaleAdapter);
						} else {
							feeScaleAdapter.notifyDataSetChanged();
						}
						// A short page marks the end: with num 20, a reply of 7 rows shows the
						// no-more text, while 20 rows shows load-more.
						textMore.setText(bean.size() < num ? "无更多数据..." : "加载更多...");

					}
					// Runs for every -48 reply, success or not, so both the pull spinner and the
					// footer spinner stop.
					textMore.setVisibility(View.VISIBLE);
					loadProgressBar.setVisibility(View.GONE);
					refreshLayout.setRefreshing(false);
					refreshLayout.setLoading(false);
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onRefresh() {
		flag = true;
		startNum = 0; // 起始数
		startPage = 0;
		// Resets the footer text that a short final page may have changed.
		textMore.setText("加载更多...");
		feeScaleXutils();
	}

	@Override
	public void onLoad() {
		textMore.setVisibility(View.GONE);
		loadProgressBar.setVisibility(View.VISIBLE);
		// Each load advances one page: the first gives startPage 1 and startNum 20.
		startPage += 1;
		startPage = startPage;
		startNum = startPage * num;
		feeScaleXutils();
	}
}
