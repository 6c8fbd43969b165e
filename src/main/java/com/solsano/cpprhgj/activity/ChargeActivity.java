/*
 * Runs a charge-query screen with three tappable rows and a search button. Each row opens a
 * single-choice dialog, and the picked value is written into that row's text view. The search
 * button opens the charge history screen. onCreate binds the views and sends clicks from the
 * button and all three rows to onClick. onClick builds the option array for the tapped row and
 * passes it to setText together with the target view. setheader sets the header title and makes
 * its left image close the screen.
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

public class ChargeActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout header;
	Button btnSearch;
	LinearLayout lil1;
	LinearLayout lil2;
	LinearLayout lil3;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	/**
	 * Holds the option array built by the most recent row click. It is replaced on every click, so
	 * it only ever reflects the last dialog opened.
	 */
	String[] str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_main);
		header = (RelativeLayout) findViewById(R.id.charge_main_header);
		lil1 = (LinearLayout) findViewById(R.id.charge_main_show1);
		lil2 = (LinearLayout) findViewById(R.id.charge_main_show2);
		lil3 = (LinearLayout) findViewById(R.id.charge_main_show3);
		btnSearch = (Button) findViewById(R.id.charge_main_search);
		btnSearch.setOnClickListener(this);
		lil1.setOnClickListener(this);
		lil2.setOnClickListener(this);
		lil3.setOnClickListener(this);

		tv1 = (TextView) findViewById(R.id.charge_main_number);
		tv2 = (TextView) findViewById(R.id.charge_main_year_number);
		tv3 = (TextView) findViewById(R.id.charge_main_month_number);
		setheader();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_main_search:
			startActivity(new Intent(this, ChargeRecordActivity.class));
			break;
		case R.id.charge_main_show1:
			str = new String[] { "一单元", "二单元", "三单元" };
			setText(str, tv1);
			break;
		case R.id.charge_main_show2:
			str = new String[] { "2011", "2012", "2013", "2014", "2015" };
			setText(str, tv2);
			break;
		case R.id.charge_main_show3:
			str = new String[] { "1月", "2月", "3月", "4月", "5月", "6月", "7月",
					"8月", "9月", "10月", "11月", "12月" };
			setText(str, tv3);
			break;

		default:
			break;
		}
	}

	/**
	 * Shows the items as a single-choice dialog with index 0 preselected. Picking an entry
	 * dismisses the dialog and copies items[which] into tv. For example, picking index 2 of the
	 * year list writes "2013". If the dialog is cancelled, tv keeps its old text.
	 */
	public void setText(final String[] items, final TextView tv) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setSingleChoiceItems(items, 0,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						tv.setText(items[which]);
					}
				});
		builder.create().show();
	}

	/**
	 * 标题设置
	 */
	public void setheader() {
		setMiddleTextview(header, "收费记录");
		// The left header image finishes this activity, which returns to whatever screen started
		// it.
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}
}
