package com.melvovan.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.io.IOException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The login screen. It sends the entered credentials to the website in JSON format to perform a login,
 * and moves on to the home screen once a temporary id has been received.
 * 
 */
public class LoginActivity extends BaseActivity {
	
	/**
	 * Holds the background login task started by loginRequest on API levels above 7.
	 */
	private HttpAsyncTask httpTask = null;
	
	/**
	 * Blocks a second login request while one is running; it is cleared when loginRequest returns
	 * a message or when handleString finishes.
	 */
	boolean inTask = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// createInstance has to come before the CookieSyncManager.getInstance calls in
		// sendRequest, onResume and onPause. Each creation of this screen also removes every
		// WebView cookie.
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();
		
		
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.login2);
		}
		else {
			setContentView(R.layout.login);
			ImageView iv = (ImageView) findViewById(R.id.login_wave);
			// The wave image is full width and one fifth of the display width tall, e.g. a 720 px
			// wide display gives 144 px.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, getWindowManager().getDefaultDisplay().getWidth() / 5);
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			iv.setLayoutParams(lp);
		}
		
		
		// The device id and screen metrics are stored only when no "id" is saved yet.
		if (get("id") == null) {
			String id = ((TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			set("id", id);
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Width and height are always saved as their portrait values, so a 1280x720 landscape
			// display is saved as width 720 and height 1280.
			if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				set("screenWidth", dm.widthPixels);
				set("screenHeight", dm.heightPixels);
			}
			else {
				set("screenHeight", dm.widthPixels);
				set("screenWidth", dm.heightPixels);
			}
			set("screenDensity", dm.density);
		}		
		
		setFonts();
		
		//If a stored tempid passes verification, the user is brought to the main menu
		MelvoVanHttpClient.setContext(this);
		// The context set just above must stay before this check and before any login, since
		// sendRequest reads "id" through it.
		if (get("tempid") != null && loginVerification()) {
			launchHomeActivity();
		}
		
		
		// Applying a listener to the login button on the form			
		Button loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setOnClickListener(
			new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					// A null message means the request went to the background; inTask then stays
					// set until handleString clears it.
					if (!inTask) {
						inTask = true;
						String email = ((EditText) findViewById(R.id.emailTextField)).getText().toString();
						String password = ((EditText) findViewById(R.id.passwordTextField)).getText().toString();
						
						// Making the request with the server code
						String msg = loginRequest(email, password, false);
						// Displays any error codes at the login prompt
						if (msg != null) {
							inTask = false;
							setToastText(msg);
							toast.show();
						}
					}
				}
			}
		);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		CheckBox rememberMeBox = (CheckBox) findViewById(R.id.login_rmbr_me);
		// The box shows the inverse of the stored "automatic_login" flag, so it starts checked
		// when no value is stored.
		rememberMeBox.setChecked(!prefs.getBoolean("automatic_login", false));
		
		EditText pwField = (EditText) findViewById(R.id.passwordTextField);
		pwField.setOnEditorActionListener(new OnEditorActionListener()
		{
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		        // A null event comes from a soft-keyboard action such as Done. A key event without
		        // Shift sends the request, shows no toast and returns false, so the key is not
		        // consumed.
		        if (event != null) {
			        if (!event.isShiftPressed()) {
						if (!inTask) {
							inTask = true;
				        	String email = ((EditText) findViewById(R.id.emailTextField)).getText().toString();
							String password = ((EditText) findViewById(R.id.passwordTextField)).getText().toString();
							
							// Making the request with the server code
							String msg = loginRequest(email, password, false);
							// A finished request allows another attempt
							if (msg != null) {
								inTask = false;
							}
				        }
				        return false;
			        }
		        }
		        else {
		        	if (!inTask) {
						inTask = true;
			        	String email = ((EditText) findViewById(R.id.emailTextField)).getText().toString();
						String password = ((EditText) findViewById(R.id.passwordTextField)).getText().toString();
						
						// Making the request with the server code
						String msg = loginRequest(email, password, false);
						// Displays any error codes at the login prompt
						if (msg != null) {
							inTask = false;
							setToastText(msg);
							toast.show();
						}
						return true;
		        	}
		        }
		        return false;
		    }
		});
		
	}
	
	/**
	 * This method is used to set the fonts that will be used for all the form fields on the login page.
	 * 
	 */
	private void setFonts() {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
		TextView username = (TextView) findViewById(R.id.login_user_desc);
		username.setTypeface(typeFace);
		EditText userField = (EditText) findViewById(R.id.emailTextField);
		userField.setTypeface(typeFace);
		EditText passField = (EditText) findViewById(R.id.passwordTextField);
		passField.setTypeface(typeFace);
		Button loginButton = (Button) findViewById(R.id.loginButton);
		loginButton.setTypeface(typeFace);
		CheckBox rmbrMe = (CheckBox) findViewById(R.id.login_rmbr_me);
		rmbrMe.setTypeface(typeFace);
	}
	
	/**
	 * This method sends an http request to the server that contains information about the login information that was provided and checks to see if a
	 * successful login was achieved. If a login was successful, the temporary id that the server sends back will be saved.
	 * 
	 * @param email - The email which was provided by the user
	 * 
	 * @param password - The password which was provided by the user
	 * 
	 * @param isAutomatic - Whether or not we are trying to login automatically (true) or we are trying to login from the login page (false)
	 * 
	 * @return null if the request is sent in the background, Login Successful if the login was successful, otherwise an error message
	 * 
	 */
	private String loginRequest(String email, String password, boolean isAutomatic)
	{
		try 
		{
			
			//Checking for an internet connection before trying to login
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A missing active network makes getActiveNetworkInfo return null, which also throws
			// here. Both cases land in the NullPointerException handler and end with the generic
			// message.
			if (!cm.getActiveNetworkInfo().isConnectedOrConnecting())
				throw new NullPointerException();
			JSONObject credentials = new JSONObject();
			credentials.put("username", email);
			credentials.put("password", password);
			
			if (isAutomatic) {
				SharedPreferences prefs = getSharedPreferences("prefs", MODE_PRIVATE);
				// A missing stored value is sent as the string "null", the same value a manual
				// login sends.
				String id = prefs.getString("tempid", "null");
				credentials.put("tempId", id);
			}
			else
				credentials.put("tempId", "null");
			
			
			// Above API level 7 the request runs on HttpAsyncTask and null is returned, with the
			// answer arriving in handleString. On API level 7 and below the request runs on the
			// calling thread.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
				HttpPackage cr = new HttpPackage(credentials, Constants.URLs.LOGIN, true);
				httpTask = new HttpAsyncTask();
				httpTask.execute(cr);
				return null;
			}
			else {
				String jsonString = MelvoVanHttpClient.sendRequest(credentials, Constants.URLs.LOGIN, true);
				
				//Checking the tempid retrieved from the server. "null" = failed login
				JSONObject jsonObj = new JSONObject(jsonString);
				String tempId = jsonObj.getString("tempId");
				String couponCode = jsonObj.getString("couponCode");
				// The server marks a failed login by sending tempId as the string "null", with the
				// text to show in "reason".
				if (tempId == null || tempId.equals("null")) {
					return jsonObj.getString("reason");
				}
				
				//Saving the id retrieved from the site
				if (!couponCode.equals("null"))
					set("couponCode", couponCode);
				set("tempid", tempId);
				loginVerification();
				launchHomeActivity();
				
				return "Login Successful!";
			}
		}
		catch (NullPointerException e) 
		{
			ExceptionHandler.logException(e);
		}
		catch (ClientProtocolException e) 
		{  
			ExceptionHandler.logException(e);
		}   
		catch (IOException e) 
		{ 
			ExceptionHandler.logException(e);
			return e.getClass().getSimpleName().equalsIgnoreCase("SocketTimeoutException") ? "The connection timed out." : "Server is experiencing difficultties. Please try again later.";
		} catch (URISyntaxException e) {
			ExceptionHandler.logException(e);
			return "The requested page is invalid.";
		} catch (JSONException e) {
			ExceptionHandler.logException(e);
			return "Server is experiencing difficulties. Please try again later.";
		} catch (KeyManagementException e) {
			ExceptionHandler.logException(e);
		} catch (NoSuchAlgorithmException e) {
			ExceptionHandler.logException(e);
		} catch (KeyStoreException e) {
			ExceptionHandler.logException(e);
		} catch (UnrecoverableKeyException e) {
			ExceptionHandler.logException(e);
		} catch (CertificateException e) {
			ExceptionHandler.logException(e);
		} 
		// Reached by every handler above that has no return of its own.
		return "An error has occured during operation.";

	}

	/**
	 * This function saves the remember-me choice and switches to the home screen
	 * 
	 */
	private void launchHomeActivity() {		
		
		// The remember-me choice is saved before this screen finishes and the home screen starts.
		setBoolean("rememberMe", ((CheckBox) findViewById(R.id.login_rmbr_me)).isChecked());
		finish();
		startActivity(new Intent(this, HomeActivity.class));		
	}

	@Override
	public void onResume() {
		super.onResume();
		// Cookie syncing runs only while this screen is in the foreground, and onPause stops it
		// again.
		CookieSyncManager.getInstance().startSync();

	}
	
	@Override
	public void onPause() {
		super.onPause();
		CookieSyncManager.getInstance().stopSync();
	}

	/**
	 * Receives the response from the background task and reads the same fields as the synchronous
	 * path. The finally block always clears inTask, so even a parse failure allows another
	 * attempt.
	 */
	@Override
	protected void handleString(String msg) {
		try {
			JSONObject jsonObj = new JSONObject(msg);
			String tempId = jsonObj.getString("tempId");
			String couponCode = jsonObj.getString("couponCode");
			if (tempId == null || tempId.equals("null")) {
				setToastText(jsonObj.getString("reason"));
				toast.show();
				return;
			}
			if (!couponCode.equals("null"))
				set("couponCode", couponCode);
			set("tempid", tempId);
			loginVerification();
			launchHomeActivity();
			((Button) findViewById(R.id.loginButton)).setOnClickListener(null);
			((EditText) findViewById(R.id.passwordTextField)).setOnEditorActionListener(null);
			setToastText("Login Successful!");
			toast.show();
		} catch (Exception ex) {
			ExceptionHandler.logException(ex);
			setToastText("Server is experiencing difficulties. Please try again later.");
			toast.show();
		} finally {
			inTask = false;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open exit prompt; otherwise it opens one.
		if (popup != null && popup.isShowing()) {
			popup.dismiss();
		}
		else {
			exitPrompt();
		}
	}
}
