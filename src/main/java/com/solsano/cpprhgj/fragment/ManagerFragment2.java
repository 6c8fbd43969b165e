/*
 * Shows the signed-in user's service orders of type "H" as a paged list with pull-to-refresh and
 * pull-up loading. onResume and onRefresh reset paging to the first page and set flag, onLoad
 * moves ahead by one page of num rows, and each of them then calls DeliverWaterXutils. That method
 * posts a request whose reply reaches handler with what set to -46. The handler parses the reply,
 * clears return_data first when flag is set, appends the new rows, and then binds or refreshes the
 * adapter. The callbacks and the handler share the row list, the paging counters and flag.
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
import com.solsano.cpprhgj.activity.ManagerInfoActivity2;
import com.solsano.cpprhgj.bean.DeliverWaterBean;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.zhy.adapter.abslistview.CommonAdapter;
import com.zhy.adapter.abslistview.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Serves as both listeners of rlRefresh, so a swipe down runs onRefresh and a pull up runs onLoad.
 */
public class ManagerFragment2 extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {


    private RefreshLayout rlRefresh;
    private ListView rvExpress;
    private Context context;
    private SharePreferenceUtil SpUtil;
    /**
     * Holds every row loaded so far across pages. The adapter and the detail-page intent both read
     * this same list, so it is cleared in place rather than replaced.
     */
    private List<DeliverWaterBean.ReturnDataBean> return_data = new ArrayList<>();
    private CommonAdapter<DeliverWaterBean.ReturnDataBean> adapter;
    /**
     * Offset sent as start_num, computed as startPage times num; for example, page 2 gives 20.
     */
    private int startNum = 0;
    /**
     * Page size sent as per_pager_nums, and also the threshold for deciding that another page may
     * exist.
     */
    private int num = 10;
    private int startPage = 0;
    private TextView textMore;
    private ProgressBar loadProgressBar;
    private TextView tvNodatas;
    /**
     * When true, the next successful reply replaces return_data instead of appending to it. It
     * stays true after a failed reply, so a later success still starts from an empty list.
     */
    private boolean flag = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        SpUtil=new SharePreferenceUtil(getActivity());
        View inflate = View.inflate(context, R.layout.fragment_manager1, null);
        View footer = View.inflate(context, R.layout.course_listview_footer, null);
        textMore = (TextView) footer.findViewById(R.id.text_more);
        loadProgressBar = (ProgressBar) footer.findViewById(R.id.load_progress_bar);
        rlRefresh = (RefreshLayout) inflate.findViewById(R.id.rl_refresh);
        tvNodatas = (TextView) inflate.findViewById(R.id.tv_nodatas);
        rvExpress = (ListView) inflate.findViewById(R.id.rv_express);
        // The footer holds the load-more text and the progress bar. Passing false keeps it from
        // being clicked as a row. It is added before any adapter is set, which older ListView
        // versions require.
        rvExpress.addFooterView(footer, null, false);
        rlRefresh.setChildView(rvExpress);
        /*listview的上拉加载*/
        rlRefresh.setOnLoadListener(this);
        /*设置SwipeRefreshLayout的刷新监听器*/
        rlRefresh.setOnRefreshListener(this);
        return inflate;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Every resume, including the return from a detail page, reloads from the first page.
        flag = true;
        startNum = 0;
        startPage = 0;
        DeliverWaterXutils();
    }

    /**
     * Builds the request from the stored user_id, session_rndid (sent as session_key) and
     * community_id, plus the current offset and page size. It posts the request to
     * Command.TextUrl, and the reply comes back to handler with what set to -46.
     */
    private void DeliverWaterXutils() {
        HashMap map = new HashMap<>();
        Encrypt.setMap(map, "mlgj_api", "service", "service_order_list");
        map.put("user_id", SpUtil.getString("user_id",""));
        map.put("session_key", SpUtil.getString("session_rndid",""));
        map.put("community_id", SpUtil.getString("community_id",""));
        map.put("service_type", "H");
        map.put("start_num", startNum + "");
        map.put("per_pager_nums", num + "");
        Futil.xutils(Command.TextUrl, map, handler, -46);
    }
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj is converted to a string before what is checked, so every message reaching
            // this handler must carry a non-null obj.
            String json = msg.obj.toString();
            Log.d("this is jijian",json.toString());
            if (msg.what == -46) {
                boolean hasMore = false;
                // Only a reply that Futil.judge reports as "1" is parsed. Any other reply leaves
                // the current rows untouched.
                if (Futil.judge(json, context).equals("1")) {
                    if(!SpUtil.getString("managerservices","").isEmpty()){
                        SpUtil.deleteString("managerservices");
                    }
                    if(flag){
                        return_data.clear();
                        flag=false;
                    }
                    rlRefresh.setVisibility(View.VISIBLE);
                    tvNodatas.setVisibility(View.GONE);
                    Gson gson=new Gson();
                    //解析json字符传
                    DeliverWaterBean controlListBean = gson.fromJson(json, DeliverWaterBean.class);
                    List<DeliverWaterBean.ReturnDataBean> return_data1 = controlListBean.getReturn_data();
                    for (int i=0;i<return_data1.size();i++){
                        return_data.add(return_data1.get(i));
                    }
                    // A full page means more may follow. With num at 10, a reply of 10 rows keeps
                    // load-more and a reply of 7 rows shows no-more. A last page of exactly 10
                    // leads to one more load that returns 0 rows.
                    hasMore = return_data1.size() >= num;
                    // The first reply sets an adapter over return_data; later replies refresh it.
                    if (adapter != null && rvExpress.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                    adapter = new CommonAdapter<DeliverWaterBean.ReturnDataBean>(context,R.layout.item_express,return_data) {
                        @Override
                        public void onViewHolderCreated(ViewHolder holder, View itemView) {
                            super.onViewHolderCreated(holder, itemView);
                        }

                        @Override
                        protected void convert(ViewHolder holder, DeliverWaterBean.ReturnDataBean o, final int position) {
                            // Reads return_data by position, which gives the same item as o
                            // because the adapter wraps that list.
                            holder.setText(R.id.tv_order_time,"下单时间:"+return_data.get(position).getOrder_times());
                            holder.setVisible(R.id.tv_express_count,false);
                            holder.setText(R.id.tv_express_name,return_data.get(position).getService_type());
                            holder.setText(R.id.tv_express_price,return_data.get(position).getService_id());
                            holder.setText(R.id.tv_express_state,return_data.get(position).getStatus());
                            holder.setOnClickListener(R.id.ll_express_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The cast holds because return_data is created as an
                                    // ArrayList. The whole list is sent along with the index of
                                    // the tapped row.
                                    startActivity(new Intent(context, ManagerInfoActivity2.class)
                                            .putParcelableArrayListExtra("expressinfo", (ArrayList<? extends Parcelable>) return_data)
                                            .putExtra("position",position));
                                    // Marks the list for replacement on the next reply. onResume
                                    // also sets flag when this page comes back into view.
                                    flag=true;
                                }
                            });
                        }
                    };
                    rvExpress.setAdapter(adapter);
                    }
                }else{
                    // A failed reply hides the list only when nothing has been loaded, so a failed
                    // later page keeps the rows already shown.
                    if (return_data.size() == 0) {//判断是否有数据
                        rlRefresh.setVisibility(View.GONE);
                        tvNodatas.setVisibility(View.VISIBLE);
                    }
                }
                // This runs after every -46 reply, success or not. The footer shows load-more after
                // a full page and no-more otherwise.
                textMore.setVisibility(View.VISIBLE);//更多可见
                loadProgressBar.setVisibility(View.GONE); //进度条不可见
                textMore.setText(hasMore ? "加载更多..." : "无更多数据...");
                rlRefresh.setRefreshing(false);
                rlRefresh.setLoading(false);//显示更多也就是上拉设置为不可见
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onRefresh() {
        flag=true;
        startNum=0;
        startPage=0;
        // Restores the load-more text that an earlier short page may have switched to no-more.
        textMore.setText("加载更多...");
        DeliverWaterXutils();
    }

    @Override
    public void onLoad() {
        textMore.setVisibility(View.GONE);//设置显示更多为不可见
        loadProgressBar.setVisibility(View.VISIBLE);//设置进度图标可见
        // Clearing flag makes the reply append the new page below the rows already shown.
        flag=false;
        // Moves ahead by one page: from startPage 0 the offset becomes 10 and startPage becomes 1,
        // and the next load gives 20 and 2.
        startNum=(startPage+1)*num;
        startPage=startPage+1;
        DeliverWaterXutils();
    }
}
