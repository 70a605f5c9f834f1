/*
 * Shows an advert. When isUrl is true, the url extra is loaded as a web address; when isUrl is
 * false or missing, the url extra itself is rendered as HTML text.
 */
package com.cymevex.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.landenia.app.base.BaseActivity;
import com.zhibao.zhibaocare.R;

/**
 * 广告详情：isUrl 为 true 时在 WebView 里打开 url；为 false 时 url 里是广告的描述文字，直接显示。
 */
public class AdvertBrowerActivity extends BaseActivity {
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a2_advert_brower);
		((TextView) findViewById(R.id.title)).setText("广告详情");
		mWebView = (WebView) findViewById(R.id.a2_advert_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Returning true after loading the link keeps navigation inside this WebView instead of
		// handing it to another app.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 页面里的链接也在本页打开
				view.loadUrl(url);
				return true;
			}
		});

		boolean isUrl = getIntent().getBooleanExtra("isUrl", false);
		String url = getIntent().getStringExtra("url");
		if (isUrl) {
			mWebView.loadUrl(url);
		} else {
			mWebView.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Destroying the WebView frees its resources together with the screen.
		mWebView.destroy();
		super.onDestroy();
	}
}
