/*
 * Links a WebView's page-load callbacks to a screen's loading overlay. onPageStarted asks the
 * screen to show the overlay and onPageFinished asks it to dismiss it.
 */
package com.melvovan.mobile;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps pages inside the app's WebViews and shows the screen's loading overlay while a page
 * loads. Built without a screen (as WebViewClientMonitor is), it shows no overlay.
 */
public class MelvoVanWebViewClient extends WebViewClient {

	/**
	 * Null when the no-argument constructor is used. Both callbacks check for null, so such a
	 * client changes nothing on screen.
	 */
	private BaseActivity activity;

	public MelvoVanWebViewClient() {
	}

	/**
	 * @param context the screen whose WebView this client serves
	 * @param activity the screen that shows the loading overlay
	 */
	public MelvoVanWebViewClient(Context context, BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		if (activity != null)
			activity.setLoadingOverlay();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (activity != null)
			activity.dismissLoadingOverlay();
	}
}
