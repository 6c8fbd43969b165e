/*
 * Walks the user through a three-step location pick, buildings, then that building's units, then
 * its rooms, using one list and one request. Which step is active follows only from whether
 * bulding_id and unit_number are set, both in the click listener and in the reply handler. Each
 * choice is saved through SpUtil and into str, and picking a room returns str as the result and
 * closes the screen. Replies come to handler tagged -20, which refills ones for the current step
 * or, on state 0, undoes the last choice.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.Utils.Encrypt;
import com.solsano.cpprhgj.Utils.ToastUtil;
import com.solsano.cpprhgj.adapter.HandLocationAdapter;
import com.solsano.cpprhgj.constant.Command;
import com.solsano.cpprhgj.constant.Futil;
import com.solsano.cpprhgj.entity.One;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 报事定位
 */
public class ReportLocationActivity extends BaseActivity {
	RelativeLayout header;
	ListView lv;

	// 里面内容的数据
	ArrayList<One> ones = new ArrayList<One>();
	/**
	 * Four result slots: building name, unit number, room name and room id; setupview fills them
	 * with "0" so set by index works.
	 */
	ArrayList<String> str = new ArrayList<String>();

	// 适配器
	HandLocationAdapter adapter;

	String community_id;
	
	String bulding_id,unit_number,room_id;
	int flag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_location_main);
		setupview();
		setheader();
	}

	public void setupview() {
		for (int i = 0; i < 4; i++) {
			str.add("0");
		}
		lv = (ListView) findViewById(R.id.lv);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Neither set means the building list is shown, only a building means units are
				// shown, and both set means rooms are shown.
				if(TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){
					bulding_id = ones.get(position).getId();
					str.set(0, ones.get(position).getName());
					SpUtil.setString("building_id", bulding_id);
					xutils();
				}else if(!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){
					// Unit rows carry no id, so the unit's name is used as its number.
					unit_number = ones.get(position).getName();
					str.set(1, unit_number);
					SpUtil.setString("unit_number", unit_number);
					xutils();
				}else if(!TextUtils.isEmpty(bulding_id) && !TextUtils.isEmpty(unit_number)){
					room_id = ones.get(position).getId();
					str.set(2, ones.get(position).getName());
					str.set(3, room_id);
					SpUtil.setString("room_id", room_id);
					// Building "3", unit "2" and room "101" give "32单元101".
					SpUtil.setString("room_address", str.get(0)+str.get(1)+"单元"+str.get(2));
					Intent intent = new Intent();
					intent.putStringArrayListExtra("result", str);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		adapter = new HandLocationAdapter(context, ones);
		lv.setAdapter(adapter);
		community_id = getIntent().getStringExtra("community_id");
		// Both bulding_id and unit_number are still unset here, so this first request fetches the
		// building list.
		xutils();
	}

	public void setheader() {
		header = (RelativeLayout) findViewById(R.id.city_main_header);
		setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
		setMiddleTextview(header, "报事定位");
	}

	public void xutils() {
		if (Futil.isNetworkConnected()) {
			show();
			HashMap<String, String> hashMap = new HashMap<String, String>();
			hashMap.put("community_id", community_id);
			hashMap.put("unit_number",unit_number);
			hashMap.put("bulding_id",bulding_id);
			Encrypt.AddMap(hashMap, "mlgj_api", "repair", "man_location",
					SpUtil.getString("user_id", ""), SpUtil.getString("session_rndid", null));
			// -20 is the message tag handleMessage checks to pick out this reply.
			Futil.xutils(Command.TextUrl, hashMap, handler, -20);
		} else {
			ToastUtil.show("无网络");
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -20) {
				JSONObject json = (JSONObject) msg.obj;
				dismiss();
				try {
					int state = json.getInt("state");
					// States 1 and 3 are both treated as success with an array in return_data; any
					// state other than 0, 1 or 3 only closes the dialog.
					if (state == 1||state==3) {
						JSONArray array = json.getJSONArray("return_data");
						// The rows are rebuilt for the step the request was made at; after a
						// building click, each item is read for "unit_number".
						ones.clear();
						if (TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								One one = new One();
								one.setId(obj.getString("building_id"));
								one.setName(obj.getString("building_no"));
								ones.add(one);
							}
						} else if (!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								One one = new One();
								one.setName(obj.getString("unit_number"));
								ones.add(one);
							}
						}else if (!TextUtils.isEmpty(bulding_id) && !TextUtils.isEmpty(unit_number)) {
							for (int i = 0; i < array.length(); i++) {
								JSONObject obj = array.getJSONObject(i);
								One one = new One();
								one.setId(obj.getString("room_id"));
								one.setName(obj.getString("room_number"));
								ones.add(one);
							}
						}
						adapter.notifyDataSetChanged();
					} else if(state == 0) {
						// Undoes the choice that led to the empty or failed step so the previous
						// list stays usable; a failed unit lookup clears bulding_id, and a failed
						// room lookup clears unit_number.
						if(!TextUtils.isEmpty(bulding_id) && TextUtils.isEmpty(unit_number)){
							bulding_id = null;
						}else if(!TextUtils.isEmpty(bulding_id) && !TextUtils.isEmpty(unit_number)){
							unit_number= null;
						}
						ToastUtil.show(json.getString("return_data"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.handleMessage(msg);
		};
	};
}
