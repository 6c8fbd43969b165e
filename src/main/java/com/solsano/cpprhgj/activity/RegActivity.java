/*
 * Displays the reg_main layout and adds no behavior of its own.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.os.Bundle;

import com.solsano.cpprhgj.R;

public class RegActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reg_main);
	}
}
