/*
 * Shows the stored user's complaints or community consultations in a list. initData empties the
 * list and posts a request built from stored preferences, and the handler fills the list from the
 * JSON reply or shows the no-data text. Tapping a row opens the detail screen with that entry. The
 * list field is shared by the handler and the click listener, so a tap reads whatever the last
 * reply stored.
 */
package com.solsano.cpprhgj.tabdetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.activity.ComplainInfoActivity;
import com.solsano.cpprhgj.adapter.ComplainAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.FeedbackBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ComplianPager extends BaseHomeNews {
    private List<FeedbackBean.ReturnDataBean.FeedbackListBean> feedback_list = new ArrayList<>();

    private TextView tvNodatas;
    private ListView lvSimpleList;
    private ComplainAdapter adapter;
    private ExpandableListView elUnitNumm;
    /**
     * Created during construction with no looper argument, so it runs on the thread that builds
     * the pager; replies carry code -34, the same code passed with the request.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == -34) {// 投诉
                String qq1 = msg.obj.toString();
                // Only a reply that Futil.judge rates "1" is parsed; the list is replaced and a
                // new adapter set, so stale rows never mix with new ones.
                if (Futil.judge(qq1, mActivity).equals("1")) {
                    FeedbackBean feedbackBean = new Gson().fromJson(qq1, FeedbackBean.class);
                    feedback_list = feedbackBean.getReturn_data().getFeedback_list();
                    adapter = new ComplainAdapter(mActivity, feedback_list);
                    lvSimpleList.setAdapter(adapter);
                    adapter.notifyDataSetChanged();
                    lvSimpleList.setVisibility(View.VISIBLE);
                    tvNodatas.setVisibility(View.GONE);
                } else {
                    // On any other reply, rows already shown stay; the no-data text appears only
                    // when nothing was loaded.
                    if (feedback_list.size() == 0) {
                        lvSimpleList.setVisibility(View.GONE);
                        tvNodatas.setVisibility(View.VISIBLE);
                    }

                }
            }

            super.handleMessage(msg);

        }
    };

    public ComplianPager(Activity activity, List<FeedbackBean.ReturnDataBean.FeedbackListBean> units) {
        super(activity, units);
    }

    @Override

    public View initViews() {
        View view = View.inflate(mActivity, R.layout.layout, null);
        lvSimpleList = (ListView) view.findViewById(R.id.lv_simple_list);
        tvNodatas = (TextView) view.findViewById(R.id.tv_nodatas);
        return view;
    }

    @Override

    public void initData() {
        // Emptying the list and refreshing the adapter first clears old rows while the new request
        // is in flight.
        if (feedback_list.size() > 0) {
            feedback_list.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        feedbackXutils();
        lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Reads feedback_list at tap time, so it uses the latest reply; flag false and the
                // entry, passed as a Parcelable, go to the detail screen.
                mActivity.startActivity(new Intent(mActivity, ComplainInfoActivity.class).putExtra("flag", false).putExtra("feedback_list", (Parcelable) feedback_list.get(position)));

            }
        });
    }


    private void feedbackXutils() {

        HashMap<String, String> deviceinfomap = new HashMap<String, String>();
        Encrypt.setMap(deviceinfomap, "mlgj_api", "service", "feedback_list");
        deviceinfomap.put("user_id", SpUtil.getString("user_id", ""));
        deviceinfomap.put("session_key", SpUtil.getString("session_rndid", ""));
        deviceinfomap.put("property_id", SpUtil.getString("property_id", ""));
        deviceinfomap.put("community_id", SpUtil.getString("community_id", ""));

        // The stored tab selects the reply filter: "0" gives A, "1" gives N, "2" gives Y; any
        // other value sends no is_reply at all.
        if (SpUtil.getString("current", "").equals("0")) {
            deviceinfomap.put("is_reply", "A");
        } else if (SpUtil.getString("current", "").equals("1")) {
            deviceinfomap.put("is_reply", "N");//未回复
        } else if (SpUtil.getString("current", "").equals("2")) {
            deviceinfomap.put("is_reply", "Y");//已回复
        }


        // Likewise feed_type is 5 for complaints, 6 for consultations, and left out otherwise.
        if (SpUtil.getString("complainandconsult", "").equals("complain")) {
            deviceinfomap.put("feed_type", "5");//选择的投诉
        } else if (SpUtil.getString("complainandconsult", "").equals("consult")) {
            deviceinfomap.put("feed_type", "6");//选择往是小区咨询
        }

        Futil.xutils(Command.TextUrl, deviceinfomap, handler, -34);
    }

}
