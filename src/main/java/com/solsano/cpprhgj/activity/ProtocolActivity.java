/*
 * Shows either the user agreement or the privacy policy in a WebView, chosen by the flag extra,
 * with a back button that closes the screen.
 */
package com.solsano.cpprhgj.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;

public class ProtocolActivity extends Activity implements View.OnClickListener{
	private TextView mTitle;
	private WebView web;
	private ImageView back;
	private LinearLayout layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.protocol_activity);
		init();
		String flag=getIntent().getStringExtra("flag");
		setListener();
		// The flag extra must be present; "0" selects the user agreement and any other value the
		// privacy policy.
		if (flag.equals("0")) {
			mTitle.setText("用户协议");
			String url = "https://app.example:9098/mlgj_api/web/gj-agreement.html";

			if (!TextUtils.isEmpty(url)) {
				// The placeholder layout is hidden and the WebView shown before loading;
				// JavaScript is enabled, and text without a declared charset is read as UTF-8.
				layout.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				WebSettings webSettings = web.getSettings();
				webSettings.setJavaScriptEnabled(true);
				web.getSettings().setDefaultTextEncodingName("utf-8");
				web.loadUrl(url);
			}
		}else {
			mTitle.setText("隐私政策");
			String url = "https://app.example:9098/mlgj_api/web/gj-privacy.html";

			if (!TextUtils.isEmpty(url)) {
				layout.setVisibility(View.GONE);
				web.setVisibility(View.VISIBLE);
				WebSettings webSettings = web.getSettings();
				webSettings.setJavaScriptEnabled(true);
				web.getSettings().setDefaultTextEncodingName("utf-8");
				web.loadUrl(url);
			}
		}
	}

	private void setListener() {
		back.setOnClickListener(this);
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.title);
		back = (ImageView) findViewById(R.id.back);
		web = (WebView) findViewById(R.id.protocol_solsaNo);
		layout = (LinearLayout) findViewById(R.id.protocol_WIFI);
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy so its resources are released with the
		// screen.
		web.destroy();
		super.onDestroy();
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
		}
	}
}
