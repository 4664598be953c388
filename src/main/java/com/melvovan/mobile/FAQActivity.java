/*
 * Shows the server FAQ page in a JavaScript-enabled WebView and closes the screen on the back key
 * or the on-screen back button.
 */
package com.melvovan.mobile;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;

public class FAQActivity extends BaseActivity {

	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq);
		
		webView = (WebView)findViewById(R.id.faq_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new MelvoVanWebViewClient(this, this));
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		try {
			webView.loadUrl(Constants.URLs.FAQ);
		} catch (NullPointerException npe) {
			// A NullPointerException during loading is reported and the WebView is hidden.
			ExceptionHandler.logException(npe);
			webView.setVisibility(WebView.INVISIBLE);
		}

        Button back = (Button) findViewById(R.id.faq_back);
        back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
        });
	}
	
	/**
	 * Unlike BaseActivity, back here only finishes this screen instead of opening HomeActivity.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
}
