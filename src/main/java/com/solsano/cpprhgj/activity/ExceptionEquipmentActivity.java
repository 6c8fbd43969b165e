/*
 * Shows a titled screen with a back control and a list of six ExceptionEquipment entries drawn by
 * ExceptionEquipmentAdapter. onCreate finds the header and list views before setheader and
 * initlist use them.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.ExceptionEquipmentAdapter;
import com.solsano.cpprhgj.entity.ExceptionEquipment;

import java.util.ArrayList;
import java.util.List;

public class ExceptionEquipmentActivity extends BaseActivity {

	RelativeLayout header;
	ListView lv;
	ExceptionEquipmentAdapter adapter;
	List<ExceptionEquipment> exeqs;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exception_equipment_main);
		header = (RelativeLayout) findViewById(R.id.exception_equipment_main_header);
		lv = (ListView) findViewById(R.id.exception_equipment_main_lv);
		setheader();
		initlist();
	}
	public void setheader() {
		setMiddleTextview(header, "异常设备");
		setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}
	public void initlist(){
		exeqs=new ArrayList<>();
		// Each entry uses the no-argument constructor, so every row shows whatever default values
		// that constructor leaves.
		exeqs.add(new ExceptionEquipment());
		exeqs.add(new ExceptionEquipment());
		exeqs.add(new ExceptionEquipment());
		exeqs.add(new ExceptionEquipment());
		exeqs.add(new ExceptionEquipment());
		exeqs.add(new ExceptionEquipment());
		// The adapter receives exeqs itself, followed by this activity as its context.
		adapter = new ExceptionEquipmentAdapter(exeqs, this);
		lv.setAdapter(adapter);
	}
}
