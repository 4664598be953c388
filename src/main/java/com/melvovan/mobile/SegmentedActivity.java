/*
 * Shows a four-segment bar of reward-summary timeframes above a WebView and loads the matching
 * page when a segment is checked. setSegment builds each URL from a timeframe code and a time zone
 * offset in whole hours. getOffset supplies that offset, either from the device clock or from the
 * "timezones" and "dst" values in the default shared preferences, which the settings screen edits.
 * The rest of the flow matches the other segmented screen: lay out the buttons, hide the unnamed
 * ones, and load urls[0], then load urls[i] for each checked position.
 */
package com.melvovan.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.Date;
import java.util.TimeZone;

public class SegmentedActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	SegmentedRadioGroup segmentButton;
	private String[] names;
	private double[] weights;
	private String[] urls;
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setSegment();

		segmentButton.setOnCheckedChangeListener(this);

		RadioButton rb11 = (RadioButton) findViewById(R.id.rb11); 
		LinearLayout.LayoutParams rb11Params = (LinearLayout.LayoutParams) rb11.getLayoutParams();
		// Each button gets its own weight. The fifth gets 0.0 and is hidden anyway, because only
		// four names exist.
		rb11Params.weight = Double.valueOf(weights[0]).floatValue();
		rb11.setLayoutParams(rb11Params);
		
		RadioButton rb12 = (RadioButton) findViewById(R.id.rb12); 
		LinearLayout.LayoutParams rb12Params = (LinearLayout.LayoutParams) rb12.getLayoutParams();
		rb12Params.weight = Double.valueOf(weights[1]).floatValue();
		rb12.setLayoutParams(rb12Params);
		
		RadioButton rb13 = (RadioButton) findViewById(R.id.rb13); 
		LinearLayout.LayoutParams rb13Params = (LinearLayout.LayoutParams) rb13.getLayoutParams();
		rb13Params.weight = Double.valueOf(weights[2]).floatValue();
		rb13.setLayoutParams(rb13Params);
		
		RadioButton rb14 = (RadioButton) findViewById(R.id.rb14); 
		LinearLayout.LayoutParams rb14Params = (LinearLayout.LayoutParams) rb14.getLayoutParams();
		rb14Params.weight = Double.valueOf(weights[3]).floatValue();
		rb14.setLayoutParams(rb14Params);
		
		RadioButton rb15 = (RadioButton) findViewById(R.id.rb15); 
		LinearLayout.LayoutParams rb15Params = (LinearLayout.LayoutParams) rb15.getLayoutParams();
		rb15Params.weight = Double.valueOf(weights[4]).floatValue();
		rb15.setLayoutParams(rb15Params);
		
		int count = segmentButton.getChildCount();
		
		// Hide the buttons that have no segment name and round off the last visible one
		if(count > names.length)
		{
			// Example: five children and four names give i 1, so only child 4 is hidden.
			int i = count - names.length;
			
			while(i > 0)
			{
				segmentButton.getChildAt(count - i).setVisibility(View.GONE);
				i--;
			}
			
			segmentButton.getChildAt(names.length - 1).setBackgroundResource(R.drawable.segment_radio_right);
		}
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)segmentButton.getLayoutParams();
		lp.setMargins(5, 5, 5, 0);
		segmentButton.setLayoutParams(lp);
		
		for(int i = 0; i < names.length; i++)
		{
			RadioButton rb = (RadioButton)segmentButton.getChildAt(i); 
			rb.setText(names[i]);
			rb.setPadding(-10, 11, -10, 11);
		}
		// This sets only the selected state and does not check the button, so the first page is
		// loaded explicitly at the end.
		segmentButton.getChildAt(0).setSelected(true);
		segmentButton.refreshDrawableState();
		
		webView = (WebView)findViewById(R.id.segmentWebView);
    	webView.getSettings().setJavaScriptEnabled(true);
    	webView.setWebViewClient(new MelvoVanWebViewClient(this, this));
    	webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
    	webView.loadUrl(urls[0]);
    	
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		for(int i = 0; i < group.getChildCount(); i++) {
			if(group.getChildAt(i).getId() == checkedId) {
				webView.loadUrl(urls[i]);
			break;
			}
		}
	}
	
	private void setSegment()
	{
		int timeOffset = getOffset();
		
		// Integer division truncates toward zero. Example: +5:30 is 19800000 ms, which gives 5, so
		// the half hour is dropped; -3:30 gives -3.
		timeOffset = timeOffset / 3600000;
		
		// Starts with '&' because every URL below already opens its query with "?timeframe=".
		String timezone = "&timezone=" + timeOffset;
		
		names = new String[] {"TODAY","THIS MONTH","LAST MONTH","OVERALL"};
		weights = new double[5];
		weights[0] = 0.81; weights[1] = 0.77; weights[2] = 0.75; weights[3] = 0.81; weights[4] = 0.0;
		
		// Entry i must match names[i] and button i, because onCheckedChanged indexes urls by the
		// button's position.
		urls = new String[] {Constants.URLs.REWARD_SUMMARY + "?timeframe=0" + timezone,
				Constants.URLs.REWARD_SUMMARY + "?timeframe=1" + timezone, 
				Constants.URLs.REWARD_SUMMARY + "?timeframe=3" + timezone,
				Constants.URLs.REWARD_SUMMARY + "?timeframe=4" + timezone};
		
		setContentView(R.layout.segment);
		segmentButton = (SegmentedRadioGroup) findViewById(R.id.segmentGroup1);
		
	}
	
	// Time zone offset in milliseconds, from the device or from the "(GMT+x)"-style preference
	private int getOffset()
	{
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		String tz = sp.getString("timezones", "Automatic");
		
		boolean dst = sp.getBoolean("dst", false);
		
		if(tz.equals("Automatic"))
		{
			// The raw offset excludes daylight saving, so one hour is added while the device zone
			// is currently in daylight time. An int holds any real offset in milliseconds.
			int offset = TimeZone.getDefault().getRawOffset();
			
			if(TimeZone.getDefault().inDaylightTime(new Date()))
				offset += 3600000;
			
			return offset;
		}
		else
		{
			int offset = 0;
			
			// Example: "(GMT+5)" gives the substring "5" between '+' and ')', and 5 * 3600000 =
			// 18000000. The text between the sign and ')' must be a plain integer, or parseInt
			// throws NumberFormatException.
			if(tz.contains("+"))
			{
				int start = tz.indexOf('+') + 1;
				int end = tz.indexOf(')');
				
				offset = Integer.parseInt(tz.substring(start, end)) * 1000 * 60 * 60;
			}
			else if(tz.contains("-"))
			{
				int start = tz.indexOf('-') + 1;
				int end = tz.indexOf(')');
				
				offset = Integer.parseInt(tz.substring(start, end)) * 1000 * 60 * 60 * -1;
			}
		
			// In manual mode the extra hour needs both the "dst" preference and the device's own
			// zone being in daylight time right now.
			if(dst && TimeZone.getDefault().inDaylightTime(new Date()))
				offset = offset+3600000;
			
			return offset;
		}
	}
}
