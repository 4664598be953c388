/*
 * Shared helpers that drive the app through Robolectric the way a member would. device() resets
 * the emulated phone, start and logIn build the login screen from the launcher intent, and next
 * follows whatever screen the previous one started. popup, text, toast, prefs and kept read back
 * what the screens and the site produced. Most helpers idle the main looper themselves, because
 * replies to the app's background work arrive there. Tests call device() first, in @Before, so
 * each one starts from the same zone and phone id.
 */
package com.melvovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.ShadowToast;

/** Runs the app as a member would, from its launcher, against the stand-in site. */
final class App {
	/**
	 * Values the tests compare with what the app stores and the site returns. DEVICE_ID is also
	 * what the TelephonyManager reports once device() has run.
	 */
	static final String DEVICE_ID = "356938035643809";
	static final String EMAIL = "member@rewards.example";
	static final String PASSWORD = "Sunflower42";
	static final String CUSTOMER_ID = "3f2504e0-4f89-11d3-9a0c-0305e82c3301";

	/** The zone the device starts each test in; a test may move the device elsewhere. */
	private static final TimeZone ZONE = TimeZone.getDefault();

	/**
	 * The device: in its starting zone, a phone id the app may read, and background tasks run in
	 * step with the test.
	 */
	static void device() {
		// Put back first, because tests change the process-wide default zone.
		TimeZone.setDefault(ZONE);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
		// AsyncTask background work runs at once on the calling thread; results posted to the main
		// looper still wait for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/**
	 * Names the package rather than a class, so the manifest's launcher entry decides which screen
	 * opens.
	 */
	static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
	}

	static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class, launcher()).setup().get();
	}

	/** Starts the app and logs in through the login button. */
	static LoginActivity logIn(String email, String password) {
		return logIn(email, password, true);
	}

	/** The same, with remember-me as given; automatic login is then set to its inverse. */
	static LoginActivity logIn(String email, String password, boolean rememberMe) {
		LoginActivity login = start();
		((CheckBox) login.findViewById(R.id.login_rmbr_me)).setChecked(rememberMe);
		((EditText) login.findViewById(R.id.emailTextField)).setText(email);
		((EditText) login.findViewById(R.id.passwordTextField)).setText(password);
		// The click only starts the request. idle() then lets the reply be handled, so callers can
		// read toasts, prefs and the next started screen.
		login.findViewById(R.id.loginButton).performClick();
		idle();
		return login;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the screens' delayed steps (TabFrame restores its tab after 60 ms) run. */
	static void later() {
		// 200 ms on the paused main looper leaves room beyond the 60 ms delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	/** Home, after logging in through the login screen. */
	static HomeActivity home() {
		return next(logIn(EMAIL, PASSWORD), HomeActivity.class);
	}

	/** Clicks a Home tile and builds the tab frame that it opens. */
	static TabFrame tab(HomeActivity home, int tile) {
		home.findViewById(tile).performClick();
		TabFrame frame = next(home, TabFrame.class);
		// Runs after the frame is built, so its delayed tab restore has happened before the caller
		// checks the current tab.
		later();
		return frame;
	}

	/** The screen in a tab of the tab frame. */
	static Activity screen(TabFrame frame, int tab) {
		// Switching tabs first makes the frame start that tab's screen if needed, so getActivity
		// finds it under the current tag.
		frame.getTabHost().setCurrentTab(tab);
		return frame.getLocalActivityManager().getActivity(frame.getTabHost().getCurrentTabTag());
	}

	/** The popup window of a screen that holds the view {@code id}, or null. */
	static View popup(Activity screen, int id) {
		idle();
		// Popups are separate windows, not children of the screen's view tree, so the search goes
		// through the window manager's list of added views.
		ShadowWindowManagerImpl windows = Shadow.extract(screen.getSystemService(Context.WINDOW_SERVICE));
		for (View view : windows.getViews()) {
			View found = view.findViewById(id);
			// The context check skips matching views that belong to other screens' windows still
			// registered in the same test.
			if (found != null && found.getContext() == screen)
				return found;
		}
		return null;
	}

	static void settings(String key, String value) {
		// commit writes at once, so a screen built right afterwards reads the value.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString(key, value).commit();
	}

	/** Builds the screen that {@code from} started last, which must be of class {@code screen}. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		// Each call takes one started intent off the queue. If nothing was started, the intent is
		// null and getComponent throws.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	static String prefs(Activity screen, String key) {
		// The app's private "prefs" file, separate from the default preferences that settings
		// writes.
		return screen.getSharedPreferences("prefs", Context.MODE_PRIVATE).getString(key, null);
	}

	/** What the site kept of the posts to one of its pages, one line a post. */
	static List<String> kept(String page) throws IOException {
		// Read relative to the working directory. A page that was never posted to yields an empty
		// list rather than an error.
		Path log = Paths.get("target", "site", page + ".log");
		return Files.exists(log) ? Files.readAllLines(log, StandardCharsets.UTF_8) : List.of();
	}
}
