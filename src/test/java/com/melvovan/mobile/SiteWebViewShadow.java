/*
 * Replaces WebView.loadUrl for every test. It records the URL as the plain shadow does, then makes
 * a real HTTP request for it and copies each Set-Cookie header into CookieManager under that URL.
 */
package com.melvovan.mobile;

import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's part: Robolectric's WebView only records loadUrl. This one also fetches the page from
 * the site and hands its Set-Cookie headers to CookieManager, as the device's WebView does.
 */
@Implements(WebView.class)
public class SiteWebViewShadow extends ShadowWebView {

	@Implementation
	@Override
	protected void loadUrl(String url) {
		// Keeps getLastLoadedUrl working for tests that check what was loaded.
		super.loadUrl(url);
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				// The status line comes back under a null key; equalsIgnoreCase(null) is false, so
				// that entry is skipped.
				if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
					for (String cookie : header.getValue())
						CookieManager.getInstance().setCookie(url, cookie);
				}
			}
			connection.disconnect();
		} catch (IOException e) {
			// A page that can't be fetched sets no cookie, as on a device.
		}
	}
}
