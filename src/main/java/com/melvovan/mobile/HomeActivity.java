/*
 * Shows the signed-in account summary. onCreate confirms a customer id, or runs loginVerification,
 * and then handleVerification posts the id and a last-visit time to the home data URL; loadJSON
 * fills the labels from the reply and stores the returned lastVisit ticks in the "prefs" store for
 * the next visit. convertTicksToDate turns a stored tick string into display text in the zone
 * chosen in default preferences. A delayed PromptTimeZoneTask offers to switch that preference
 * when the device's raw offset has changed since the last run. Tab images finish this screen
 * before starting the next one, and the shared popup field lets a back press close an open overlay
 * first.
 */
package com.melvovan.mobile;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Activity displays a summary of a user's account.
 * A user must first log in before they can access this view.
 */
public class HomeActivity extends BaseActivity {
    /**
     * Any exception thrown during setup is logged, and the user is sent to LoginActivity instead
     * of seeing a half-built screen.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.home);
			// This is the default error text for every toast.show() failure path below; loadJSON
			// swaps in its own message when the reply is empty.
			setToastText("An error occured during operation.");
			String customerId = get("customerid");

			// With no stored customer id, loginVerification decides whether to load data or go to
			// login. A stored id skips the check.
			if (customerId == null) {
				Boolean verified = loginVerification();
				handleVerification(verified);
			} else {
				handleVerification(true);
			}


			// On releases before Honeycomb, handleVerification has already filled the labels
			// synchronously by the time the tabs are built here.
			buildContent();
			
			// These are two separate stores: the default preferences hold user settings such as
			// timezones and dst, while "prefs" holds session values such as rememberMe, ticks and
			// last_timezone.
			SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences sp = this.getSharedPreferences("prefs", MODE_PRIVATE);

			SharedPreferences.Editor editor = defaultSP.edit();
			// automatic_login is stored as the inverse of rememberMe. A missing rememberMe reads
			// as false, so automatic_login becomes true.
			editor.putBoolean("automatic_login", !sp.getBoolean("rememberMe", false));
			editor.commit();

			// Opening the home screen resets the stored tab index to 0, the summary tab.
			this.set("currentTab", 0);

		} catch (Exception e) {
                    ExceptionHandler.logException(e);
			finish();
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);
		}
	}
    /**
     * Programmatically constructs all content missing from layout.
     */
	private void buildContent(){
		ImageView homeTab = (ImageView)findViewById(R.id.home_homeTab);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) homeTab.getLayoutParams();
		
		// Three tabs share the width minus 30 pixels. For example, a 1080-pixel screen gives (1080
		// - 30) / 3 = 350.
		int tabWidth = (this.getInt("screenWidth") - 30) / 3;
		
		int tabHeight;
		
		double tabHeightRatio= 0.56;
		
		// Height is 56% of the width plus 20 pixels. For a width of 350 that is (int)(196.0) + 20
		// = 216.
		tabHeight = (int) (tabHeightRatio * tabWidth) + 20;
		
		// params belongs to the home tab. Each of the other four tabs below is handed this same
		// params object through setLayoutParams.
		params.height = tabHeight;
		params.width = tabWidth;
		
