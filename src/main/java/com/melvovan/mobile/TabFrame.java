/*
 * Builds a five-tab screen, where each tab runs a separate activity, and fills a header with the
 * saved coupon code and a time zone label. onCreate wires everything in one pass: it adds the
 * tabs, styles each tab view, and posts delayed tasks that restore the last tab that onPause saved
 * under "currentTab" in the "prefs" file. The field pw is shared by launchOverlay and exitPrompt,
 * so at most one overlay is tracked at a time. The options menu sends the user to settings,
 * refresh, feedback, the about overlay, the FAQ or the logout prompt. getOffset turns the time
 * zone preference into milliseconds for the payments URL.
 */
package com.melvovan.mobile;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.TimeZone;

public class TabFrame extends TabActivity{
	/**
	 * Assigned once in onCreate; onPause and refresh read its current tab index.
	 */
	private TabHost tabHost;
	/**
	 * The most recently created overlay; launchOverlay reads it to avoid stacking a second
	 * overlay, and every dismiss handler goes through it.
	 */
	private PopupWindow pw;
	/**
	 * Only assigned inside the delayed scroll task, so it stays null when the saved tab index is 2
	 * or less.
	 */
	private HorizontalScrollView tabs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.main);
		SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
		// Must equal the number of addTab calls below, because the styling loop asks for each tab
		// view up to this count.
		final int numTabs = 5;
		final Resources res = getResources();
		//Get tabhost and set text, color, images
		tabHost = getTabHost();

		// restore the last selected tab once the tabs are in place
		new Handler().postDelayed(new Runnable(){

			@Override
			public void run() {
				SharedPreferences sp = getSharedPreferences("prefs",MODE_PRIVATE);
				// The post runs on the main thread after onCreate returns, by which time all five
				// tabs exist; with nothing saved it falls back to tab 0.
				tabHost.setCurrentTab(sp.getInt("currentTab", 0));
			}
			
		}, 60);
		
		for (int x = 0; x < tabHost.getChildCount(); x++) {
			tabHost.getChildAt(x).setBackgroundColor(Color.WHITE); // unselected
		} 
		
		tabHost.getTabWidget().setDividerDrawable(res.getDrawable(R.drawable.tab_divider));
		tabHost.getTabWidget().setBackgroundDrawable(res.getDrawable(R.color.white));
		// Runs before any tab is added, so it only changes the widget's strip drawables.
		SetupTabs(tabHost);
		
		tabHost.setBackgroundColor(res.getColor(R.color.white));
		
		int qsOffset = getOffset();
		int hoursOffset = (qsOffset / 3600000);
		String offset = "&timezone="+hoursOffset;
		// The value starts with "?" so that later parameters can be appended with "&"; the default
		// gives "?rpp=20".
		String rpp = "?rpp="+ defaultSP.getString("results_per_page", "20");
		/* Create Intents to launch across several tabs */
		Intent summaryTabIntent = new Intent().setClass(this, SegmentedActivity.class);
		summaryTabIntent.putExtra("identifier", "summary");
		TabSpec rewardsSummarySpec = tabHost
		.newTabSpec("rewardsSummary")
		.setIndicator("",res.getDrawable(R.drawable.tab_summary_icon))
		.setContent(summaryTabIntent);
		tabHost.addTab(rewardsSummarySpec);

		Intent rankingTabIntent = new Intent().setClass(this, Segmented2.class);
		rankingTabIntent.putExtra("identifier", "ranking");
		TabSpec rankingSpec = tabHost
		.newTabSpec("ranking")
		.setIndicator("",res.getDrawable(R.drawable.tab_ranking_icon))
		.setContent(rankingTabIntent);
		tabHost.addTab(rankingSpec);

		Intent paymentsTabIntent = new Intent().setClass(this, WebActivity.class);
		// With rpp "?rpp=20" and an offset of 3600000 ms, the URL is PAYMENTS +
		// "?rpp=20&p=1&offset=3600000".
		paymentsTabIntent.putExtra("url", Constants.URLs.PAYMENTS+rpp+"&p=1"+"&offset="+qsOffset);
		TabSpec paymentsSpec = tabHost
		.newTabSpec("payments")
		.setIndicator("",res.getDrawable(R.drawable.tab_payments_icon))
		.setContent(paymentsTabIntent);
		tabHost.addTab(paymentsSpec);

		Intent rewardsIntent = new Intent().setClass(this, Segmented3.class);
		rewardsIntent.putExtra("identifier", "rewards");
		TabSpec rewardsSpec = tabHost
		.newTabSpec("userRewards")
		.setIndicator("",res.getDrawable(R.drawable.tab_rewards_icon))
		.setContent(rewardsIntent);
		tabHost.addTab(rewardsSpec);

		Intent reportsIntent = new Intent().setClass(this, Segmented4.class);
		reportsIntent.putExtra("identifier", "reports");
		TabSpec reportsSpec = tabHost
		.newTabSpec("performance")
		.setIndicator("",res.getDrawable(R.drawable.tab_reports_icon))
		.setContent(reportsIntent);
		tabHost.addTab(reportsSpec);
		
		// scroll the tab bar so that a saved tab further right is visible
		if(sp.getInt("currentTab", 0)>2){
			new Handler().postDelayed(new Runnable(){

				@Override
				public void run() {					
					SharedPreferences sp = getSharedPreferences("prefs",MODE_PRIVATE);
					tabs = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
					// Scrolls 100 px per tab index, so saved tab 4 scrolls to x = 400; the 100 ms
					// delay lets the 60 ms tab restore run first.
					tabs.scrollTo((sp.getInt("currentTab", 0)*100), 0);
				}
				
			}, 100);
			
		}
		
		for(int x = 0; x < numTabs; x++){  

			View tw = tabHost.getTabWidget().getChildTabViewAt(x);
			tw.setBackgroundColor(Color.WHITE);
			// The padding is read before the background is swapped, because setting a background
			// drawable applies that drawable's padding; the saved values are put back afterwards.
			int pLeft = tw.getPaddingLeft();
			int pRight = tw.getPaddingRight();
			int pBottom = tw.getPaddingBottom();
			int pTop = tw.getPaddingTop();
			tw.setBackgroundDrawable(res.getDrawable( R.drawable.custom_tab_bar ) ); //set the background of non-focused tabs  
			tw.setPadding(pLeft, pTop, pRight, pBottom);

			LinearLayout.LayoutParams params;
			// Any orientation other than portrait divides the screen width by the tab count and
			// subtracts one, e.g. 800 px gives 800/5-1 = 159 px per tab.
			if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT)
				params = new LinearLayout.LayoutParams(getResources().getDisplayMetrics().widthPixels/numTabs-1,Constants.TabParams.HEIGHT); // width = screen width shared among the tabs
			else
				params = new LinearLayout.LayoutParams(Constants.TabParams.WIDTH,Constants.TabParams.HEIGHT); 

			tw.setLayoutParams(params);
		}  
		TabWidget tw = tabHost.getTabWidget();
		tw.setBackgroundColor(Color.WHITE);

		//set fonts
		setFonts();

		TextView couponCode = (TextView) findViewById(R.id.frame_cc);
		// The literal "null" is the missing-value marker, so a stored "null" also shows
		// "Disabled".
		String savedCouponCode = sp.getString("couponCode", "null");
		if(!savedCouponCode.equals("null"))
			couponCode.setText(savedCouponCode);
		else
			couponCode.setText("Disabled");

		TextView timezoneLabel = (TextView) findViewById(R.id.frame_timezone);
		String timezone = defaultSP.getString("timezones", "automatic");
		String timeZoneInGMT = "";
		if(timezone.toLowerCase().contains("automatic")){
			// Raw offset only, without daylight saving; 19800000 ms becomes 5.5 hours.
			double offsetHours = (((TimeZone.getDefault().getRawOffset()/1000.0)/60.0)/60.0);
			String sign = "";
			if(offsetHours >= 0)
				sign = "+";
			// Whole hours toward zero, and the rest as minutes: -3.5 gives -3 and 30.
			double floor = (int) offsetHours;
			double remainder = Math.abs(offsetHours-floor)*60;
			// "##" prints the hour without padding and "00" pads minutes, so 5.5 gives "+5:30GMT"
			// and 0 gives "+0:00GMT"; negative hours bring their own minus sign.
			NumberFormat formatterHr = new DecimalFormat("##");
			NumberFormat formatterMin = new DecimalFormat("00");
			timeZoneInGMT+=sign+formatterHr.format(floor)+":"+formatterMin.format(remainder)+"GMT";
		} else if(timezone.contains("+") || timezone.contains("-")){
			// Takes the characters from index 5 up to the first ")" and appends ":00GMT", so the
			// value must contain a ")" after index 5.
			timeZoneInGMT+= timezone.substring(5, timezone.indexOf(")")) + ":00GMT";
		} else
			timeZoneInGMT+= "+0:00GMT";
		timezoneLabel.setText(timeZoneInGMT);
		ImageView infoButton = (ImageView) findViewById(R.id.frame_info_button);
		infoButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
				//open popup that tells info of selected tab
				TabHost tabhost = getTabHost();
				// Indexes follow the order the tabs were added; any other index opens nothing.
				int currenttab = tabhost.getCurrentTab();
				if(currenttab == 0)
					launchOverlay(R.layout.info_summary_overlay);
				else if(currenttab == 1)
					launchOverlay(R.layout.info_ranking_overlay);
				else if(currenttab == 2)
					launchOverlay(R.layout.info_payments_overlay);
				else if(currenttab == 3)
					launchOverlay(R.layout.info_rewards_overlay);
				else if(currenttab == 4)
					launchOverlay(R.layout.info_reports_overlay);
			}
			
		});
	}
	
	
	/**
	 * Shows the given layout as a full screen overlay, unless one is already showing.
	 * @param layout layout resource to inflate
	 */
	private void launchOverlay(int layout){
		//pop up instruction overlay
		if (pw==null || !pw.isShowing()){
			LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
			// Passes the layout resource id as the root view id for the inflation.
			View layout2 = li.inflate(layout, (ViewGroup) findViewById(layout));
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Full-screen and focusable, so the overlay covers the tabs and takes input.
			pw = new PopupWindow(layout2, dm.widthPixels, dm.heightPixels, true);

			// A background drawable is what allows the popup to respond to the back key and
			// outside touches.
			pw.setBackgroundDrawable(new BitmapDrawable());
			pw.showAtLocation(layout2, Gravity.CENTER, 0, 0);
			layout2.setClickable(true);
			// Tapping anywhere on the overlay closes it, except on the terms overlay below.
			layout2.setOnClickListener(new OnClickListener(){

				@Override
				public void onClick(View v) {
					pw.dismiss();

				}
			});

			if (layout==R.layout.about){
				Button b = (Button) layout2.findViewById(R.id.about_terms_button);
				b.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						// Dismissing first makes pw.isShowing() false, so the nested launchOverlay
						// call passes its guard and shows the terms.
						pw.dismiss();
						launchOverlay(R.layout.terms_condition);
					}
				});
			}else if (layout==R.layout.terms_condition){
				Button b = (Button) layout2.findViewById(R.id.terms_conditions_btn);
				b.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v){
						pw.dismiss();
					}
				});
				// Removes tap-to-close, so only the terms button dismisses this overlay.
				layout2.setOnClickListener(null);
			}else{
				if(getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
					// Every info layout must contain info_summary, or this lookup returns null in
					// landscape; the text is limited to 80% of the screen, e.g. 1024 px on a 1280
					// px screen.
					TextView v = (TextView)layout2.findViewById(R.id.info_summary);
					v.setWidth((int)(dm.widthPixels*.8));
				}
			}
		}
	}

	@Override
	public void onPause(){
		//save current tab in preferences
		SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);		
		// commit writes synchronously before the activity pauses, so onCreate's delayed tasks can
		// read the index on the next launch.
		sp.edit().putInt("currentTab", tabHost.getCurrentTab()).commit();
		super.onPause();
	}

	/**
	 * Asks the user to confirm logging out.
	 */
	private void exitPrompt() {
		LayoutInflater li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
		View layout = li.inflate(R.layout.exit_prompt, (ViewGroup) findViewById(R.id.exit_prompt));
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Replaces pw without checking whether an overlay is showing.
		pw = new PopupWindow(layout, dm.widthPixels, dm.heightPixels, true);

		pw.setBackgroundDrawable(new BitmapDrawable());
		pw.showAtLocation(layout, Gravity.CENTER, 0, 0);
		Button yesBtn = (Button) layout.findViewById(R.id.exit_yes);
		yesBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {

				SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(TabFrame.this);
				if(defaultSP.getBoolean("automatic_login", true)){
					SharedPreferences sp = getSharedPreferences("prefs", MODE_PRIVATE);
					// When automatic login is on (the default), every key in "prefs" is cleared,
					// including the saved tab and coupon code that onCreate reads.
					sp.edit().clear().commit();
				}
				finish();
			}

		});
		Button noBtn = (Button) layout.findViewById(R.id.exit_no);
		noBtn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view){
				pw.dismiss();
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.layout.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		// Returns true only for handled items; others return false so the system can process them.
		boolean checked = false;
		switch(item.getItemId()){
		case R.id.menu_btn_settings:
			checked = true;
			settings();
			break;
		case R.id.menu_btn_refresh:
			checked = true;
			refresh();
			break;
		case R.id.menu_btn_sendfeedback:
			checked = true;
			sendFeedback();
			break;
		case R.id.menu_btn_about:
			checked = true;
			launchOverlay(R.layout.about);
			break;
		case R.id.menu_btn_faq:
			checked = true;			
			Intent i = new Intent(this, FAQActivity.class);
			i.putExtra("url", Constants.URLs.FAQ);
			startActivity(i);
			break;
		case R.id.menu_btn_logout:
			checked = true;

			exitPrompt();
			break;
		}

		return checked;
	}

	@Override
	public void onBackPressed(){
		// Back goes to HomeActivity and closes this screen instead of the default back behaviour.
		Intent i = new Intent(this, HomeActivity.class);
		startActivity(i);
		finish();
	}
	
	/**
	 * Saves a screenshot of the current screen and opens the feedback screen.
	 */
	private void sendFeedback(){
		// Captures the whole window, including the tab bar and header, from the root view's
		// drawing cache.
		View v1 = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
		v1.setDrawingCacheEnabled(true);
		Bitmap b = v1.getDrawingCache();
		try {
			FileOutputStream out = openFileOutput("bitmap.png", MODE_PRIVATE);
			// Writes JPEG data at quality 100 into the private file "bitmap.png"; a failure is
			// only printed, and the feedback screen opens anyway.
			b.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Intent fbIntent = new Intent(this,SendFeedbackActivity.class);
		
		startActivity(fbIntent);
	}
	
	/**
	 * Replaces the bottom strip of the tab widget, or disables it where the fields are missing.
	 * @param tabHost
	 */
	private void SetupTabs(TabHost tabHost){
		TabWidget tw = tabHost.getTabWidget();

		try {                
			// Sets the private strip fields to a black drawable through reflection; if they are
			// missing, the widget's setStripEnabled(false) is invoked instead, and other errors
			// are ignored.
			Field mBottomLeftStrip = tw.getClass().getDeclaredField ("mBottomLeftStrip");
			Field mBottomRightStrip = tw.getClass().getDeclaredField ("mBottomRightStrip");
			if (!mBottomLeftStrip.isAccessible()){
				mBottomLeftStrip.setAccessible(true);
			}
			if (!mBottomRightStrip.isAccessible()){
				mBottomRightStrip.setAccessible(true);
			}
			mBottomLeftStrip.set(tw, this.getResources().getDrawable(R.drawable.black));
			mBottomRightStrip.set(tw, this.getResources().getDrawable(R.drawable.black));
		} catch (NoSuchFieldException e) {
			try {                        
				Method method = tw.getClass().getDeclaredMethod("setStripEnabled", boolean.class);
				method.invoke(tw, false);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
		}
	}

	private void setFonts() {
		// Both labels are filled with text later in onCreate, after this call.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Regular.ttf");
		TextView couponView = (TextView)findViewById(R.id.frame_cc);
		couponView.setTypeface(typeface);
		
		TextView timezoneView = (TextView)findViewById(R.id.frame_timezone);
		timezoneView.setTypeface(typeface);
	}

	private void refresh(){
		Intent i = this.getIntent();
		// Reuses the launching intent with the current tab and a refresh flag, then finishes and
		// starts it again to rebuild every tab.
		i.putExtra("currentTab", tabHost.getCurrentTab());
		i.putExtra("refresh", true);
		finish();
		startActivity(i);
	}
	
	private void settings() {
		Intent intent = new Intent().setClass(this, SettingsActivity.class);
		this.startActivity(intent);
	}

	/**
	 * @return the time zone offset in milliseconds, from the settings or the device
	 */
	private int getOffset(){
		int offset;
		SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(this);
		// Only the exact value "Automatic" uses the device zone; any other value is parsed for an
		// explicit sign.
		String pref = defaultSP.getString("timezones", "Automatic");
		boolean isDST = defaultSP.getBoolean("dst", false);
		if(pref.equals("Automatic")) {
			offset = TimeZone.getDefault().getRawOffset();
		} else {
			offset=0;
			if(pref.contains("+")){
				int start = pref.indexOf('+');
				int end = pref.indexOf(')');
				// The text between the sign and ")" must be a whole number, e.g. "+5)" gives
				// 5*3600000 = 18000000 ms; a fraction makes parseInt throw.
				offset = Integer.parseInt(pref.substring(start+1, end)) * 1000 * 60 * 60;

			} else if (pref.contains("-")) {
				int start = pref.indexOf('-');
				int end = pref.indexOf(')');
				// "-3)" gives -10800000 ms; a value with neither sign leaves the offset at 0.
				offset = Integer.parseInt(pref.substring(start+1, end)) * 1000 * 60 * 60 * -1;
			}
			
			// If DST is on, add 1 hour to the offset
			if(isDST && TimeZone.getDefault().inDaylightTime(new Date()))
				offset+=1000*60*60;
		} 

		return offset;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
	}
}
