/*
 * The three empty shadows declare no @Implementation, so Robolectric runs the framework's real
 * TabHost, TabSpec and TabActivity code. TabScreens replaces how LocalActivityManager launches
 * screens, building them with Robolectric and keeping one per tab id.
 */
package com.melvovan.mobile;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for tabs. Robolectric's own TabHost, TabSpec and TabActivity shadows are fakes
 * (addTab adds no indicator and starts no screen), and LocalActivityManager can't launch a screen
 * there. These let the framework's own tab code run, and build each tab's screen with Robolectric.
 */
public final class TabHostShadows {

	@Implements(TabHost.class)
	public static class PassThroughTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PassThroughTabSpec {
	}

	@Implements(TabActivity.class)
	public static class PassThroughTabActivity extends ShadowActivityGroup {
	}

	/** Starts each tab's screen once, as the device does, and hands its window to the TabHost. */
	@Implements(LocalActivityManager.class)
	public static class TabScreens {
		/**
		 * One screen per tab id, kept for this manager's lifetime, so returning to a tab reuses
		 * its screen.
		 */
		private final Map<String, Activity> screens = new HashMap<>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity screen = screens.get(id);
			if (screen == null) {
				// Needs an explicit component in the intent. A class that is not an Activity makes
				// asSubclass throw.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// Runs create, start, postCreate and resume, so the screen is resumed like a tab
				// in front.
				screen = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				screens.put(id, screen);
			}
			return screen.getWindow();
		}

		@Implementation
		protected Activity getActivity(String id) {
			// Null for a tab whose screen was never started.
			return screens.get(id);
		}
	}
}