		// The home tab restarts HomeActivity itself instead of opening TabFrame, and it leaves
		// currentTab untouched.
		homeTab.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				finish();
				startActivity(new Intent(HomeActivity.this, HomeActivity.class));
			}
		});
		
		ImageView paymentsTab = (ImageView)findViewById(R.id.home_paymentsTab);
		paymentsTab.setLayoutParams(params);
		paymentsTab.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				set("currentTab", 2);
				launchTab(2);
			}
		});
		
		ImageView summaryTab = (ImageView)findViewById(R.id.home_summaryTab);
		summaryTab.setLayoutParams(params);
		summaryTab.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				set("currentTab", 0);
				launchTab(0);
			}
		});
		
		ImageView rankingTab = (ImageView)findViewById(R.id.home_rankingTab);
		rankingTab.setLayoutParams(params);
		rankingTab.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				set("currentTab", 1);
				launchTab(1);
			}
		});
		
		ImageView rewardsTab = (ImageView)findViewById(R.id.home_rewardsTab);
		rewardsTab.setLayoutParams(params);
		rewardsTab.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				set("currentTab", 3);
				launchTab(3);
			}
		});
                final ImageView reportsTab = (ImageView)findViewById(R.id.home_reportsTab);
		reportsTab.setLayoutParams(params);
		reportsTab.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				set("currentTab", 4);
				launchTab(4);
			}
		});
		
		// In landscape the content row turns horizontal, the logo shrinks and the margins tighten,
		// so the content can sit side by side.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) { 
			LinearLayout horizontal = (LinearLayout)findViewById(R.id.home_contentLayout);
			horizontal.setOrientation(LinearLayout.HORIZONTAL);
			
			ImageView img = (ImageView)findViewById(R.id.home_logo);
			LinearLayout.LayoutParams imgParams = (LinearLayout.LayoutParams) img.getLayoutParams();
			imgParams.setMargins(0, 0, 0, 0);
			// The logo is scaled to 90% of its laid-out size. For example, 200 becomes
			// (int)(180.0) = 180.
			imgParams.width = (int) (imgParams.width * 0.9);
			imgParams.height = (int) (imgParams.height * 0.9);
			img.setLayoutParams(imgParams);
			
			LinearLayout row1 = (LinearLayout)findViewById(R.id.home_nav_row1);
			LinearLayout.LayoutParams row1Params = (LinearLayout.LayoutParams) row1.getLayoutParams();
			row1Params.setMargins(15, 5, 15, 0);
			row1.setLayoutParams(row1Params);
		
			LinearLayout row2 = (LinearLayout)findViewById(R.id.home_nav_row2);
			LinearLayout.LayoutParams row2Params = (LinearLayout.LayoutParams) row2.getLayoutParams();
			// The top margin of -1 pulls the second nav row one pixel up against the first.
			row2Params.setMargins(15, -1, 15, 2);
			row2.setLayoutParams(row2Params);
			
			TableLayout table = (TableLayout)findViewById(R.id.home_table);
			LinearLayout.LayoutParams tableParams = (LinearLayout.LayoutParams) table.getLayoutParams();
			tableParams.setMargins(15, 1, 15, 0);
			table.setLayoutParams(tableParams);
		}
	}
	
	/**
	 * This screen is closed before TabFrame starts. TabFrame receives the chosen index in the
	 * "currentTab" extra.
	 */
	private void launchTab(int tabId){
		finish();
	    Intent i = new Intent(HomeActivity.this, TabFrame.class);
	    i.putExtra("currentTab", tabId);
	    startActivity(i);
	
	}
	
	@Override
	protected void handleString(String jsonString){
		try {
			loadJSON(jsonString);
		} catch (JSONException e) {
                    ExceptionHandler.logException(e);
		}
		setFonts();
	}
	
	@Override
	protected void handleVerification(Boolean verified) {
		// When verification fails, the else branch closes this screen and opens login. When it
		// succeeds, the time zone check runs first and then the data request.
		if (verified) {

			JSONObject jsonObj = new JSONObject();
			try {
				SharedPreferences sp = this.getSharedPreferences("prefs", MODE_PRIVATE);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// The literal string "null" is the marker for no stored visit. convertTicksToDate
				// treats it as the start of the current month.
				String ticks = sp.getString("ticks", "null");

				// -1 marks an offset that was never recorded.
				int tz = sp.getInt("last_timezone", -1);

				String timezoneVal = prefs.getString("timezones", null);
				// On the first run the device offset is only recorded, with no prompt.
				if (tz == -1) {
					int defaultTimezone = java.util.TimeZone.getDefault().getRawOffset();
					sp.edit().putInt("last_timezone", defaultTimezone).commit();
				} else if (tz != java.util.TimeZone.getDefault().getRawOffset() && !timezoneVal.equals("Automatic")) {
					PromptTimeZoneTask task = new PromptTimeZoneTask();
					task.execute();
				}
				// The current offset is written on every verified load, so a changed offset
				// triggers the prompt only once.
				int defaultTimezone = java.util.TimeZone.getDefault().getRawOffset();
				sp.edit().putInt("last_timezone", defaultTimezone).commit();

				// The server receives the full locale string in dateTimes[1] as lastVisit.
				String[] dateTimes = convertTicksToDate(ticks);
				String customerId = get("customerid");
				jsonObj.put("customerId", customerId);
				jsonObj.put("lastVisit", dateTimes[1]);

				// From Honeycomb on, where the network may not be used on the main thread, the
				// request goes through HttpAsyncTask. Older releases block on the calling thread
				// and load the reply directly.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					HttpAsyncTask task = new HttpAsyncTask();
					HttpPackage p = new HttpPackage(jsonObj,
							Constants.URLs.HOMEDATA, false);
					task.execute(p);
				} else {
					String jsonString = MelvoVanHttpClient.sendRequest(jsonObj, Constants.URLs.HOMEDATA, false);
					loadJSON(jsonString);
					setFonts();
				}

			} catch (JSONException e) {
                            // Request and network failures show the default error toast. The key
                            // store and certificate failures further down are only logged, with no
                            // toast.
                            ExceptionHandler.logException(e);
				toast.show();
			} catch (SocketTimeoutException e) {
                            ExceptionHandler.logException(e);
				toast.show();
			} catch (ClientProtocolException e) {
                            ExceptionHandler.logException(e);
				toast.show();
			} catch (URISyntaxException e) {
                            ExceptionHandler.logException(e);
				toast.show();
			} catch (IOException e) {
                            ExceptionHandler.logException(e);
				toast.show();
			} catch (KeyManagementException e) {
                            ExceptionHandler.logException(e);
			} catch (NoSuchAlgorithmException e) {
                            ExceptionHandler.logException(e);
			} catch (KeyStoreException e) {
                            ExceptionHandler.logException(e);
			} catch (UnrecoverableKeyException e) {
                            ExceptionHandler.logException(e);
			} catch (CertificateException e) {
                            ExceptionHandler.logException(e);
			}
		} else {
			finish();
			Intent i = new Intent(this, LoginActivity.class);
			startActivity(i);

		}
	}

	private void loadJSON(String jsonString) throws JSONException {
		// A null reply clears the whole "prefs" store, including the stored ticks and
		// last_timezone, before the message is shown.
		if (jsonString == null) {
			SharedPreferences sp = this.getSharedPreferences("prefs", MODE_PRIVATE);
			sp.edit().clear().commit();
			setToastText("Unable to access your account. Please try again later.");
			toast.show();
			return;
		}

		// getString throws JSONException when lastVisit, amountEarned or customersJoined is
		// missing. The callers catch and log that exception.
		JSONObject jsonObj = new JSONObject(jsonString);
		SharedPreferences sp = this.getSharedPreferences("prefs", MODE_PRIVATE);
		String ticks = sp.getString("ticks", "null");
		String[] dateTimes = convertTicksToDate(ticks);

		TextView since = (TextView) findViewById(R.id.home_lastVisitedLabel);
		// Index 2 holds the "Since" label and index 0 holds the time.
		since.setText(dateTimes[2]);
		TextView lastVisited = (TextView) findViewById(R.id.home_lastVisited);
		lastVisited.setText(dateTimes[0]);

		// The server's lastVisit tick string becomes the value converted on the next load.
		sp.edit().putString("ticks", jsonObj.getString("lastVisit")).commit();

		TextView amountEarned = (TextView) findViewById(R.id.home_amountEarned);
		amountEarned.setText(jsonObj.getString("amountEarned"));
		TextView customersJoined = (TextView) findViewById(R.id.home_customersJoined);
		customersJoined.setText(jsonObj.getString("customersJoined"));

	}

	/**
	 * Extracts date and time information from the last visited time and formats
	 * it into readable strings.
	 * 
	 * @param ticks
	 *            The last visited time.
	 * @return String[] containing the time as hours and minutes, the full
	 *         date and time, and a "Since" date label.
	 */
	private String[] convertTicksToDate(String ticks) {
		String[] dateTimes = new String[3];
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// A missing preference, which reads as "null", and "Automatic" both use the device's
		// default zone.
		String tzValue = sp.getString("timezones", "null");
                java.util.TimeZone selectedTz;
		if (tzValue.equals("Automatic") || tzValue.equals("null"))
		{
			selectedTz = java.util.TimeZone.getDefault();
		} else {
			String zoneId = "";
			int offset =0;
			// The offset is the whole-hour number between the sign and ')'. For example, "(GMT
			// +5)" gives "5", which is 18,000,000 ms, and "(GMT -8)" gives -8, which is
			// -28,800,000 ms. A value with neither sign leaves the offset at 0.
			if (tzValue.contains("+")) {
				int lower = tzValue.indexOf('+') + 1;
				int upper = tzValue.indexOf(')');
				int hours = Integer.parseInt(tzValue.substring(lower, upper));
				offset = hours * 1000 * 60 * 60;
			} else if (tzValue.contains("-")) {
				int lower = tzValue.indexOf('-') + 1;
				int upper = tzValue.indexOf(')');
				int hours = Integer.parseInt(tzValue.substring(lower, upper)) * -1; 
				offset = hours * 1000 * 60 * 60;
			}
			// The first zone id listed for that raw offset is used, so that zone's daylight rules
			// apply to the Calendar below.
			zoneId = java.util.TimeZone.getAvailableIDs(offset)[0];
			selectedTz = java.util.TimeZone.getTimeZone(zoneId);
			
			
			
		}
		
		// With no stored visit, the summary counts from the first day of the current month at
		// midnight.
		if (ticks.equals("null")) {
			Calendar calendar =java.util.Calendar.getInstance(selectedTz);
			Date date = new Date();
			calendar.setTime(date);
			calendar.set(java.util.Calendar.DATE, 1);
			// Setting HOUR to 0 together with AM gives midnight on the 12-hour fields.
			calendar.set(java.util.Calendar.HOUR , 0);
			calendar.set(java.util.Calendar.AM_PM , java.util.Calendar.AM);
			calendar.set(java.util.Calendar.MINUTE , 0);
			calendar.set(java.util.Calendar.SECOND , 0);
			
			// The Date fields are adjusted in the device's default zone. This Date feeds the
			// "Since" and time labels, while the Calendar above feeds dateTimes[1]. On 17 March
			// the labels read "Since Mar 1" and "12:00 AM".
			date.setDate(1);
			date.setHours(0);
			date.setMinutes(0);
			date.setSeconds(0);
			
			SimpleDateFormat sdf = new SimpleDateFormat();
			// The year is added only when the date falls in a different year from now.
			if (date.getYear() == new Date().getYear()) {
				sdf.applyPattern("'Since' MMM d");
			} else {
				sdf.applyPattern("'Since' MMM d yyyy");
			}
			dateTimes[2] = sdf.format(date);
			sdf.applyPattern("h:mm a");
			dateTimes[0] = sdf.format(date);
			dateTimes[1] = calendar.getTime().toLocaleString();

		} else {
			// parseLong throws NumberFormatException on a non-numeric stored value.
			Long lTicks = Long.parseLong(ticks);
			int deviceOffset = java.util.TimeZone.getDefault().getRawOffset();
			// When the dst preference is off and the zone containing "los_angeles" at -8 hours is
			// in daylight time, the base shrinks by its DST savings. For example, 28,800,000 -
			// 3,600,000 = 25,200,000.
			boolean dst = sp.getBoolean("dst", false);
			int pacificOffset = 28800000;
			if (!dst) {
				// The scan stops at the first zone id at -8 hours whose name contains
				// "los_angeles". If no id matches, the base stays at 28,800,000.
				for (String tz : java.util.TimeZone
						.getAvailableIDs(-28800000)) {
					if (tz.toLowerCase().contains("los_angeles")) {
						java.util.TimeZone pst_zone = java.util.TimeZone
								.getTimeZone(tz);
						if (pst_zone.inDaylightTime(new Date()))
							pacificOffset = pacificOffset
									- pst_zone.getDSTSavings();
						break;
					}
				}
			}
			// deviceOffset becomes the device's current total offset: the raw offset plus DST
			// savings while the default zone is in daylight time.
			if (java.util.TimeZone.getDefault().inDaylightTime(new Date()))
				deviceOffset = deviceOffset
						+ java.util.TimeZone.getDefault().getDSTSavings();

			// .NET ticks (100 ns units since year 1) to Unix epoch milliseconds
			Date date = new Date((lTicks - Constants.Time.TICKS_AT_EPOCH) / Constants.Time.TICKS_PER_MILLISECOND);
			java.util.Calendar cal = java.util.Calendar.getInstance(selectedTz);
			cal.setTime(date);
			dateTimes[1] = cal.getTime().toLocaleString();

			// Moves the instant from the device's current offset to a fixed 8-hour base, then adds
			// the chosen zone's raw offset. Example: device at UTC+1 outside DST gives deviceOffset
			// 3,600,000. With pacificOffset 28,800,000 and a chosen zone of UTC+1, the shift is
			// -3,600,000 + 28,800,000 + 3,600,000, which is +8 hours.
			date.setTime(date.getTime() - deviceOffset + pacificOffset+selectedTz.getRawOffset());
			SimpleDateFormat sdf = new SimpleDateFormat();
			if (date.getYear() == new Date().getYear()) {
				sdf.applyPattern("'Since' MMM d");
			} else {
				sdf.applyPattern("'Since' MMM d yyyy");
			}
			// Formatting matches the no-visit branch: "Since MMM d", with the year when it
			// differs, then "h:mm a".
			dateTimes[2] = sdf.format(date);
			sdf.applyPattern("h:mm a");
			dateTimes[0] = sdf.format(date);


		}
		// Logs all three strings at debug level.
		Log.d("Date Times", dateTimes[0] + ", " + dateTimes[1] + ", "
				+ dateTimes[2]);
		return dateTimes;
	}

	/**
	 * The popup is shown only when the device offset, written as "(GMT +N)", differs from the
	 * stored preference's text up to and including ')'.
	 */
	private void promptTimeZoneSwitch() {

		LayoutInflater li = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = li.inflate(R.layout.timezone_prompt, (ViewGroup) this
				.findViewById(R.layout.timezone_prompt));

		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);

		String timezoneSelected = PreferenceManager.getDefaultSharedPreferences(this).getString("timezones", null);

		// Integer division drops any part hour. For example, -18,000,000 ms becomes -5, which
		// gives "(GMT -5)" because a negative number already carries its sign, and 19,800,000 ms
		// becomes 5.
		int offsetHours = java.util.TimeZone.getDefault().getRawOffset() / 60 / 60 / 1000;
		String sign = "";
		if (offsetHours >= 0) {
			sign = "+";
		} else if (offsetHours < 0) {
			sign = "";
		}
		String newTime = "(GMT " + sign + offsetHours + ")";
		String oldTime = timezoneSelected.substring(0,
				timezoneSelected.indexOf(')') + 1);

		if (!oldTime.equals(newTime)) {
			TextView newTz = (TextView) layout.findViewById(R.id.timezone_new);
			TextView oldTz = (TextView) layout.findViewById(R.id.timezone_old);

			newTz.setText("New Timezone: " + newTime);
			oldTz.setText("Old Timezone: " + oldTime);

			// The popup fills the display and takes focus.
			popup = new PopupWindow(layout, dm.widthPixels,
					dm.heightPixels, true);
			popup.showAtLocation(layout, Gravity.CENTER, 0, 0);

			Button yesBtn = (Button) layout.findViewById(R.id.timezone_yes);
			yesBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Entry 0 of the timezones array is skipped. The first later entry whose
					// parsed offset equals the device's raw offset is saved both in default
					// preferences and with set.
					String[] timezones = getResources().getStringArray(
							R.array.timezones);

					for (int i = 1; i < timezones.length; i++) {
						String timezoneVal = timezones[i];

						int offset = 0;
						if (timezoneVal.contains("+")) {
							int lower = timezoneVal.indexOf('+') + 1;
							int upper = timezoneVal.indexOf(')');
							int hours = Integer.parseInt(timezoneVal.substring(
									lower, upper));
							offset = hours * 1000 * 60 * 60;
						} else if (timezoneVal.contains("-")) {
							int lower = timezoneVal.indexOf('-') + 1;
							int upper = timezoneVal.indexOf(')');
							int hours = Integer.parseInt(timezoneVal.substring(
									lower, upper)) * -1;
							offset = hours * 1000 * 60 * 60;
						}
						if (offset == java.util.TimeZone.getDefault()
								.getRawOffset()) {
							SharedPreferences defaultSP = PreferenceManager
									.getDefaultSharedPreferences(HomeActivity.this);
							defaultSP.edit()
									.putString("timezones", timezoneVal)
									.commit();
							HomeActivity.this.set("timezones", timezoneVal);
							break;
						}
					}
					
					setToastText("Timezone was changed.");
					// The screen restarts so its labels are converted again with the new zone.
					finish();
					Intent i = new Intent(HomeActivity.this, HomeActivity.class);
					startActivity(i);
					toast.show();
				}
			});

			Button noBtn = (Button) layout.findViewById(R.id.timezone_no);
			noBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Declining only closes the popup. last_timezone was already updated, so no
					// prompt returns until the offset changes again.
					popup.dismiss();
					setToastText("Timezone was not changed.");
					toast.show();

				}
			});
		}
	}

	/**
	 * The task sleeps about one second off the UI thread, ignoring any interruption, and then
	 * shows the prompt from onPostExecute on the UI thread.
	 */
	public class PromptTimeZoneTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(1000);
			} catch (Exception e) {

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			promptTimeZoneSwitch();
		}
	}

	/**
	 * Sets the font of all text in view.
	 */
	public void setFonts(){
		// Both typefaces are loaded from assets on every call. The income label gets the black
		// face and every other label gets the regular one.
		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Regular.ttf");
		Typeface bold=Typeface.createFromAsset(getAssets(),"fonts/Roboto-Black.ttf");
		
		TextView tbl_incomeLabel = (TextView)findViewById(R.id.home_incomeLabel);
		tbl_incomeLabel.setTypeface(bold);
		
		TextView lv_label = (TextView)findViewById(R.id.home_lastVisitedLabel);
		lv_label.setTypeface(typeFace);
		
		TextView lv = (TextView)findViewById(R.id.home_lastVisited);
		lv.setTypeface(typeFace);
		
		TextView amtEarnedLabel = (TextView)findViewById(R.id.home_amountEarnedLabel);
		amtEarnedLabel.setTypeface(typeFace);
		
		TextView amtEarned = (TextView)findViewById(R.id.home_amountEarned);
		amtEarned.setTypeface(typeFace);
		
		TextView customersJoinedLabel = (TextView)findViewById(R.id.home_customeresJoinedLabel);
		customersJoinedLabel.setTypeface(typeFace);
		
		TextView customersJoined = (TextView)findViewById(R.id.home_customersJoined);
		customersJoined.setTypeface(typeFace);
		
		TextView homeMsg= (TextView)findViewById(R.id.home_message);
		homeMsg.setTypeface(typeFace);
		
		
	}
	
	@Override
	public void onBackPressed() {
        
		// Back closes an open overlay first. Otherwise it goes to the exit prompt.
		if (popup != null && popup.isShowing()) 
        	popup.dismiss();
		else
        	this.exitPrompt();
        
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		// The options menu is inflated from R.layout.menu.
		menuInflater.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_btn_settings:
			settings();
			return true;
		case R.id.menu_btn_refresh:
			refresh();
			return true;
		case R.id.menu_btn_sendfeedback:
			sendFeedback();
			return true;
		case R.id.menu_btn_about:
			launchOverlay(R.layout.about);
			return true;
		case R.id.menu_btn_faq:
			Intent faqIntent = new Intent(HomeActivity.this, FAQActivity.class);
			faqIntent.putExtra("url", Constants.URLs.FAQ);
			startActivity(faqIntent);
			return true;
		case R.id.menu_btn_logout:
			logout();
			return true;
		default:
			// Returning false for an unknown item leaves it to the default handling.
			return false;
		}
	}
	
	
	private void launchOverlay(int resourceId){
		// Nothing opens while a popup is showing. The about overlay's terms button dismisses first
		// so that this guard passes for the terms overlay.
		if(popup == null || !popup.isShowing()) {
			LayoutInflater li = (LayoutInflater)this.getSystemService(HomeActivity.LAYOUT_INFLATER_SERVICE);
			View layout = li.inflate(resourceId, (ViewGroup)findViewById(resourceId));
			
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
			popup = new PopupWindow(layout,dm.widthPixels,dm.heightPixels, true);
		    popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAtLocation(layout, Gravity.CENTER, 0,0);
		    layout.setClickable(true);
			// A tap anywhere on the overlay closes it.
			layout.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View v){
		        	
		        	popup.dismiss();
		        	
		        }
		    });
		    
			if(resourceId == R.layout.about){
				
				Button b = (Button) layout.findViewById(R.id.about_terms_button);
				b.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) 
		            {
		               // because we are launching another view, close this one.
			        	popup.dismiss();
		               launchOverlay(R.layout.terms_condition);
		            }
		        });
			} else if(resourceId == R.layout.terms_condition){
				Button b = (Button) layout.findViewById(R.id.terms_conditions_btn);
				b.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) 
		            {
			        	popup.dismiss();
		               	
		            }
		        });
				// On the terms overlay the tap-to-close listener is removed, so only its button
				// closes it.
				layout.setOnClickListener(null);

			}
		}
	}
	
	private void sendFeedback(){
		
	    // The root view's drawing cache is captured as the screenshot.
	    View v = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
	    v.setDrawingCacheEnabled(true);
	    
	    Bitmap b = v.getDrawingCache();
	                  
	    
	    try {
	       FileOutputStream out = this.openFileOutput("bitmap.png", Context.MODE_PRIVATE);
	       // The file is named bitmap.png but is compressed as JPEG at quality 100. A write
	       // failure is only printed, and the feedback screen still opens.
	       b.compress(Bitmap.CompressFormat.JPEG, 100, out);
	       out.close();
	    } catch (Exception e) {
	       e.printStackTrace();
	    }
	    
	    Intent fbIntent = new Intent(this, SendFeedbackActivity.class);
	    startActivity(fbIntent);
		
		
	}
	
	private void refresh(){
		// Restarting with the same intent reruns onCreate, which re-verifies the session and
		// requests the data again.
		Intent i = getIntent();
		finish();
		startActivity(i);
	}
	
	private void settings(){
		startActivity(new Intent().setClass(this, SettingsActivity.class));
	}
	
	private void logout(){
		// Logout goes through the same exit prompt as the back key.
		exitPrompt();
	}
	
}
