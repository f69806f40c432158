/*
 * Shows a manual page bundled in the app's assets, chosen by the position extra of the launching
 * intent, in a WebView with JavaScript enabled.
 */
package com.pellatec.qmcg.ui;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.pellatec.qmcg.R;

/**
 * App使用手册
 */
public class WebViewActivity extends BaseActivity {

	WebView mWebView;
	int position = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_webview);
		initActionBar();
		// getData must run before initView because the page path is built from position.
		getData();
		initView();
	}

	public void getData() {
		// 根据传递过来的position 配各种不同的html文件
		Bundle extras = getIntent().getExtras();
		// The intent must carry extras; if the position key is missing, getInt yields 0.
		position = extras.getInt("position");
	}

	public void initView() {
		mWebView = (WebView) findViewById(R.id.service_webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/Phone/q" + position + ".html");
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		mActionBar.setTitle("手册内容");
	}
}
