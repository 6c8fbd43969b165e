/*
 * Shows the charge history as a list. onCreate inflates the layout, then setheader sets the title
 * and makes the left image close the screen. initlist then fills the ListView. It always builds
 * exactly five default-constructed Charge objects and hands them to ChargeRecordAdapter. What each
 * of the five rows shows therefore depends only on Charge's defaults and on that adapter.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.ChargeRecordAdapter;
import com.solsano.cpprhgj.entity.Charge;

import java.util.ArrayList;
import java.util.List;

public class ChargeRecordActivity extends BaseActivity {
	RelativeLayout header;
	ListView lv;
	List<Charge> charges;
	ChargeRecordAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_record_main);
		header = (RelativeLayout) findViewById(R.id.charge_record_main_header);
		lv = (ListView) findViewById(R.id.charge_record_main_list);
		setheader();
		initlist();
	}

	public void setheader() {
		setMiddleTextview(header, "收费历史");
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}

	/**
	 * Builds a fresh list on each call and installs a new adapter. The ListView therefore never
	 * shares rows with an earlier call.
	 */
	public void initlist() {
		charges = new ArrayList<Charge>();
		Charge charge1 = new Charge();
		Charge charge2 = new Charge();
		Charge charge3 = new Charge();
		Charge charge4 = new Charge();
		Charge charge5 = new Charge();
		charges.add(charge1);
		charges.add(charge2);
		charges.add(charge3);
		charges.add(charge4);
		charges.add(charge5);
		adapter = new ChargeRecordAdapter(charges, this);
		lv.setAdapter(adapter);
	}
}
