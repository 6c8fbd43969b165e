/*
 * Shows the dispatch detail layout under a header whose left arrow finishes the activity and whose
 * title reads "派工详情". The header is looked up before setheader uses it.
 */
package com.solsano.cpprhgj.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;

public class AssignWorkInformationActivity extends BaseActivity {

	RelativeLayout header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assign_information);
		header = (RelativeLayout) findViewById(R.id.assign_information_header);
		setheader();
	}

	public void setheader() {
		setLeftImageView(header, R.drawable.left, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		}, true);
		setMiddleTextview(header, "派工详情");
	}

}
