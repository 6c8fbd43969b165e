/*
 * Loads a two-level tree of report categories from the server, in which each group carries its
 * children under "next", and shows it in an expandable list. A child click stores the group and
 * child positions and passes them to the adapter so it can show the selection. The finish button
 * returns both positions plus the whole tree serialized to JSON, and refuses while no child has
 * been picked. The network reply arrives in handler tagged -18 and is appended to Types, the list
 * the adapter was built on.
 */
package com.solsano.cpprhgj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.ExpandbleAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.dao.CommunityDao;
import com.solsano.cpprhgj.entity.RepairsType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报事类型
 */
public class RepairsTypeActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener {
	private ExpandbleAdapter adapter;
	private ExpandableListView expandbleListView;
	private Context context;
	/**
	 * -1 means nothing picked yet; onChildClick sets both together.
	 */
	int Plocation = -1,Clocation =-1;
	List<RepairsType> Types = new ArrayList<RepairsType>();
	Gson gson;
	CommunityDao Cdao;
	String community_id;
	private ImageView back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repairs_type_activity);
		init();
		setListener();
	}
	private void setListener() {
		back.setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
	}
	/**
	 * 初始化
	 */
	private void init() {
		context = this;
		gson = new Gson();
		Cdao = new CommunityDao(context);
		community_id = SpUtil.getString("community_id", "");
		xutils1();
		expandbleListView = (ExpandableListView) findViewById(R.id.expandbleListView);
		back = (ImageView) findViewById(R.id.back);
		
		// ExpandableListView去掉自带的左边小箭头的另一种实现
		expandbleListView.setGroupIndicator(null);
		adapter = new ExpandbleAdapter(context, Types);
		expandbleListView.setAdapter(adapter);
		expandbleListView.setOnChildClickListener(this);

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.finish:
			// A child must have been clicked, since either index still at -1 means no choice.
			if(Plocation==-1||Clocation==-1){
				ToastUtil.show("请重新选择");
		
			}else{
				Intent data = new Intent();
				data.putExtra("Plocation", Plocation);
				data.putExtra("Clocation", Clocation);
				// The caller gets the whole tree and can resolve the pick from it; Plocation 1
				// with Clocation 0 is the first child of the second group.
				data.putExtra("types", gson.toJson(Types));
				this.setResult(RESULT_OK, data);
				finish();
			}
			break;
		}
	}
	public void xutils1(){
		if(Futil.isNetworkConnected()){
			HashMap<String, String> map = new HashMap<String, String>();
			Encrypt.AddMap(map, "mlgj_api", "repair", "repair_sort",
					SpUtil.getString("user_id", null), SpUtil.getString("session_rndid", null));
			map.put("community_id", community_id);
			// -18 is the message tag that handleMessage checks to recognise this reply.
			Futil.xutils(Command.TextUrl, map, handler, -18);
			show();
		}else{
			ToastUtil.show("无网络");
		}
		
	}
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == -18){
				// msg.obj is expected to hold the parsed JSON reply.
				JSONObject JsonObject = (JSONObject)msg.obj;
				dismiss();
				try {
					// getInt throws JSONException when state is missing or not numeric, which the
					// catch below absorbs.
					if((JsonObject.getInt("state")+"").equals("1")){
						JSONArray object = JsonObject.getJSONArray("return_data");
						// Rows go into a temporary list first, so a JSONException part way through
						// leaves Types untouched.
						List<RepairsType> parsed = new ArrayList<RepairsType>();
						for (int i = 0; i < object.length(); i++) {
							JSONObject obj = object.getJSONObject(i);
							
							RepairsType types =  new RepairsType();
							types.setParent_id(obj.getString("parent_id"));
							types.setReptype_id(obj.getString("reptype_id"));
							types.setReptype_name(obj.getString("reptype_name"));
							
							List<RepairsType> list = new ArrayList<RepairsType>();
							JSONArray array = obj.getJSONArray("next");
							for (int j = 0; j < array.length(); j++) {
								// The group's fields have already been read, so obj can be reused
								// for each child entry.
								obj = array.getJSONObject(j);
								RepairsType type = new RepairsType();
								type.setParent_id(obj.getString("parent_id"));
								type.setReptype_id(obj.getString("reptype_id"));
								type.setReptype_name(obj.getString("reptype_name"));
								
								list.add(type);
							}
							types.setTypes(list);
							parsed.add(types);
						}
						
						// New groups are appended to the list the adapter holds, then the adapter
						// is told to redraw.
						Types.addAll(parsed);
						adapter.notifyDataSetChanged();
					}else {
						ToastUtil.show(JsonObject.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		Plocation = groupPosition;
		Clocation = childPosition;
		adapter.setLocation(groupPosition,childPosition);
		// Returning false reports the click as not handled by this listener.
		return false;
	}
}
