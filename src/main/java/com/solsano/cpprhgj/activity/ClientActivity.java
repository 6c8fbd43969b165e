/*
 * Shows a client-information screen. Pressing the search button reveals the information panel and
 * hides the query panel. Only the search button is registered with this listener. Nothing in this
 * class makes the query panel visible again once it is hidden.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

public class ClientActivity extends BaseActivity implements View.OnClickListener {
	RelativeLayout header;
	Button btnSearch;
	RelativeLayout lilInformation;
	RelativeLayout lilChaxun;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.client_main);
		header = (RelativeLayout) findViewById(R.id.client_main_header);
		btnSearch = (Button) findViewById(R.id.client_main_search);
		btnSearch.setOnClickListener(this);
		lilInformation = (RelativeLayout) findViewById(R.id.client_main_information);
		lilChaxun = (RelativeLayout) findViewById(R.id.client_main_chaxun);
		setheader();
	}

	public void setheader() {
		setMiddleTextview(header, "客户信息");
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}

	@Override
	public void onClick(View v) {
		// The id check matters because this is the only click this listener acts on. Any other
		// view that uses this listener does nothing.
		if (v.getId() == R.id.client_main_search) {
			lilInformation.setVisibility(View.VISIBLE);
			lilChaxun.setVisibility(View.GONE);
		}
	}
}
