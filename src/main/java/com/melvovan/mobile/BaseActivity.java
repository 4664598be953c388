/*
 * Base activity that gives each screen shared helpers: an exit confirmation popup, a reusable
 * custom toast, a small loading overlay, typed accessors over one private preference file, a
 * cookie-based login check, and a background HTTP task. The popup, loadingOverlay and toast fields
 * are shared by these helpers. onCreate must run before setToastText, and onStop dismisses any
 * popup still open. Subclasses receive HTTP results by overriding handleString, which
 * HttpAsyncTask calls on the UI thread. Preference keys and server URLs come from Constants.
 */
package com.melvovan.mobile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;

public class BaseActivity extends Activity {
	
	protected PopupWindow popup;
	private PopupWindow loadingOverlay;
	protected Toast toast;
	
	/**
	 * Shows a full-screen exit popup unless one is already showing; if checking the current popup
	 * throws, the error is logged and nothing is shown. The popup takes its size from the display
	 * metrics, e.g. 1080×1920 px, and is not focusable.
	 */
	protected void exitPrompt() {
		try {
			if(popup != null && popup.isShowing())
				return;
		} catch(Exception ex) {
			ExceptionHandler.logException(ex);
			return;
		}
		LayoutInflater li = getLayoutInflater();
		View layout = li.inflate(R.layout.exit_prompt, (ViewGroup)findViewById(R.id.exit_prompt));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		popup = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, false);
		popup.setBackgroundDrawable(new BitmapDrawable());
		popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
		
