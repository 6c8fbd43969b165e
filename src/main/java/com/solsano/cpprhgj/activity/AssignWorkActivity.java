/*
 * Lists seven placeholder Work items in a ListView, and any tapped row opens
 * AssignWorkInformationActivity. setupview runs before setheader because setupview assigns the
 * header that setheader uses.
 */
package com.solsano.cpprhgj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.adapter.AssignWorkAdapter;
import com.solsano.cpprhgj.entity.Work;

import java.util.ArrayList;
import java.util.List;

public class AssignWorkActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	RelativeLayout header;

	ListView lv;

	AssignWorkAdapter adapter;

	List<Work> works;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_work_main);
		setupview();
		setheader();
	}

	public void setupview() {
		header = (RelativeLayout) findViewById(R.id.assign_work_main_header);
		lv = (ListView) findViewById(R.id.assign_work_main_lv);
		// Every entry is a new Work() with no data set here, so the list has exactly seven rows.
		works = new ArrayList<Work>();
		works.add(new Work());
		works.add(new Work());
		works.add(new Work());
		works.add(new Work());
		works.add(new Work());
		works.add(new Work());
		works.add(new Work());
		adapter = new AssignWorkAdapter(works, this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	public void setheader() {
		setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
		setMiddleTextview(header, "派工");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position and id are ignored, so each row opens the same screen with no extras.
		startActivity(new Intent(this,AssignWorkInformationActivity.class));
	}
}
