/*
 * Shows a task list screen. The header gets a title and a back icon, and the ListView is filled
 * through a plain ArrayAdapter with thirteen copies of one fixed order-number string.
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

public class TaskActivity extends BaseActivity{

	ArrayAdapter<String>adapter;
	RelativeLayout header;
	ListView lv;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_main);
		header=(RelativeLayout)findViewById(R.id.task_main_header);
		lv=(ListView)findViewById(R.id.task_main_lv);
		setheader();
		initlist();
	}
	
	/**
	 * 设置标题栏样式
	 */
	public void setheader(){
		setMiddleTextview(header, "任务");
		setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TaskActivity.this.finish();
			}
		}, true);
	}
	
	/**
	 * listview
	 */
	public void initlist(){
		List<String> data=new ArrayList<String>();
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		data.add("RE201565236255");
		
		// ArrayAdapter inflates string_item for each row and writes each string into
		// string_item_tv1. That id must be a TextView inside that layout, or the adapter fails
		// when it draws rows.
		adapter=new ArrayAdapter(TaskActivity.this,R.layout.string_item,R.id.string_item_tv1, data);
		lv.setAdapter(adapter);
	}
}
