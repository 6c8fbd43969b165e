/*
 * Shows a two-pane contacts directory: departments on the left in a RecyclerView, and the selected
 * department's contacts on the right in an ExpandableListView. Each onResume requests the list
 * again when a network is available, so the data refreshes after returning from
 * PhoneNumberDetailActivity. The handler parses the reply with Gson into return_data, fills the
 * left list and shows the first department. A tap on the left list rebuilds the right adapter for
 * that department, and every right-hand group is kept expanded.
 */
package com.solsano.cpprhgj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.SharePreferenceUtil;
import com.solsano.cpprhgj.adapter.AddressListAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.TongxunluBean;
import com.solsano.cpprhgj.views.DividerItemDecoration;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressListActivity extends AppCompatActivity implements View.OnClickListener {
    private Context context;
    private ImageView back;
    private RecyclerView rvLeftName;
    private ExpandableListView lvAddressList;

    /**
     * Holds the department entries from the last successful reply. Each response replaces the
     * whole list, and both adapters read it by position.
     */
    private List<TongxunluBean.ReturnDataBean> return_data = new ArrayList<>();
    private SharePreferenceUtil SpUtils;
    private AddressListAdapter adapter;
    /**
     * The no-argument Handler is built during field initialisation, so it binds to the looper of
     * the thread creating the activity and updates the views there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -14:
                    JSONObject object = (JSONObject) msg.obj;
                    String str = msg.obj.toString();
                    try {
                        // state is read as an int here. On 1 the whole reply string is
                        // deserialized with Gson, so return_data mirrors the JSON field of the
                        // same name.
                        if (object.getInt("state") == 1) {
                            TongxunluBean bean = new Gson().fromJson(str, TongxunluBean.class);
                            return_data = bean.getReturn_data();
                            //设置左边部门名称的适配器
                            CommonAdapter adapter = new CommonAdapter<TongxunluBean.ReturnDataBean>(context, R.layout.info_unitnum_item, return_data) {
                                @Override
                                protected void convert(ViewHolder holder, TongxunluBean.ReturnDataBean item, int position) {
                                    holder.setText(R.id.tv_unit, return_data.get(position).getSort_name());
                                }
                            };
                            rvLeftName.setAdapter(adapter);
                            //设置右边联系人列表的适配器
                            if (!return_data.isEmpty()) {
                                AddressListActivity.this.adapter = new AddressListAdapter(context, return_data.get(0).getContacts_list(), lvAddressList);
                                lvAddressList.setAdapter(AddressListActivity.this.adapter);
                                // Each entry of contacts_list is one group. A first department
                                // with 3 entries expands groups 0, 1 and 2, so every contact is
                                // visible at once.
                                for (int i = 0; i < return_data.get(0).getContacts_list().size(); i++) {
                                    lvAddressList.expandGroup(i);
                                }

                                AddressListActivity.this.adapter.notifyDataSetChanged();
                            }
                            adapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
                                @Override
                                public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    //设置右边联系人列表的适配器
                                    AddressListActivity.this.adapter = new AddressListAdapter(context, return_data.get(position).getContacts_list(), lvAddressList);
                                    lvAddressList.setAdapter(AddressListActivity.this.adapter);
                                    for (int i = 0; i < return_data.get(position).getContacts_list().size(); i++) {
                                        lvAddressList.expandGroup(i);
                                    }
                                    AddressListActivity.this.adapter.notifyDataSetChanged();
                                }

                                @Override
                                public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                                    return false;
                                }
                            });
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private TextView tvNodatas;
    private ImageView ivAddPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_list);
        context = this;
        SpUtils = new SharePreferenceUtil(this);
        back = (ImageView) findViewById(R.id.back);
        rvLeftName = (RecyclerView) findViewById(R.id.rv_left_name);
        ivAddPhone = (ImageView) findViewById(R.id.iv_add_phone);
        ivAddPhone.setOnClickListener(this);
        lvAddressList = (ExpandableListView) findViewById(R.id.lv_address_list);
        // Hiding the indicator and consuming group clicks below keeps the groups open as the
        // handler's expandGroup loops leave them.
        lvAddressList.setGroupIndicator(null);
        rvLeftName.setLayoutManager(new LinearLayoutManager(context));
        rvLeftName.addItemDecoration(new DividerItemDecoration(context, 1));
        lvAddressList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int position, long id) {
                // Returning true consumes the click, so tapping a group header never collapses it.
                return true;
            }
        });
        tvNodatas = (TextView) findViewById(R.id.tv_nodatas);
        back.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When offline, the list is hidden behind the no-data text and no request is made.
        if (Futil.isNetworkConnected()) {
            lvAddressList.setVisibility(View.VISIBLE);
            tvNodatas.setVisibility(View.GONE);
            AddressListXutils();
        } else {
            lvAddressList.setVisibility(View.GONE);
            tvNodatas.setVisibility(View.VISIBLE);
        }
    }

    //获取通讯录
    private void AddressListXutils() {
        // Encrypt.setMap adds the module, function and action names. The user, session, property
        // and community values come from preferences, with empty strings as defaults.
        HashMap<String, String> map = new HashMap<>();
        Encrypt.setMap(map, "mlgj_api", "contacts", "contacts");
        map.put("user_id", SpUtils.getString("user_id", ""));
        map.put("session_key", SpUtils.getString("session_rndid", ""));
        map.put("property_id", SpUtils.getString("property_id", ""));
        map.put("community_id", SpUtils.getString("community_id", ""));
        Futil.xutils(Command.TextUrl, map, handler, -14);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            // Opens the detail screen in add mode with empty contacts, phone and wab_id extras.
            case R.id.iv_add_phone://添加联系人
                startActivity(new Intent(context, PhoneNumberDetailActivity.class)
                        .putExtra("add", "add")
                        .putExtra("contacts", "")
                        .putExtra("phone", "")
                        .putExtra("wab_id", ""));
                break;
        }
    }
}
