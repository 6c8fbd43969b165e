/*
 * Shows the statement page from the shengming_main layout; the code only sets the header title and
 * a back icon that finishes the activity.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

public class ShengmingActivity extends BaseActivity{

	RelativeLayout header;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shengming_main);
		setheader();
		setupview();
	}
	
	/**
	 * 设置标题栏样式
	 */
	public void setheader(){
		// The header is looked up here, so setheader must run after setContentView.
		header=(RelativeLayout)findViewById(R.id.shengming_main_header);
		setLeftImageView1(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShengmingActivity.this.finish();
			}
		}, true);
		setMiddleTextview(header, "昌平保障房管家声明");
	}

	public void setupview(){
		
		
	}
}
