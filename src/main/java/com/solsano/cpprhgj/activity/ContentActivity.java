/*
 * Shows a titled screen with a back control and a fixed list of twelve identical text rows.
 * onCreate sets the layout and finds the header and list views, then setheader fills the header
 * and initlist binds the rows.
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

public class ContentActivity extends BaseActivity {

	RelativeLayout header;
	ListView lv;
	ArrayAdapter<String> adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_main);
		header = (RelativeLayout) findViewById(R.id.content_main_header);
		lv = (ListView) findViewById(R.id.content_main_lv);
		// Both helpers read header and lv, so the lookups above must run first or they would
		// receive null views.
		setheader();
		initlist();
	}
	public void setheader() {
		setMiddleTextview(header, "内容");
		setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}
	public void initlist(){
		List<String> list = new ArrayList<String>();
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		list.add("智能系统:每月安排三日对智能系统进行全面检查");
		// Each string is placed in string_item_tv1 inside a row inflated from string_item.
		adapter = new ArrayAdapter<String>(this, R.layout.string_item, R.id.string_item_tv1, list);
		lv.setAdapter(adapter);
	}
}
