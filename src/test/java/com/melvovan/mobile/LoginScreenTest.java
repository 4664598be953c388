package com.melvovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Job 1: the launcher opens the login screen, and the first run stores the device id and screen size. */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

	@Before
	public void device() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
	}

	private LoginActivity launch() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
		assertEquals(LoginActivity.class.getName(), launcher.activityInfo.name);
		return Robolectric.buildActivity(LoginActivity.class, main).setup().get();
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
		assertEquals("356938035643809", prefs.getString("id", null));
		int width = login.getResources().getDisplayMetrics().widthPixels;
		int height = login.getResources().getDisplayMetrics().heightPixels;
		assertEquals(width, prefs.getInt("screenWidth", -1));
		assertEquals(height, prefs.getInt("screenHeight", -1));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeShowsLogin2AndStoresPortraitSize() {
		LoginActivity login = launch();
		assertLoginViews(login, false);
		SharedPreferences prefs = login.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		assertEquals(login.getResources().getDisplayMetrics().heightPixels, prefs.getInt("screenWidth", -1));
		assertEquals(login.getResources().getDisplayMetrics().widthPixels, prefs.getInt("screenHeight", -1));
	}
}
