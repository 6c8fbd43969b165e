/*
 * Shows the units in one list and, in an expandable list, the rooms and their users for the chosen
 * unit, starting with the first unit. room_list holds the rooms currently shown, so the
 * child-click handler indexes the same data the expandable list displays.
 */
package com.solsano.cpprhgj.tabdetail;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.ExpandableListAdapter;
import com.solsano.cpprhgj.adapter.InfoUnitNumAdapter;
import com.solsano.cpprhgj.entity.InfoBean;

import java.util.List;

public class InfoPager extends BaseNews {

    private ListView lvUnitNum;
    private ExpandableListView elUnitNumm;
    private TextView tvNodatas;

    private ExpandableListAdapter expandableAdpaters;
    private List<InfoBean.ReturnDataBean.UnitBean.RoomListBean> room_list;

    public InfoPager(Activity activity, List<InfoBean.ReturnDataBean.UnitBean> units) {
        super(activity, units);
    }

    @Override

    public View initViews() {
        View view = View.inflate(mActivity, R.layout.info_detail_pager, null);
        lvUnitNum = (ListView) view.findViewById(R.id.lv_info_detail_pager);
        tvNodatas = (TextView) view.findViewById(R.id.tv_nodatas);
        elUnitNumm = (ExpandableListView) view.findViewById(R.id.el_info_detail_pager);
        return view;
    }

    @Override

    public void initData() {
        // With no units only the no-data text is made visible; neither list gets an adapter.
        if (unit.size() == 0) {
            tvNodatas.setVisibility(View.VISIBLE);

        } else {
            InfoUnitNumAdapter adapter = new InfoUnitNumAdapter(mActivity, unit);
            lvUnitNum.setAdapter(adapter);
            adapter.notifyDataSetChanged();

            // room_list must be set here as well, since a child click can come before any unit is
            // tapped.
            room_list = unit.get(0).getRoom_list();
            ExpandableListAdapter roomListAdapter = new ExpandableListAdapter(mActivity, unit.get(0).getRoom_list());
            elUnitNumm.setAdapter(roomListAdapter);
            roomListAdapter.notifyDataSetChanged();
            lvUnitNum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping unit 2, for example, swaps in a new adapter for unit 2's rooms and
                    // updates room_list to match.
                    room_list = unit.get(position).getRoom_list();
                    expandableAdpaters = new ExpandableListAdapter(mActivity, room_list);
                    elUnitNumm.setAdapter(expandableAdpaters);
                    expandableAdpaters.notifyDataSetChanged();
                }
            });

            elUnitNumm.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int
                        groupPosition, int childPosition, long id) {

                    // The display name is the true name unless that is the empty string, in which
                    // case the nick name is used.
                    String username = "";
                    if (!room_list.get(groupPosition).getUser_list().get(childPosition).getTrue_name().equals(""))
                        username = room_list.get(groupPosition).getUser_list().get(childPosition).getTrue_name();
                    else
                        username = room_list.get(groupPosition).getUser_list().get(childPosition).getNick_name();


                    String username1 = room_list.get(groupPosition).getUser_list().get(childPosition).getChat_account();

                    // Returning true marks the child click as handled.
                    return true;
                }
            });
        }
    }

}
