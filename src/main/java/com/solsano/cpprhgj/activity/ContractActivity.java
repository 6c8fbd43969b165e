/*
 * Shows contract information behind a search step and lets the user pick a contract type. The
 * activity is the click listener for both the search button and the show area, and onClick
 * dispatches on the view id. Search swaps the query panel for the information panel, while the
 * show area opens a single-choice dialog whose pick is written into tvShow.
 */
package com.solsano.cpprhgj.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

public class ContractActivity extends BaseActivity implements View.OnClickListener {
	
	RelativeLayout header;
	Button btnSearch;
	RelativeLayout lilInformation;
	RelativeLayout lilChaxun;
	LinearLayout lilshow;
	TextView tvShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contract_main);
		header = (RelativeLayout) findViewById(R.id.contract_main_header);
		btnSearch = (Button) findViewById(R.id.contract_main_search);
		btnSearch.setOnClickListener(this);
		lilInformation = (RelativeLayout) findViewById(R.id.contract_main_information);
		lilChaxun = (RelativeLayout) findViewById(R.id.contract_main_chaxun);
		lilshow = (LinearLayout) findViewById(R.id.contract_main_show);
		lilshow.setOnClickListener(this);
		tvShow = (TextView) findViewById(R.id.contract_main_spinner);
		setheader();
	}
	public void setheader() {
		setMiddleTextview(header, "合同信息");
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contract_main_search:
			lilInformation.setVisibility(View.VISIBLE);
			// GONE rather than INVISIBLE removes the query panel from layout so it takes no space;
			// nothing here makes it visible again.
			lilChaxun.setVisibility(View.GONE);
			break;
		case R.id.contract_main_show:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			
			final String[] contractTypes = {"电力合同", "水力合同", "气力合同"};
			builder.setSingleChoiceItems(contractTypes, 0, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped index into contractTypes, so 2 shows the third entry;
					// the dialog closes on the first tap, and index 0 is preselected every time it
					// opens.
					dialog.dismiss();
					tvShow.setText(contractTypes[which]);
				}
			});
			builder.create().show();
			break;
		default:
			break;
		}
	}
}
