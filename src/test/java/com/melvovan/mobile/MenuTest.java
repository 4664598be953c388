/*
 * Exercises the options menu on the two screens that carry it, Home and the tab frame, running
 * every check once per screen. Settings, FAQ and feedback each open a new screen, which is read
 * through App.next. About and the terms it leads to are popups, read through App.popup. Feedback
 * posts are counted in the site's feedback.aspx log before and after, so earlier posts from other
 * tests do not matter.
 */
package com.melvovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The options menu on Home and the tab frame, settings, feedback and the FAQ. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Before
	public void device() {
		App.device();
	}

	/** Home, then the tab frame that its summary tile opens: the two screens with the menu. */
	private Activity[] menuScreens() {
		HomeActivity home = App.home();
		TabFrame frame = App.tab(home, R.id.home_summaryTab);
		// The Home returned is newly built, not the one whose tile opened the frame, since that
		// one has already started the frame.
		return new Activity[] { Robolectric.buildActivity(HomeActivity.class).setup().get(), frame };
	}

	@Test
	public void menuHasSixItemsAndRefreshRestartsTheScreen() {
		for (Activity screen : menuScreens()) {
			Menu menu = new RoboMenu(screen);
			assertTrue(screen.onCreateOptionsMenu(menu));
			assertEquals(6, menu.size());
			assertEquals("Log out", menu.findItem(R.id.menu_btn_logout).getTitle());
			// Refresh finishes the screen and starts the same class again, which App.next checks
			// by class name.
			assertTrue(shadowOf(screen).clickMenuItem(R.id.menu_btn_refresh));
			assertTrue(screen.isFinishing());
			App.next(screen, screen.getClass());
		}
	}

	@Test
	public void settingsLockDstForAutomaticAndShowResultsPerPage() {
		// Set before the screens are built, so the settings screen's summary reads 50.
		App.settings("results_per_page", "50");
		for (Activity screen : menuScreens()) {
			shadowOf(screen).clickMenuItem(R.id.menu_btn_settings);
			SettingsActivity settings = App.next(screen, SettingsActivity.class);
			ListPreference zones = (ListPreference) settings.findPreference("timezones");
			CheckBoxPreference dst = (CheckBoxPreference) settings.findPreference("dst");
			assertEquals("Currently set to 50.", settings.findPreference("results_per_page").getSummary());
			// No test sets this key here, so Automatic comes from the preference defaults the
			// Application loads.
			assertEquals("Automatic", zones.getValue());
			assertFalse(dst.isEnabled());

			// Choosing a fixed zone is accepted, enables the dst box and restarts the settings
			// screen.
			assertTrue(zones.getOnPreferenceChangeListener().onPreferenceChange(zones, "(GMT +2)"));
			assertTrue(dst.isEnabled());
			assertTrue(settings.isFinishing());
			App.next(settings, SettingsActivity.class);
			// This listener belongs to the first settings instance, which still holds its
			// preferences. Switching back to Automatic there locks dst again.
			zones.getOnPreferenceChangeListener().onPreferenceChange(zones, "Automatic");
			assertFalse(dst.isEnabled());
		}
	}

	@Test
	public void aboutOpensTermsWhichCloseOnlyThroughTheirButton() {
		for (Activity screen : menuScreens()) {
			shadowOf(screen).clickMenuItem(R.id.menu_btn_about);
			// The about popup's terms button replaces that popup with the terms popup.
			App.popup(screen, R.id.about_terms_button).performClick();
			assertNull(App.popup(screen, R.id.about_terms_button));
			View title = App.popup(screen, R.id.terms_conditions_title);
			((View) title.getParent()).performClick();
			assertNotNull(App.popup(screen, R.id.terms_conditions_title));
			App.popup(screen, R.id.terms_conditions_btn).performClick();
			assertNull(App.popup(screen, R.id.terms_conditions_title));
		}
	}

	@Test
	public void faqShowsTheFaqPageAndBackCloses() {
		for (Activity screen : menuScreens()) {
			shadowOf(screen).clickMenuItem(R.id.menu_btn_faq);
			FAQActivity faq = App.next(screen, FAQActivity.class);
			// getLastLoadedUrl is the last URL passed to loadUrl.
			assertEquals(Constants.URLs.FAQ, shadowOf((WebView) faq.findViewById(R.id.faq_webview)).getLastLoadedUrl());
			faq.findViewById(R.id.faq_back).performClick();
			assertTrue(faq.isFinishing());
		}
	}

	@Test
	public void feedbackPostsDescriptionEmailAndScreenshot() throws Exception {
		for (Activity screen : menuScreens()) {
			int before = App.kept("feedback.aspx").size();
			shadowOf(screen).clickMenuItem(R.id.menu_btn_sendfeedback);
			// The screenshot is saved to the app's files before the feedback screen starts, so it
			// already has bytes here.
			assertTrue(screen.getFileStreamPath("bitmap.png").length() > 0);
			SendFeedbackActivity feedback = App.next(screen, SendFeedbackActivity.class);
			((EditText) feedback.findViewById(R.id.sendfb_email)).setText("member@rewards.example");
			((EditText) feedback.findViewById(R.id.sendfb_desc)).setText("The ranking tab is schön.");
			((CheckBox) feedback.findViewById(R.id.sendfb_image)).setChecked(true);
			// The click posts in the background; idle() lets the reply show its toast and finish
			// the screen.
			feedback.findViewById(R.id.sendfb_submit_button).performClick();
			App.idle();

			assertEquals("Thank you for your feedback.", App.toast());
			assertTrue(feedback.isFinishing());
			List<String> kept = App.kept("feedback.aspx");
			assertEquals(before + 1, kept.size());
			// kept.get(before) is the line added by this post, the first one after the lines
			// counted at the start.
			JSONObject sent = new JSONObject(kept.get(before));
			// The non-ASCII description checks that the text comes through the post unchanged.
			assertEquals("The ranking tab is schön.", sent.getString("desc"));
			assertEquals("member@rewards.example", sent.getString("email"));
			assertEquals(App.CUSTOMER_ID, sent.getString("customer_id"));
			assertEquals(App.DEVICE_ID, sent.getString("id"));
			// The MIME decoder tolerates line breaks in the Base64 text. The first two bytes must
			// be JPEG's start-of-image marker, FF D8.
			byte[] jpeg = java.util.Base64.getMimeDecoder().decode(sent.getString("screenshot"));
			assertEquals(0xFF, jpeg[0] & 0xFF);
			assertEquals(0xD8, jpeg[1] & 0xFF);
		}
	}

	@Test
	public void feedbackWithoutDescriptionSendsNothing() throws Exception {
		// Only Home is used. A missing description gets a toast, the screen stays open, and the
		// log count does not change.
		Activity home = menuScreens()[0];
		int before = App.kept("feedback.aspx").size();
		shadowOf(home).clickMenuItem(R.id.menu_btn_sendfeedback);
		SendFeedbackActivity feedback = App.next(home, SendFeedbackActivity.class);
		((EditText) feedback.findViewById(R.id.sendfb_email)).setText("member@rewards.example");
		feedback.findViewById(R.id.sendfb_submit_button).performClick();
		App.idle();
		assertEquals("Need a description for the feedback.", App.toast());
		assertFalse(feedback.isFinishing());
		assertEquals(before, App.kept("feedback.aspx").size());
	}
}
