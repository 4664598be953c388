/*
 * Runs sign-in and Home against the site over HTTP. It reads back what the app stored in its
 * "prefs" file, the cookie store and the site's logs. Sign-in happens from the login form, or
 * automatically when a tempid is stored, so tests that need the form remove the tempid first.
 */
package com.melvovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Against the stand-in site: log in, auto sign-in, Home's summary, error reports. */
@RunWith(RobolectricTestRunner.class)
public class SiteTest {
	@Before
	public void device() {
		App.device();
	}

	@Test
	public void rightCredentialsStoreIdsAndHomeShowsTheAccount() {
		LoginActivity login = App.logIn(App.EMAIL, App.PASSWORD);
		assertTrue(login.isFinishing());
		// Only the tempid's length, 32 characters, is checked, not its content.
		assertEquals(32, App.prefs(login, "tempid").length());
		assertEquals("MV2024", App.prefs(login, "couponCode"));
		assertEquals(App.CUSTOMER_ID, App.prefs(login, "customerid"));
		// the session cookie reaches the WebViews' store with its name
		assertTrue(CookieManager.getInstance().getCookie(Constants.URLs.COOKIE_DOMAIN).startsWith("lxtest="));

		HomeActivity home = App.next(login, HomeActivity.class);
		assertEquals("$1,250.00", App.text(home, R.id.home_amountEarned));
		assertEquals("42", App.text(home, R.id.home_customersJoined));
		// Only the label's prefix is fixed; the date after it depends on the clock.
		assertTrue(App.text(home, R.id.home_lastVisitedLabel).startsWith("Since "));
		// the site's lastVisit is kept for the next visit's labels
		assertTrue(Long.parseLong(App.prefs(home, "ticks")) > 621355968000000000L);
	}

	@Test
	public void homeForACustomerTheSiteDoesNotKnowSaysSo() {
		// Replaces the stored customer id with one the site does not know. A new Home then toasts
		// the failure and drops the stored id, but stays open.
		App.home().set("customerid", "00000000-0000-0000-0000-000000000000");
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertFalse(again.isFinishing());
		assertEquals("Unable to access your account. Please try again later.", App.toast());
		assertNull(App.prefs(again, "customerid"));
	}

	@Test
	public void nextHomeShowsTheLastVisitInTheDeviceZone() {
		// The zone is set before login and before the formatter below is built, so both the app
		// and the expected text use Tokyo time.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		long before = System.currentTimeMillis();
		App.home();
		long after = System.currentTimeMillis();
		HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
		String shown = App.text(again, R.id.home_lastVisitedLabel) + " " + App.text(again, R.id.home_lastVisited);
		SimpleDateFormat tokyo = new SimpleDateFormat("'Since' MMM d h:mm a");
		// Login may cross a minute boundary, so the shown time may match the clock read before or
		// after it. The assertion message prints what was shown.
		assertTrue(shown, shown.equals(tokyo.format(new Date(before))) || shown.equals(tokyo.format(new Date(after))));
	}

	@Test
	public void enterOrDoneOnThePasswordFieldLogsIn() {
		// true sends the Enter key to the password field and false the keyboard's Done action;
		// both must start Home.
		for (boolean enter : new boolean[] { true, false }) {
			// a new sign-in each time, not the auto sign-in of the last one's tempid
			RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().remove("tempid").commit();
			LoginActivity login = App.start();
			// Not finishing shows there was no automatic sign-in, so the form is what signs in.
			assertFalse(login.isFinishing());
			((EditText) login.findViewById(R.id.emailTextField)).setText(App.EMAIL);
			EditText password = (EditText) login.findViewById(R.id.passwordTextField);
			password.setText(App.PASSWORD);
			if (enter)
				password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			else
				password.onEditorAction(EditorInfo.IME_ACTION_DONE);
			App.idle();
			App.next(login, HomeActivity.class);
		}
	}

	@Test
	public void wrongOrEmptyCredentialsShowTheSiteReason() {
		// The toast text comes from the site, and no tempid is stored on refusal.
		LoginActivity login = App.logIn(App.EMAIL, "wrong");
		assertEquals("The email or password is incorrect.", App.toast());
		assertNull(App.prefs(login, "tempid"));

		login = App.logIn("", App.PASSWORD);
		assertEquals("Please enter your email and password.", App.toast());
		assertNull(App.prefs(login, "tempid"));
	}

	@Test
	public void storedTempIdOpensHomeFromTheLoginScreen() {
		App.logIn(App.EMAIL, App.PASSWORD);
		// The tempid stored by the first login makes the login screen finish at once and open Home
		// without the form.
		LoginActivity again = App.start();
		assertTrue(again.isFinishing());
		HomeActivity home = App.next(again, HomeActivity.class);
		assertEquals("$1,250.00", App.text(home, R.id.home_amountEarned));
	}

	@Test
	public void tempIdOfAnotherDeviceIsRefused() {
		LoginActivity first = App.logIn(App.EMAIL, App.PASSWORD);
		// The stored phone id no longer matches the device's, and customerid is removed. The login
		// screen then stays open and both customerid and tempid are gone.
		first.set("id", "another-device");
		first.remove("customerid");
		LoginActivity again = App.start();
		assertFalse(again.isFinishing());
		assertNull(App.prefs(again, "customerid"));
		assertNull(App.prefs(again, "tempid"));
	}

	@Test
	public void loggedExceptionReachesTheSite() throws Exception {
		// The nanoTime suffix makes the message differ between runs.
		String marker = "marker-" + System.nanoTime();
		ExceptionHandler.logException(new IllegalStateException(marker));
		List<String> kept = App.kept("ExceptionHandler.aspx");
		// The newest line must start with the exception's class name and contain this test
		// method's stack frame.
		String last = kept.get(kept.size() - 1);
		assertTrue(last.startsWith("java.lang.IllegalStateException"));
		assertTrue(last.contains("SiteTest.loggedExceptionReachesTheSite"));
	}
}
