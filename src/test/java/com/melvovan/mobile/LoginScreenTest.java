/*
 * Checks that the launcher intent resolves to LoginActivity. Also checks that the first start
 * writes the phone id and screen size to the "prefs" file, in both orientations. The land
 * qualifier makes Robolectric pick the landscape layout, which is told apart by its missing wave
 * view.
 */
package com.melvovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The launcher opens the login screen, and the first run stores the device id and screen size. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Before
	public void device() {
		App.device();
	}

	private LoginActivity launch() {
		// Resolving the launcher first fails the test if the manifest names another screen, before
		// App.start builds one.
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(App.launcher(), 0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
		return App.start();
	}

	/** login and login2 hold the same fields; only the portrait layout has the wave. */
	private void assertLoginViews(LoginActivity login, boolean portrait) {
		assertEquals(portrait, login.findViewById(R.id.login_wave) != null);
		for (int id : new int[] { R.id.emailTextField, R.id.passwordTextField, R.id.login_rmbr_me, R.id.loginButton })
			assertNotNull(login.findViewById(id));
	}

	@Test
	public void portraitShowsLoginAndStoresDevice() {
		LoginActivity login = launch();
		assertLoginViews(login, true);
		SharedPreferences prefs = login.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		assertEquals(App.DEVICE_ID, prefs.getString("id", null));
		// -1 as the fallback makes a missing key fail the comparison.
		assertEquals(login.getResources().getDisplayMetrics().widthPixels, prefs.getInt("screenWidth", -1));
		assertEquals(login.getResources().getDisplayMetrics().heightPixels, prefs.getInt("screenHeight", -1));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsLogin2AndStoresPortraitSize() {
		LoginActivity login = launch();
		assertLoginViews(login, false);
		SharedPreferences prefs = login.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		// In landscape the stored width is the display's height, so the values keep their portrait
		// meaning. A display 800 wide and 480 high stores screenWidth 480 and screenHeight 800.
		assertEquals(login.getResources().getDisplayMetrics().heightPixels, prefs.getInt("screenWidth", -1));
		assertEquals(login.getResources().getDisplayMetrics().widthPixels, prefs.getInt("screenHeight", -1));
	}
}
