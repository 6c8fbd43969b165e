/*
 * Shows a single banner item, passed in as the serializable extra "date", as a titled web page.
 * onCreate reads that item before setheader and setupview run, because both of them dereference
 * it. The header takes the item's title and gets a back image that closes the activity. The
 * WebView then loads the item's ad URL. The activity registers itself as the callback for both web
 * clients, so their page-start, page-finish and progress events drive the progress bar.
 */
package com.solsano.cpprhgj.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.banner.BannerItem;
import com.solsano.cpprhgj.web.MyWebChromeClient;
import com.solsano.cpprhgj.web.MyWebViewClient;

public class TitleInformationActivity extends BaseActivity implements MyWebViewClient.WebViewCallback, MyWebChromeClient.ChromeCallback {
	RelativeLayout header;
	BannerItem notice;

	private ProgressBar progressBar;
	private WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notify_infortmation);
		// getSerializableExtra returns null when the extra is absent, and every later use of
		// notice assumes it is set.
		notice = (BannerItem) getIntent().getSerializableExtra("date");
		header = (RelativeLayout) findViewById(R.id.notify_information_header);
		setheader();
		setupview();
	}
	public void setheader(){
		String title = notice.title;
		// TextUtils.isEmpty treats null and "" alike, so either case gets the fixed fallback
		// title.
		if(TextUtils.isEmpty(title)){
			title = "详情";
		}
		setMiddleTextview(header, title);
		setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		}, true);
	}
	public void setupview(){
		this.webView = (WebView) findViewById(R.id.tv_advert_content);
		this.progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		// Passing this makes the activity the WebViewCallback, so page start and finish events
		// reach pageStarted and pageFinished.
		this.webView.setWebViewClient(new MyWebViewClient(this));
		WebSettings settings = this.webView.getSettings();
		this.webView.getSettings().setSupportZoom(true);// 可支持缩放
		this.webView.getSettings().setBuiltInZoomControls(true);// 内部缩放控件
		this.webView.getSettings().setUseWideViewPort(true);// 将图片调整到适合webView的大小
		settings.setJavaScriptEnabled(true);

		// 设置这个是https里面的http请求可能可以加载
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		// The chrome client reports load progress back through updateLoadingProgress.
		this.webView.setWebChromeClient(new MyWebChromeClient(this));
		// Loading comes last so both clients are already attached when the first page events fire.
		this.webView.loadUrl(notice.getAd_url());
	}

	@Override
	public void pageStarted(String url) {
		progressBar.setVisibility(android.view.View.VISIBLE);
	}

	@Override
	public void pageFinished(String url) {
		progressBar.setVisibility(View.GONE);
	}
	@Override
	public void updateLoadingProgress(int progress) {
		progressBar.setProgress(progress);
	}


}
