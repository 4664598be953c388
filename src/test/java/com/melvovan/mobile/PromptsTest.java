/*
 * Covers the exit prompt, reached by Back or Log out. Also covers the time-zone prompt Home shows
 * when the device has moved away from a fixed zone chosen in settings. Both prompts are popups
 * found with App.popup, and their buttons are clicked directly. Which prefs survive Yes depends on
 * the remember-me box at login, which home(rememberMe) sets.
 */
package com.melvovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The exit prompt, Back, and the time-zone prompt on Home. */
@RunWith(RobolectricTestRunner.class)
public class PromptsTest {
	@Before
	public void device() {
		App.device();
	}

	private static HomeActivity home(boolean rememberMe) {
		return App.next(App.logIn(App.EMAIL, App.PASSWORD, rememberMe), HomeActivity.class);
	}

	@Test
	public void backOnLoginOpensTheExitPromptAndNoDismissesIt() {
		LoginActivity login = App.start();
		login.onBackPressed();
		assertNotNull(App.popup(login, R.id.exit_ask));
		// No only closes the popup; the login screen keeps running.
		App.popup(login, R.id.exit_no).performClick();
		assertNull(App.popup(login, R.id.exit_ask));
		assertFalse(login.isFinishing());
	}

	@Test
	public void yesClearsPrefsWhenAutomaticLoginIsOn() {
		// With remember-me unchecked, Yes from the frame removes tempid, and Yes from Home also
		// removes the stored phone id.
		HomeActivity home = home(false);
		TabFrame frame = App.tab(home, R.id.home_rankingTab);
		// Log out from the menu opens the same exit prompt that Back does.
		shadowOf((Activity) frame).clickMenuItem(R.id.menu_btn_logout);
		App.popup(frame, R.id.exit_yes).performClick();
		assertTrue(frame.isFinishing());
		assertNull(App.prefs(frame, "tempid"));

		home = home(false);
		shadowOf(home).clickMenuItem(R.id.menu_btn_logout);
		App.popup(home, R.id.exit_yes).performClick();
		assertTrue(home.isFinishing());
		assertNull(App.prefs(home, "tempid"));
		assertNull(App.prefs(home, "id"));
	}

	@Test
	public void yesKeepsPrefsWhenAutomaticLoginIsOff() {
		// With remember-me checked, Yes closes Home but leaves customerid and tempid stored.
		HomeActivity home = home(true);
		home.onBackPressed();
		App.popup(home, R.id.exit_yes).performClick();
		assertTrue(home.isFinishing());
		assertEquals(App.CUSTOMER_ID, App.prefs(home, "customerid"));
		assertNotNull(App.prefs(home, "tempid"));
	}

	@Test
	public void backOnTheOtherScreensGoesHome() {
		TabFrame frame = App.tab(App.home(), R.id.home_summaryTab);
		// Tab 0 holds the summary screen; Back there finishes it and starts Home.
		Activity summary = App.screen(frame, 0);
		summary.onBackPressed();
		assertTrue(summary.isFinishing());
		App.next(summary, HomeActivity.class);
		frame.onBackPressed();
		assertTrue(frame.isFinishing());
		App.next(frame, HomeActivity.class);
	}

	@Test
	public void homeAfterTheDeviceMovedWithSettingsNeverOpenedStaysOpen() {
		// Home is reached first in Los Angeles, then rebuilt after a move to Tokyo. With the
		// timezones setting never changed, no prompt appears and the account still loads.
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		App.home();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertFalse(home.isFinishing());
		assertEquals("$1,250.00", App.text(home, R.id.home_amountEarned));
		assertNull(App.popup(home, R.id.timezone_old));
	}

	/** Home after the device moved from GMT+5 to GMT+9 with the fixed zone "(GMT +5)" chosen. */
	private static HomeActivity movedHome() {
		// Home is reached first at GMT+5, then the fixed zone is chosen, then the device moves
		// four hours east before Home is built again.
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
		App.home();
		App.settings("timezones", "(GMT +5)");
		TimeZone.setDefault(TimeZone.getTimeZone("GMT+09:00"));
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Lets the posted prompt appear before its texts are read.
		App.idle();
		assertEquals("Old Timezone: (GMT +5)", ((TextView) App.popup(home, R.id.timezone_old)).getText().toString());
		assertEquals("New Timezone: (GMT +9)", ((TextView) App.popup(home, R.id.timezone_new)).getText().toString());
		return home;
	}

	private static String chosenZone(Activity screen) {
		return PreferenceManager.getDefaultSharedPreferences(screen).getString("timezones", null);
	}

	@Test
	public void timeZonePromptYesStoresTheMatchingZone() {
		HomeActivity home = movedHome();
		App.popup(home, R.id.timezone_yes).performClick();
		// Yes stores the device's new zone in both the default preferences and the "prefs" file,
		// then restarts Home.
		assertEquals("(GMT +9)", chosenZone(home));
		assertEquals("(GMT +9)", App.prefs(home, "timezones"));
		assertEquals("Timezone was changed.", App.toast());
		App.next(home, HomeActivity.class);
	}

	@Test
	public void timeZonePromptNoKeepsTheOldZone() {
		HomeActivity home = movedHome();
		// No closes the prompt and leaves the chosen zone at its old value.
		App.popup(home, R.id.timezone_no).performClick();
		assertNull(App.popup(home, R.id.timezone_no));
		assertEquals("(GMT +5)", chosenZone(home));
		assertEquals("Timezone was not changed.", App.toast());
		assertFalse(home.isFinishing());
	}
}
