/*
 * Shows the service-history list. onCreate inflates the layout, sets the header title and back
 * icon through the base-class helpers, then fills the ListView through a ServiceRecordAdapter over
 * five default-constructed Service objects.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.ServiceRecordAdapter;
import com.solsano.cpprhgj.entity.Service;

import java.util.ArrayList;
import java.util.List;

public class ServiceRecordActivity extends BaseActivity{
	RelativeLayout header;
	ListView lv;
	
	ServiceRecordAdapter adapter;
	List<Service> services;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_record_main);
		header=(RelativeLayout)findViewById(R.id.service_record_main_header);
		lv=(ListView)findViewById(R.id.service_record_main_list);
		setheader();
		initlist();
	}
	
	/**
	 * 设置标题栏样式
	 */
	public void setheader(){
		setMiddleTextview(header, "服务历史纪录");//标题
		
		// The back icon only finishes this activity, which returns to whichever screen started it.
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceRecordActivity.this.finish();
			}
		}, true);
		setRightImageView(header, R.drawable.xc_1x02, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
			}
		}, true);
	}
	
	/**
	 * listview
	 */
	public void initlist(){
		// The list is rebuilt on every onCreate, so the adapter always starts with exactly these
		// five entries. The adapter receives both the list and this activity as its context.
		services=new ArrayList<Service>();
		services.add(new Service());
		services.add(new Service());
		services.add(new Service());
		services.add(new Service());
		services.add(new Service());
		
		adapter=new ServiceRecordAdapter(services, ServiceRecordActivity.this);
		lv.setAdapter(adapter);
	}
}
