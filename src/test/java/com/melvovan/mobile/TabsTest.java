/*
 * Drives Home's five tiles into the tab frame and checks each tab's screen: which segment starts
 * checked, which URL its WebView loads for given settings, and what the frame shows. URLs come
 * from the shadow WebView's last loaded URL, so they show the query the app built. TILES is in tab
 * order, so a tile's index is the tab it should open.
 */
package com.melvovan.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Home's tiles, the tab frame, its five screens and the loading overlay. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	private static final int[] TILES = { R.id.home_summaryTab, R.id.home_rankingTab, R.id.home_paymentsTab,
			R.id.home_rewardsTab, R.id.home_reportsTab };

	@Before
	public void device() {
		App.device();
	}

	private static boolean checked(Activity screen, int segment) {
		return ((RadioButton) screen.findViewById(segment)).isChecked();
	}

	private static String loaded(Activity screen) {
		// WebActivity uses a bare WebView as its content view, so it is the content frame's first
		// child. The segment screens keep theirs under segmentWebView.
		WebView web = screen instanceof WebActivity
				? (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0)
				: (WebView) screen.findViewById(R.id.segmentWebView);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void homeTilesOpenTheTabFrameOnTheirTabs() {
		HomeActivity home = App.home();
		for (int tab = 0; tab < TILES.length; tab++) {
			TabFrame frame = App.tab(home, TILES[tab]);
			assertEquals(tab, frame.getTabHost().getCurrentTab());
			// A new Home for each tile, since the previous one has already started its frame.
			home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		}
		// The Home tile restarts Home itself.
		home.findViewById(R.id.home_homeTab).performClick();
		App.next(home, HomeActivity.class);
	}

	@Test
	public void tabFrameShowsItsTabsLabelsAndRestoresTheSavedTab() {
		App.settings("timezones", "(GMT -3)");
		TabFrame frame = App.tab(App.home(), R.id.home_rankingTab);
		assertEquals(5, frame.getTabWidget().getTabCount());
		assertEquals("MV2024", App.text(frame, R.id.frame_cc));
		// The fixed zone "(GMT -3)" is shown as hours and minutes followed by GMT.
		assertEquals("-3:00GMT", App.text(frame, R.id.frame_timezone));

		frame.getTabHost().setCurrentTab(3);
		// Pausing saves the current tab. The next frame restores it after its delay, which
		// App.later lets run.
		frame.onPause();
		TabFrame again = Robolectric.buildActivity(TabFrame.class).setup().get();
		App.later();
		assertEquals(3, again.getTabHost().getCurrentTab());

		// on Automatic, the device's zone, half-hour ones with their minutes
		App.settings("timezones", "Automatic");
		for (String[] zone : new String[][] { { "Asia/Kolkata", "+5:30GMT" }, { "America/St_Johns", "-3:30GMT" } }) {
			TimeZone.setDefault(TimeZone.getTimeZone(zone[0]));
			// Half-hour zones keep their minutes: India's +5:30 and Newfoundland's -3:30.
			assertEquals(zone[1], App.text(Robolectric.buildActivity(TabFrame.class).setup().get(), R.id.frame_timezone));
		}
	}

	@Test
	public void accountWithoutCouponShowsDisabled() {
		// An account the site gives no coupon code; the frame then shows Disabled.
		LoginActivity login = App.logIn("newcomer@rewards.example", "Tulip7");
		TabFrame frame = App.tab(App.next(login, HomeActivity.class), R.id.home_summaryTab);
		assertEquals("Disabled", App.text(frame, R.id.frame_cc));
	}

	@Test
	public void infoButtonShowsTheCurrentTabsOverlay() {
		TabFrame frame = App.tab(App.home(), R.id.home_rewardsTab);
		// The info overlay's text follows the current tab, here rewards, and clicking its backdrop
		// closes it.
		frame.findViewById(R.id.frame_info_button).performClick();
		TextView info = (TextView) App.popup(frame, R.id.info_summary);
		assertEquals(frame.getString(R.string.info_summary_rewards), info.getText().toString());
		((View) info.getParent()).performClick();
		assertNull(App.popup(frame, R.id.info_summary));
	}

	@Test
	public void eachScreenLoadsItsPagesWithTheSettings() {
		App.settings("timezones", "(GMT +5)");
		App.settings("results_per_page", "50");
		TabFrame frame = App.tab(App.home(), R.id.home_summaryTab);

		// The summary sends the chosen zone as whole hours, so "(GMT +5)" gives timezone=5.
		Activity summary = App.screen(frame, 0);
		assertTrue(checked(summary, R.id.rb11));
		assertEquals(Constants.URLs.REWARD_SUMMARY + "?timeframe=0&timezone=5", loaded(summary));
		summary.findViewById(R.id.rb13).performClick();
		// Clicking another segment reloads the page with that segment's timeframe and moves the
		// check.
		assertEquals(Constants.URLs.REWARD_SUMMARY + "?timeframe=3&timezone=5", loaded(summary));
		assertTrue(checked(summary, R.id.rb13) && !checked(summary, R.id.rb11));

		Activity ranking = App.screen(frame, 1);
		assertTrue(checked(ranking, R.id.rb21));
		assertEquals(Constants.URLs.RANKING + "?timeframe=0", loaded(ranking));
		ranking.findViewById(R.id.rb23).performClick();
		assertEquals(Constants.URLs.RANKING + "?timeframe=2", loaded(ranking));
		// The ranking screen hides its fourth segment.
		assertEquals(View.GONE, ranking.findViewById(R.id.rb24).getVisibility());

		Activity rewards = App.screen(frame, 3);
		assertTrue(checked(rewards, R.id.rb31));
		// Rewards sends the zone in milliseconds: 5 h × 3,600,000 ms = 18,000,000. rpp is the
		// results-per-page setting and p starts at 1.
		assertEquals(Constants.URLs.USER_REWARDS + "?rpp=50&p=1&r=0&offset=18000000", loaded(rewards));
		rewards.findViewById(R.id.rb34).performClick();
		assertEquals(Constants.URLs.USER_REWARDS + "?rpp=50&p=1&r=3&offset=18000000", loaded(rewards));

		Activity reports = App.screen(frame, 4);
		assertTrue(checked(reports, R.id.rb41));
		// The width is in dp scaled to 87%. For example, 480 px at density 1.5 is 320 dp, times
		// 0.87 is 278.4, which the int cast cuts to 278.
		int width = (int) (frame.getSharedPreferences("prefs", 0).getInt("screenWidth", -1)
				/ frame.getSharedPreferences("prefs", 0).getFloat("screenDensity", -1) * 0.87);
		assertEquals(Constants.URLs.PERFORMANCE + "?w=" + width, loaded(reports));
		reports.findViewById(R.id.rb43).performClick();
		// The third segment switches reports to another page with the same w.
		assertEquals(Constants.URLs.REFERRAL_STATUS + "?w=" + width, loaded(reports));
	}

	@Test
	public void paymentsTabLoadsItsPage() {
		App.settings("timezones", "(GMT -8)");
		TabFrame frame = App.tab(App.home(), R.id.home_paymentsTab);
		WebActivity payments = (WebActivity) App.screen(frame, 2);
		// -8 h gives -28,800,000 ms. Results per page is not set in this test, and the page asks
		// for 20.
		assertEquals(Constants.URLs.PAYMENTS + "?rpp=20&p=1&offset=-28800000", loaded(payments));
	}

	@Test
	public void loadingOverlayShowsWhileAPageLoads() {
		TabFrame frame = App.tab(App.home(), R.id.home_summaryTab);
		Activity summary = App.screen(frame, 0);
		WebView web = (WebView) summary.findViewById(R.id.segmentWebView);
		// The client's callbacks are called directly, without a real page load, to watch the
		// overlay popup come and go.
		shadowOf(web).getWebViewClient().onPageStarted(web, Constants.URLs.REWARD_SUMMARY, null);
		assertNotNull(App.popup(summary, R.id.loading_layout));
		shadowOf(web).getWebViewClient().onPageFinished(web, Constants.URLs.REWARD_SUMMARY);
		assertNull(App.popup(summary, R.id.loading_layout));
	}
}
