package com.melvovan.mobile;

import android.app.Application;
import android.content.Context;

/**
 * The app's Application, named in the manifest. It keeps the application context for code that
 * has no screen of its own to hand, such as the WebView that loginVerification builds.
 */
public class melvoVanApplication extends Application {

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}

	public static Context getAppContext() {
		return context;
	}
}
