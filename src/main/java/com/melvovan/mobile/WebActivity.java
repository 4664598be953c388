/*
 * Builds a bare WebView in code and makes it the whole content view. It enables JavaScript on it
 * and loads the URL passed in the launching intent.
 */
package com.melvovan.mobile;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the page named in the "url" extra, as the payments tab does, through
 * WebViewClientMonitor.
 */
public class WebActivity extends BaseActivity {

	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Made without a layout, so the view has no id and is the content frame's only child.
		webView = new WebView(this);
		setContentView(webView);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClientMonitor());
		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.loadUrl(getIntent().getStringExtra(Constants.Extras.URL));
	}
}
