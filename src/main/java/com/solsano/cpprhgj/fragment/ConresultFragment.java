/*
 * Shows a list of feedback records that grows through pull-to-refresh and load-more. The list is
 * filtered by the reply status chosen through current and by a complaint or consult choice read
 * from preferences. feedbackXutils builds the request from stored user and session values plus
 * paging state, and hands it to Futil.xutils with reply code -34. The handler parses that reply
 * with Gson, appends it to feedback_list and rebinds the list. onRefresh restarts paging and sets
 * flag, so the next good reply clears old rows first; onLoad advances startNum by one page.
 */
package com.solsano.cpprhgj.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.demievil.library.RefreshLayout;
import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.ComplainInfoActivity;
import com.solsano.cpprhgj.adapter.ComplainAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.FeedbackBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ConresultFragment extends Fragment implements
		SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
	/**
	 * Sent as start_num. onLoad derives it from startPage and num, and onRefresh resets it to 0.
	 */
	private int startNum = 0;// 拉取数据的起始条数
	/**
	 * Page size, sent as per_pager_nums.
	 */
	private int num = 10;
	private ComplainAdapter adapter;
	private ListView lvSimpleList;
	private RefreshLayout srlRefresh;
	private TextView tvNodatas;
	/**
	 * Reply-status tab: 0, 1 and 2 map to is_reply values A, N and Y in feedbackXutils.
	 */
	private int current;
	private TextView textMore;
	private ProgressBar loadProgressBar;
	private int startPage = 0;
	/**
	 * Set by onRefresh. The next successful reply clears feedback_list before appending, then
	 * resets this flag.
	 */
	private boolean flag = false;
	/**
	 * Accumulates every loaded page, and item-click positions index straight into it.
	 */
	private List<FeedbackBean.ReturnDataBean.FeedbackListBean> feedback_list = new ArrayList<>();
	public SharePreferenceUtil SpUtil;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SpUtil = new SharePreferenceUtil(getActivity());
		// A fragment the system rebuilt comes back through the no-arg constructor, with its tab
		// in the arguments.
		current = getArguments().getInt("current");
	}

	public ConresultFragment() {
	}

	public ConresultFragment(int current) {
		this.current = current;
		Bundle args = new Bundle();
		args.putInt("current", current);
		setArguments(args);
	}

	/**
	 * Handles what -34, the code passed to Futil.xutils, and what 110, which onResume posts with a
	 * delay.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -34) {
				String result = msg.obj.toString();
				String judge = Futil.judge(result, getActivity());
				// Only a judge value of "1" counts as success. flag is cleared only on this path,
				// so after a failed refresh the next good reply still wipes the old rows.
				if (judge.equals("1")) {
					Gson gson = new Gson();
					if (flag) {
						feedback_list.clear();
						flag = false;
					}
					FeedbackBean bean = gson.fromJson(result, FeedbackBean.class);
					List<FeedbackBean.ReturnDataBean.FeedbackListBean> feedback_list2 = bean.getReturn_data().getFeedback_list();
					for (int i = 0; i < feedback_list2.size(); i++) {
						feedback_list.add(feedback_list2.get(i));
					}

					// A new adapter is built over the whole accumulated list on every successful
					// reply.
					adapter = new ComplainAdapter(getActivity(), feedback_list);
					lvSimpleList.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					lvSimpleList.setVisibility(View.VISIBLE);
					tvNodatas.setVisibility(View.GONE);
					srlRefresh.setVisibility(View.VISIBLE);

				} else {
					// With an error result and nothing loaded, the list and refresh layout are
					// hidden until a later reply succeeds.
					if (feedback_list.size() == 0) {
						lvSimpleList.setVisibility(View.GONE);
						tvNodatas.setVisibility(View.VISIBLE);
						srlRefresh.setVisibility(View.GONE);
					}
				}
				// Runs after success and failure alike, so the footer shows its end text and both
				// refresh and load indicators are switched off after every -34 reply.
				textMore.setVisibility(View.VISIBLE);
				loadProgressBar.setVisibility(View.GONE);
				textMore.setText("无更多数据...");

				srlRefresh.setRefreshing(false);
				srlRefresh.setLoading(false);

				// Reset on each reply. Position i maps directly into feedback_list because there
				// is no header view; the record id is sent under the extra name "feedback_list".
				lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

						getActivity().startActivity(new Intent(getActivity(), ComplainInfoActivity.class).putExtra("flag", false).putExtra("feedback_list", feedback_list.get(i).getFeedback_id()));

					}
				});

			} else if (msg.what == 110) {
				lvSimpleList.setEnabled(true);
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();

		Log.d("this is current", current + "");

		// The list stays disabled until the 110 message arrives one second later. onRefresh then
		// reloads from offset 0, so every resume reloads the first page and, on success, drops any
		// pages loaded earlier.
		lvSimpleList.setEnabled(false);
		handler.sendEmptyMessageDelayed(110, 1000);
		onRefresh();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = View.inflate(getActivity(), R.layout.layout, null);

		lvSimpleList = (ListView) view.findViewById(R.id.lv_simple_list);
		View inflate = View.inflate(getActivity(), R.layout.course_listview_footer, null);
		textMore = (TextView) inflate.findViewById(R.id.text_more);
		loadProgressBar = (ProgressBar) inflate.findViewById(R.id.load_progress_bar);
		tvNodatas = (TextView) view.findViewById(R.id.tv_nodatas);
		srlRefresh = (RefreshLayout) view.findViewById(R.id.srl_refresh);
		// The footer holds textMore and the progress bar that onLoad and the handler toggle; it is
		// added as non-selectable so taps on it never reach the item listener.
		lvSimpleList.addFooterView(inflate, null, false);


		srlRefresh.setChildView(lvSimpleList);
		srlRefresh.setOnLoadListener(this);
		srlRefresh.setOnRefreshListener(this);

		return view;
	}

	private void feedbackXutils() {
		HashMap<String, String> map = new HashMap<>();
		Encrypt.setMap(map, "mlgj_api", "service", "feedback_list");
		map.put("user_id", SpUtil.getString("user_id", ""));
		map.put("session_key", SpUtil.getString("session_rndid", ""));
		map.put("property_id", SpUtil.getString("property_id", ""));
		map.put("community_id", SpUtil.getString("community_id", ""));
		// Any other value of current sends no is_reply at all.
		if (current == 0) {
			map.put("is_reply", "A");
		} else if (current == 1) {
			map.put("is_reply", "N");
		} else if (current == 2) {
			map.put("is_reply", "Y");
		}
		map.put("start_num", "" + startNum);
		map.put("per_pager_nums", "" + num);
		// The preference "complainandconsult" picks feed_type: complain gives 5, consult gives 6,
		// and anything else leaves the field out.
		if (SpUtil.getString("complainandconsult", "").equals("complain")) {
			map.put("feed_type", "5");
		} else if (SpUtil.getString("complainandconsult", "").equals("consult")) {
			map.put("feed_type", "6");
		}
		map.toString();
		Futil.xutils(Command.TextUrl, map, handler, -34);
	}

	@Override
	public void onRefresh() {
		// Offsets go back to zero, but rows are cleared only when a reply succeeds, so old data
		// stays on screen while the request runs.
		flag = true;
		startNum = 0;
		startPage = 0;
		textMore.setText("加载更多...");
		feedbackXutils();
	}

	@Override
	public void onLoad() {
		textMore.setVisibility(View.GONE);
		loadProgressBar.setVisibility(View.VISIBLE);
		// Post-increment: from startPage 0 this sends start_num (0+1)*10 = 10 and leaves startPage
		// at 1; the next load sends (1+1)*10 = 20.
		startNum = ((startPage++) + 1) * num;
		feedbackXutils();
	}
}
