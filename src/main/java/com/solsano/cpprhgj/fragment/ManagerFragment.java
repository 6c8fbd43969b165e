/*
 * Lists the user's service orders of type "W" for their community, ten per page, with
 * pull-to-refresh and load-more through RefreshLayout. onResume, onRefresh and onLoad set the
 * paging fields and call DeliverWaterXutils, whose reply comes back to handler as message -46.
 * handler parses successful replies with Gson into DeliverWaterBean and appends them to
 * return_data, which the single adapter reads. The flag field is shared by the lifecycle methods,
 * the handler and the row click, and it decides whether the next successful reply replaces the
 * list or extends it. Tapping a row opens ManagerInfoActivity2 with the whole list and the row's
 * index.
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

public class ManagerFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, RefreshLayout.OnLoadListener {
    private ListView rvExpress;
    private RefreshLayout rlRefresh;
    private TextView tvNodatas;
    private Context context;
    private TextView textMore;
    private ProgressBar loadProgressBar;
    private SharePreferenceUtil SpUtil;
    /**
     * Holds every row loaded since the last clear. The adapter, the row binder and the detail
     * Intent all read this same instance, so it is only cleared and appended in place and never
     * reassigned.
     */
    private List<DeliverWaterBean.ReturnDataBean> return_data=new ArrayList<>();
    /**
     * When true, the next response clears the list before adding if it succeeds. onRefresh sets it,
     * and so does opening a detail page.
     */
    private boolean flag=false;
    /**
     * startNum is the row offset sent as start_num, startPage counts pages fetched since the last
     * reset, and num is the page size; onLoad keeps startNum equal to startPage times num.
     */
    private int startNum=0;
    private int num=10;
    private int startPage=0;
    private CommonAdapter<DeliverWaterBean.ReturnDataBean> adapter;
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // The reply body arrives as msg.obj and is logged. Only code -46, the code
            // DeliverWaterXutils passes to Futil.xutils, is acted on.
            String str = msg.obj.toString();
            Log.d("this is jijian",str.toString());
            if (msg.what == -46) {
                boolean hasMore = false;
                // A reply counts as a success only when Futil.judge returns "1", and only then is
                // the body parsed.
                if (Futil.judge(str, context).equals("1")) {
                    // On success, any stored value under the "managerservices" preference key is
                    // removed.
                    if (!SpUtil.getString("managerservices","").isEmpty()){
                        SpUtil.deleteString("managerservices");
                    }
                    // The pending clear waits until a reply has succeeded, so a refresh that fails
                    // leaves the rows already shown in place.
                    if (flag){
                        return_data.clear();
                        flag=false;
                    }
                    Gson gson = new Gson();
                    DeliverWaterBean deliverWaterBean = gson.fromJson(str, DeliverWaterBean.class);
                    List<DeliverWaterBean.ReturnDataBean> return_datas = deliverWaterBean.getReturn_data();
                    for (int i=0;i<return_datas.size();i++){
                        return_data.add(return_datas.get(i));
                    }
                    // A full page means more rows may exist: a reply with 10 rows sets the footer
                    // to load-more, while one with 7 rows sets it to no-more.
                    hasMore = return_datas.size() >= num;
                    rlRefresh.setVisibility(View.VISIBLE);
                    tvNodatas.setVisibility(View.GONE);

                    // One adapter over the same list is installed per list view; later successful
                    // responses only notify it.
                    if (adapter != null && rvExpress.getAdapter() != null) {
                        adapter.notifyDataSetChanged();
                    } else {
                    // Each row shows the order time, the service type, the service id in the price
                    // slot and the status. It reads return_data by position rather than using the
                    // item argument, and it hides the count view.
                    adapter = new CommonAdapter<DeliverWaterBean.ReturnDataBean>(context, R.layout.item_express,return_data) {
                        @Override
                        public void onViewHolderCreated(ViewHolder holder, View itemView) {
                            super.onViewHolderCreated(holder, itemView);
                        }

                        @Override
                        protected void convert(ViewHolder holder, DeliverWaterBean.ReturnDataBean f, final int position) {
                            holder.setText(R.id.tv_order_time,"下单时间:"+return_data.get(position).getOrder_times());
                            holder.setVisible(R.id.tv_express_count,false);
                            holder.setText(R.id.tv_express_name,return_data.get(position).getService_type());
                            holder.setText(R.id.tv_express_price,return_data.get(position).getService_id());
                            holder.setText(R.id.tv_express_state,return_data.get(position).getStatus());
                            holder.setOnClickListener(R.id.ll_express_layout, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Sends the whole list as a parcelable array extra together
                                    // with the tapped position; the cast holds because return_data
                                    // is created as an ArrayList.
                                    startActivity(new Intent(context, ManagerInfoActivity2.class).putParcelableArrayListExtra("expressinfo", (ArrayList<? extends Parcelable>) return_data).putExtra("position", position));
                                    flag=true;
                                }
                            });
                        }
                    };
                    rvExpress.setAdapter(adapter);
                    }
                }else {
                    // A failed reply cancels a pending clear, so the next successful reply appends
                    // to the old rows instead of replacing them.
                    flag=false;
                    // The no-data view replaces the list only when nothing has been loaded at all;
                    // after an earlier success, a failure keeps the old rows on screen.
                    if (return_data.size()==0){
                        rlRefresh.setVisibility(View.GONE);
                        tvNodatas.setVisibility(View.VISIBLE);
                    }
                }
                // Every -46 response, success or failure, stops both spinners and sets the
                // footer text: load-more after a full page, no-more otherwise.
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

        // The footer is added as non-selectable and holds the load-more text and the progress bar,
        // which onLoad and the handler switch between.
        rvExpress.addFooterView(footerview, null, false);
        // Registers the list with RefreshLayout, which then calls onLoad and onRefresh on this
        // fragment.
        rlRefresh.setChildView(rvExpress);
        rlRefresh.setOnLoadListener(this);
        rlRefresh.setOnRefreshListener(this);
        return view;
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
     * Encrypt.setMap seeds the request with three fixed strings. The user id, the session key
     * (stored under "session_rndid") and the community id are then read from preferences, followed
     * by service type "W", the offset and the page size. The reply goes to handler under code -46,
     * the code it checks.
     */
    private void DeliverWaterXutils() {

        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map, "mlgj_api", "service", "service_order_list");
        map.put("user_id", SpUtil.getString("user_id", ""));
        map.put("session_key", SpUtil.getString("session_rndid", ""));
        map.put("community_id", SpUtil.getString("community_id", ""));
        map.put("service_type", "W");
        map.put("start_num", startNum + "");
        map.put("per_pager_nums", num + "");
        Futil.xutils(Command.TextUrl, map, handler, -46);
    }
    @Override
    public void onLoad() {
        textMore.setVisibility(View.GONE);
        loadProgressBar.setVisibility(View.VISIBLE);
        // The footer shows the spinner until the handler restores its text. For example, after a
        // resume the first onLoad makes startPage 1 and startNum 10, and the second makes them 2
        // and 20.
        startPage=startPage+1;
        startPage=startPage;
        startNum=startPage*num;
        DeliverWaterXutils();
    }

    @Override
    public void onRefresh() {
        flag=true;
        startNum=0;
        startPage=0;
        // Resets the footer text before the request; the handler sets the final text when the
        // reply arrives.
        textMore.setText("加载更多...");
        DeliverWaterXutils();
    }
}
