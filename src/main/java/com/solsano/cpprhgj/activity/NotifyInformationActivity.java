/*
 * Shows one notification passed in as the serializable extra "notify". Its name and content appear
 * as text, and its h5_url is loaded in a WebView with zoom and JavaScript enabled. The page
 * callbacks from the web view and chrome clients drive a progress bar, shown while a page loads
 * and hidden when it finishes.
 */
package com.solsano.cpprhgj.activity;

import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solsano.cpprhgj.R;
import com.solsano.cpprhgj.entity.Notify;
import com.solsano.cpprhgj.web.MyWebChromeClient;
import com.solsano.cpprhgj.web.MyWebViewClient;

public class NotifyInformationActivity extends BaseActivity implements MyWebViewClient.WebViewCallback,MyWebChromeClient.ChromeCallback {
    RelativeLayout header;
    TextView tvTitle;
    TextView tvContext;
    Notify no;
    private ProgressBar progressBar;
    private WebView webView;//webView是加载的界面


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_infortmation);
        // The extra must be present: setupview reads its fields directly, so a missing extra fails
        // there.
        no=(Notify)getIntent().getSerializableExtra("notify");
        header=(RelativeLayout)findViewById(R.id.notify_information_header);
        // Header and view setup both run after the notify is read.
        setheader();
        setupview();
    }

    public void setheader(){
        setMiddleTextview(header, "通知详情");
        setLeftImageView(header, R.drawable.mlgj_1x59, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
                }
        }, true);
    }


    public void setupview(){
        tvTitle=(TextView)findViewById(R.id.notify_information_title);
        tvContext=(TextView)findViewById(R.id.notify_information_context);
        tvTitle.setText(no.getMsg_name());
        tvContext.setText(no.getMsg_content());
        webView=(WebView)findViewById(R.id.tv_advert_content);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        webView.setWebViewClient(new MyWebViewClient(this));
        //调用WebView的一些设置
        WebSettings settings=webView.getSettings();
        // Zoom, the built-in zoom controls and a wide viewport let wide pages be scaled to fit.
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setUseWideViewPort(true);
        settings.setJavaScriptEnabled(true);//支持js
        // setMixedContentMode exists only from API 21; compatibility mode lets an HTTPS page load
        // some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebChromeClient(new MyWebChromeClient(this));
        Log.d("this is h5 url",no.getH5_url());
        // The page loads asynchronously; progress arrives through the callbacks below, from the
        // clients set above.
        webView.loadUrl(no.getH5_url());




    }
    @Override
    public void pageStarted(String url) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void pageFinished(String url) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void updateLoadingProgress(int progress) {
        // Receives the load progress from the chrome client set in setupview.
        progressBar.setProgress(progress);
    }
}
