/*
 * Lists the rows returned by the "dsservice_list" service action, ten per page, with
 * pull-to-refresh and load-more through RefreshLayout. Each row opens ManagerInfoActivity.
 * onResume, onRefresh and onLoad set the paging fields and call ExpressXutils, whose reply comes
 * back to handler as message -44; successful replies are parsed with Gson into ExpressBean and
 * appended to return_data. The flag field is shared by the lifecycle methods, the handler and the
 * row click, and it makes the next -44 reply empty the list before anything else.
 */
package com.solsano.cpprhgj.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.demievil.library.RefreshLayout;
import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.activity.ManagerInfoActivity;
import com.solsano.cpprhgj.bean.ExpressBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ManagerFragment1 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private ListView rvExpress;
    private RefreshLayout rlRefresh;
    private TextView tvNodatas;
    private Context context;
    private TextView textMore;
    private ProgressBar loadProgressBar;
    private SharePreferenceUtil SpUtil;
    /**
     * The same instance is read by the adapter, the row binder and the detail Intent, so it is
     * only cleared and appended in place and never reassigned.
     */
    private List<ExpressBean.ReturnDataBean> return_data=new ArrayList<>();
    private CommonAdapter<ExpressBean.ReturnDataBean> adapter;
    /**
     * startNum is the row offset sent as start_num, num is the page size and startPage counts
     * pages fetched since the last reset; onLoad keeps startNum equal to startPage times num.
     */
    private int startNum=0;
    private int num=10;
    private int startPage=0;
    /**
     * When true, the next -44 reply empties return_data first, whether it succeeds or not;
     * onResume, onRefresh and row taps set it.
     */
    private boolean flag=false;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what==-44){
                final String str = msg.obj.toString();
                boolean hasMore = false;
                // The clear happens before the success check, so a refresh whose reply fails
                // leaves the list empty, and the size check below then shows the no-data view.
                if (flag){
                    return_data.clear();
                    flag=false;
                }
                // A reply counts as a success only when Futil.judge returns "1", and only then is
                // the body parsed.
                if (Futil.judge(str,context).equals("1")){
                    // On success, any stored value under the "managerservice" preference key is
                    // removed.
                    if (!SpUtil.getString("managerservice","").isEmpty()){
                        SpUtil.deleteString("managerservice");
                    }
                    rlRefresh.setVisibility(View.VISIBLE);
                    tvNodatas.setVisibility(View.GONE);
                    Gson gson = new Gson();
                    ExpressBean expressBean = gson.fromJson(str, ExpressBean.class);
                    List<ExpressBean.ReturnDataBean> return_datas = expressBean.getReturn_data();
                    for (int i=0;i<return_datas.size();i++){
                      return_data.add(return_datas.get(i));
                    }
                    // A full page means more rows may exist: 10 rows sets the footer to load-more,
                    // while 7 rows sets it to no-more.
                    hasMore = return_datas.size() >= num;
                    // The first reply sets an adapter over return_data; later replies refresh it.
                    if (adapter != null && rvExpress.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                    // Each row shows the ordered time, the express type, the fee and the status.
                    // It reads return_data by position rather than using the item argument, and it
                    // hides the count view.
                    adapter = new CommonAdapter<ExpressBean.ReturnDataBean>(context, R.layout.item_express,return_data) {

                        @Override
                        protected void convert(ViewHolder holder, ExpressBean.ReturnDataBean f, final int position) {
                            holder.setText(R.id.tv_order_time,"下单时间:"+return_data.get(position).getOrdered_time());
                            holder.setVisible(R.id.tv_express_count,false);
                            holder.setText(R.id.tv_express_name,return_data.get(position).getExpress_type());
                            holder.setText(R.id.tv_express_price,return_data.get(position).getExpress_fee());
                            holder.setText(R.id.tv_express_state,return_data.get(position).getStatus());
                            holder.setOnClickListener(R.id.ll_express_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sends the whole list, the tapped position and an "express"
                                    // extra; the cast holds because return_data is created as an
                                    // ArrayList.
                                    startActivity(new Intent(context,ManagerInfoActivity.class).putParcelableArrayListExtra("expressinfo", (ArrayList<? extends Parcelable>) return_data).putExtra("position",position).putExtra("express","express"));
                                    flag=true;
                                }
                            });
                        }
                    };
                    rvExpress.setAdapter(adapter);
                    }
                }else {
                    // The no-data view appears only when the list is empty, either because nothing
                    // has loaded yet or because a failed refresh has just cleared it.
                    if (return_data.size()==0){
                        rlRefresh.setVisibility(View.GONE);
                        tvNodatas.setVisibility(View.VISIBLE);
                    }
                }
                // Any -44 response ends both refresh and load and sets the footer text: load-more
                // after a full page, no-more otherwise.
                textMore.setVisibility(View.VISIBLE);
                loadProgressBar.setVisibility(View.GONE);
                textMore.setText(hasMore ? "加载更多..." : "无更多数据...");
                rlRefresh.setRefreshing(false);
                rlRefresh.setLoading(false);
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        SpUtil = new SharePreferenceUtil(getActivity());
        View view = View.inflate(context, R.layout.fragment_manager1, null);
        View footerview = View.inflate(context, R.layout.course_listview_footer, null);
        textMore = (TextView) footerview.findViewById(R.id.text_more);
        loadProgressBar = (ProgressBar) footerview
                .findViewById(R.id.load_progress_bar);
        rlRefresh = (RefreshLayout) view.findViewById(R.id.rl_refresh);
        rvExpress= (ListView) view.findViewById(R.id.rv_express);
        tvNodatas= (TextView) view.findViewById(R.id.tv_nodatas);
        // The footer is added as non-selectable and holds the load-more text and the spinner,
        // which onLoad and the handler switch between.
        rvExpress.addFooterView(footerview, null, false);
        rlRefresh.setChildView(rvExpress);
        rlRefresh.setOnLoadListener(this);
        rlRefresh.setOnRefreshListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("this is fragment resume","this is fragment resume");
        // Every resume, including the return from a detail page, reloads from the first page.
        flag = true;
        startNum = 0;
        startPage = 0;
        ExpressXutils();
    }

    /**
     * Encrypt.setMap seeds the request with three fixed strings. The user id, the session key
     * (from "session_rndid") and the community id are then read from preferences, followed by the
     * offset and the page size; no service type is sent. The reply goes to handler under code -44.
     */
    private void ExpressXutils() {
        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map, "mlgj_api", "service", "dsservice_list");
        map.put("user_id", SpUtil.getString("user_id", ""));
        map.put("session_key", SpUtil.getString("session_rndid", ""));
        map.put("community_id", SpUtil.getString("community_id", ""));
        map.put("start_num",startNum + "");
        map.put("per_pager_nums",num + "");
        Futil.xutils(Command.TextUrl, map, handler, -44);
    }

    @Override
    public void onRefresh() {
        flag=true;
        startNum=0;
        startPage=0;
        // Resets the footer text before the request; the handler sets the final text when the
        // reply arrives.
        textMore.setText("加载更多...");
        ExpressXutils();
    }

    @Override
    public void onLoad() {
        textMore.setVisibility(View.GONE);
        loadProgressBar.setVisibility(View.VISIBLE);
        // For example, after a resume the first onLoad makes startPage 1 and startNum 10, and the
        // second makes them 2 and 20; the footer shows the spinner until the reply arrives.
        startPage=startPage+1;
        startPage=startPage;
        startNum=startPage*num;
        ExpressXutils();
    }
}