		Button yesBtn = (Button)layout.findViewById(R.id.exit_yes);
		yesBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				LayoutInflater li = getLayoutInflater();
				View layout = li.inflate(R.layout.black_layout, (ViewGroup)findViewById(R.id.black_layout));
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				PopupWindow p = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, false);
				p.setBackgroundDrawable(new BitmapDrawable());
				p.showAtLocation(layout, Gravity.CENTER, 0, 0);
				// Yes covers the screen with a black popup. It then clears the whole private
				// preference file when FORGET_ME is on, read from the default preference store
				// with default true, and finishes the activity.
				if(PreferenceManager.getDefaultSharedPreferences(BaseActivity.this).getBoolean(Constants.PrefsMenu.FORGET_ME, true)) {
					getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).edit().clear().commit();
				}
				finish();
			}
		});
		Button noBtn = (Button)layout.findViewById(R.id.exit_no);
		noBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses whatever popup the field holds at click time.
				popup.dismiss();
			}
		});
		// The typeface is loaded from assets again on every call.
		Typeface typeFace = Typeface.createFromAsset(this.getAssets(), Constants.Fonts.Roboto);
		yesBtn.setTypeface(typeFace);
		noBtn.setTypeface(typeFace);
		TextView tv = (TextView)layout.findViewById(R.id.exit_ask);
		tv.setTypeface(typeFace);
	}
	
	/**
	 * Builds the single toast reused by setToastText. Its view is centered, then shifted down by a
	 * third of the screen height, e.g. 640 px on a 1920 px display. Any failure is only logged and
	 * leaves toast unset.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			LayoutInflater inflater = getLayoutInflater();
			View layout = inflater.inflate(R.layout.toast,(ViewGroup)findViewById(R.id.toast_root));
			TextView text = (TextView)layout.findViewById(R.id.toast_text);
			text.setText("");
			toast = new Toast(getApplicationContext());
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			toast.setGravity(Gravity.CENTER, 0, dm.heightPixels / 3);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.setView(layout);
		} catch(Exception ex) {
			ExceptionHandler.logException(ex); 
		}
	}
	
	/**
	 * Inflates a new layout holding the text and swaps it into the existing toast, so onCreate
	 * must have created toast first. The toast is not shown here.
	 */
	public void setToastText(String s) {
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast,(ViewGroup)findViewById(R.id.toast_root));
		TextView text = (TextView)layout.findViewById(R.id.toast_text);
		text.setText(s);
		toast.setView(layout);
	}
	
	/**
	 * Back always opens HomeActivity and finishes this screen instead of returning to the previous
	 * one; FAQActivity overrides this.
	 */
	@Override
	public void onBackPressed() {
		Intent i = new Intent(BaseActivity.this, HomeActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Typed reads from one private preference file; a missing key yields null, -1, true or -1 for
	 * string, int, boolean or float.
	 */
	public String get(String key) {
		return getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).getString(key, null);
	}
	
	public int getInt(String key) {
		return getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).getInt(key, -1);
	}
	
	public boolean getBoolean(String key) {
		return getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).getBoolean(key, true);
	}
	
	public float getFloat(String key) {
		return getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).getFloat(key, -1);
	}
	
	/**
	 * Every write uses commit, which saves synchronously before returning.
	 */
	public void set(String key, String value) {
		getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).edit().putString(key, value).commit();
	}
	
	public void set(String key, int value) {
		getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).edit().putInt(key, value).commit();
	}
	
	public void set(String key, float value) {
		getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).edit().putFloat(key, value).commit();
	}
	
	public void setBoolean(String key, boolean value) {
		getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}
	
	public void remove(String key) {
		getSharedPreferences(Constants.SharedPrefs.FILE_NAME, MODE_PRIVATE).edit().remove(key).commit();
	}
	
	/**
	 * Shows a 50×50 px indeterminate loader centered on screen, but only if none is showing. A
	 * BadTokenException, thrown when the window cannot host the popup, is ignored, so no overlay
	 * appears.
	 */
	public void setLoadingOverlay() {
		if(loadingOverlay == null || !loadingOverlay.isShowing()) {
			try {
				LayoutInflater li = getLayoutInflater();
				View layout = li.inflate(R.layout.indeterminateloading, (ViewGroup)findViewById(R.id.loading_layout));
				loadingOverlay = new PopupWindow(layout, 50, 50, false);
				loadingOverlay.showAtLocation(layout, Gravity.CENTER, 0, 0);
			} catch(WindowManager.BadTokenException e) {

			}
		}
	}
	
	/**
	 * Errors while dismissing are swallowed.
	 */
	public void dismissLoadingOverlay() {
		if(loadingOverlay != null && loadingOverlay.isShowing()) {
			try { loadingOverlay.dismiss(); } catch(Exception e) {}
		}
	}

	/**
	 * Kept so the previous hidden WebView can be destroyed before each new verification.
	 */
	private WebView webView;

	/**
	 * Loads the verification page with the stored id and tempid in a hidden, JavaScript-enabled
	 * WebView. Returns true only when the page leaves an auth cookie whose value contains '-', and
	 * saves that value as the customer id.
	 */
	public boolean loginVerification() {
		boolean success = false;
		String id = get(Constants.SharedPrefs.ID_NAME);
		String tempId = get(Constants.SharedPrefs.TEMPID_NAME);
		if(webView != null)
			webView.destroy();
		webView = new WebView(melvoVanApplication.getAppContext());
		webView.setVisibility(WebView.INVISIBLE);
		webView.setWebViewClient(new WebViewClient() {
		    @Override
		    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		            // Any SSL error cancels the load, so no cookie arrives and the method returns
		            // false after the polling timeout.
		            handler.cancel();
		    }
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(Constants.URLs.VERIFICATION + "?id=" + id + "&tempid=" + tempId);
		// poll for the auth cookie set by the verification page
		int sleepCycles = 0;
		// Sleeps 500 ms and syncs cookies before each check, for at most 9 rounds, so the calling
		// thread waits up to about 4.5 s. An interrupt is logged and still counts as a round.
		do {
			try {
				Thread.sleep(500);
			} catch(InterruptedException e) {
				ExceptionHandler.logException(e);
			}
			sleepCycles++;
			CookieSyncManager.getInstance().sync();
		} while(CookieManager.getInstance().getCookie(Constants.URLs.VERIFICATION) == null && sleepCycles < 9);
		if(CookieManager.getInstance().getCookie(Constants.URLs.VERIFICATION) != null) {
			String cookie = CookieManager.getInstance().getCookie(Constants.URLs.VERIFICATION);
			// The text after "ihrauth=" up to the next ';' is kept, e.g. "a=1; ihrauth=ab-12; b=2"
			// gives "ab-12". Cookies without it count as "null".
			if(cookie.contains(Constants.CookieID.SECURE)) {
				cookie = cookie.substring(cookie.indexOf(Constants.CookieID.SECURE) + Constants.CookieID.SECURE.length() + 1);
				if(cookie.contains(";"))
					cookie = cookie.substring(0, cookie.indexOf(';'));
			} else
				cookie = "null";
			// A missing or "null" value drops the stored tempid. A value without '-' changes
			// nothing and leaves success false.
			if(cookie.equals("null")) {
				remove(Constants.SharedPrefs.TEMPID_NAME);
			} else if(cookie.contains("-")) {
				set(Constants.SharedPrefs.CUSTOMER_ID, cookie);
				success = true;
			}
		}
		else {
			// If no cookie appears within the timeout, the tempid is also dropped.
			remove(Constants.SharedPrefs.TEMPID_NAME);
		}
		return success;
	}
	
	/**
	 * Dismisses both popups before the activity stops; any error is ignored.
	 */
	@Override 
	public void onStop() {
		try {
			if(popup != null && popup.isShowing()) {
				popup.dismiss();
			}
			if(loadingOverlay != null && loadingOverlay.isShowing()) {
				loadingOverlay.dismiss();
			}
		} catch(Exception e) {}
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	/**
	 * Empty hooks for subclasses; handleString receives each HttpAsyncTask result.
	 */
	protected void handleVerification(Boolean verified) {}
	
	protected void handleString(String s) {}
	
	/**
	 * Sends the first HttpPackage's json, url and addId through MelvoVanHttpClient off the UI
	 * thread. IOException is reported through ExceptionHandler, the other listed failures are only
	 * printed, and any of them yields null.
	 */
	public class HttpAsyncTask extends AsyncTask<HttpPackage, Void, String> {
		@Override
		protected String doInBackground(HttpPackage... http) {
			try {
				return MelvoVanHttpClient.sendRequest(http[0].json, http[0].url, http[0].addId);
			} catch (SocketTimeoutException e) { e.printStackTrace();
			} catch (ClientProtocolException e) { e.printStackTrace();
			} catch (URISyntaxException e) { e.printStackTrace();
			} catch (IOException e) { ExceptionHandler.logException(e);
			} catch (JSONException e) { e.printStackTrace();
			} catch (KeyManagementException e) { e.printStackTrace();
			} catch (NoSuchAlgorithmException e) { e.printStackTrace();
			} catch (KeyStoreException e) { e.printStackTrace();
			} catch (UnrecoverableKeyException e) { e.printStackTrace();
			} catch (CertificateException e) { e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String s) {
			// Runs on the UI thread, so subclass handlers may touch views; they must handle a null
			// result.
			handleString(s);
		}
	}
}
