/*
 * Shows a titled screen with a back control and a fixed list of twelve identical device rows,
 * bound through an ArrayAdapter to the string_item row layout. onCreate must find header and lv
 * before setheader and initlist, since both read those fields.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

import java.util.ArrayList;
import java.util.List;

public class ElementActivity extends BaseActivity {

	RelativeLayout header;
	ListView lv;
	ArrayAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.element_main);
		header = (RelativeLayout) findViewById(R.id.element_main_header);
		lv = (ListView) findViewById(R.id.element_main_lv);
		setheader();
		initlist();
	}
	public void setheader() {
		setMiddleTextview(header, "单元");
		setLeftImageView(header, R.drawable.left, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}

	public void initlist(){
		List<String> list = new ArrayList<String>();
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		list.add("设备1001");
		// The adapter takes list as its data, so every row comes from the twelve entries added
		// above.
		adapter = new ArrayAdapter<String>(this, R.layout.string_item, R.id.string_item_tv1, list);
		lv.setAdapter(adapter);
	}
}
