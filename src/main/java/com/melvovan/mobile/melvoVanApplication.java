/*
 * Stores the application context in a static field once, in onCreate. It then loads the preference
 * defaults without overwriting values the user has already set.
 */
package com.melvovan.mobile;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * The app's Application, named in the manifest. It keeps the application context for code that
 * has no screen of its own to hand, such as the WebView that loginVerification builds, and puts
 * the settings' defaults (res/xml/preferences.xml) in force before any screen reads them.
 */
public class melvoVanApplication extends Application {

	/**
	 * Null until onCreate has run; getAppContext returns whatever is stored here.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
		// The false argument applies the defaults only if they have never been applied, so a saved
		// choice is not reset.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
	}

	public static Context getAppContext() {
		return context;
	}
}
