/*
 * Shows a service-history query screen where the user picks a year and a month from pop-up lists
 * and then opens the record list. onCreate binds the header, the two picker rows and the search
 * button, and sends all of their clicks to the one onClick switch. Each picker row fills the
 * shared str array and passes it, with its target TextView, to setText, which builds the dialog.
 */
package com.solsano.cpprhgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

public class ServiceActivity extends BaseActivity implements View.OnClickListener{
	RelativeLayout header;//header
	
	LinearLayout lil1;//选择年份
	LinearLayout lil2;//选择月份
	
	TextView tvYear;//展示选择的年份
	TextView tvMonth;//展示选择的月份
	
	Button btnSearch;
	
	/**
	 * Overwritten on every picker click. An open dialog is not affected, because setText's
	 * listener holds the array that was passed in, not this field.
	 */
	String[]str;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.service_main);
		header=(RelativeLayout)findViewById(R.id.service_main_header);
		btnSearch=(Button)findViewById(R.id.service_main_search);
		btnSearch.setOnClickListener(this);
		lil1=(LinearLayout)findViewById(R.id.service_main_show1);
		lil1.setOnClickListener(this);
		lil2=(LinearLayout)findViewById(R.id.service_main_show2);
		lil2.setOnClickListener(this);
		
		tvMonth=(TextView)findViewById(R.id.service_main_tv_month);
		tvYear=(TextView)findViewById(R.id.service_main_tv_year);
		
		setHeader();
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.service_main_show1://选择年份
			str=new String[]{"2013","2014","2015"};
			setText(str, tvYear);
			break;
		case R.id.service_main_show2://选择月份
			str=new String[]{"1月","2月","3月","4月","5月","6月","7月","8月","9月","10月","11月","12月"};
			setText(str, tvMonth);
			break;
		case R.id.service_main_search://查询
			// The Intent carries no extras, so the chosen year and month are only shown on this
			// screen and are not passed to the record list.
			Intent in=new Intent(ServiceActivity.this,ServiceRecordActivity.class);
			startActivity(in);
			break;
		}
	}
	
	/**
	 * 设置标题栏样式
	 */
	public void setHeader(){
		setMiddleTextview(header, "服务历史纪录");//标题
		
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceActivity.this.finish();
			}
		}, true);
	}
	
	/**
	 * Builds a single-choice dialog with item 0 pre-checked. Tapping an item closes the dialog and
	 * writes that item's text into tv; for the month list, tapping index 2 shows the third entry.
	 * If the dialog is closed without a tap, tv keeps its old text.
	 */
	public void setText(final String[]str,final TextView tv){
		AlertDialog.Builder builder =new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(str, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				tv.setText(str[which]);
			}
		});
		builder.create().show();
	}
}
