/*
 * Shows a user's rewards in a WebView under a segmented bar of four filter buttons. setSegment
 * builds the four URLs from a results-per-page preference and from a UTC offset that getOffset
 * computes from the timezone and DST preferences, then inflates the layout. onCreate sizes, hides
 * and labels the buttons and loads the first URL. onCheckedChanged loads the URL at the index of
 * the tapped button.
 */
package com.melvovan.mobile;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;

import java.util.Date;
import java.util.TimeZone;

public class Segmented3 extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
	SegmentedRadioGroup segmentButton;
	private WebView webView;
	
	/**
	 * names[i] labels child i of the group and urls[i] is the page that child loads, so both
	 * arrays must keep the same order.
	 */
	private String[] names;
	private String[] urls;
	private double[] weights;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Must come first, because it sets the content view and assigns segmentButton.
        setSegment();
        
        segmentButton.setOnCheckedChangeListener(this);

        RadioButton rb1, rb2, rb3, rb4, rb5;
        int viewCount;
        
        	// Every button takes weights[0] as its layout weight.
        	rb1 = (RadioButton) findViewById(R.id.rb31);
        	LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb1.getLayoutParams();
        	params.weight = Double.valueOf(weights[0]).floatValue();
        	rb1.setLayoutParams(params);
        	
        	rb2 = (RadioButton) findViewById(R.id.rb32);
        	LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) rb2.getLayoutParams();
        	params2.weight = Double.valueOf(weights[0]).floatValue();
        	rb2.setLayoutParams(params2);
        	
        	rb3 = (RadioButton) findViewById(R.id.rb33);
        	LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) rb3.getLayoutParams();
        	params3.weight = Double.valueOf(weights[0]).floatValue();
        	rb3.setLayoutParams(params3);
        	
        	rb4 = (RadioButton) findViewById(R.id.rb34);
        	LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) rb4.getLayoutParams();
        	params4.weight = Double.valueOf(weights[0]).floatValue();
        	rb4.setLayoutParams(params4);
        	
        	rb5 = (RadioButton) findViewById(R.id.rb35);
        	LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) rb5.getLayoutParams();
        	params5.weight = Double.valueOf(weights[0]).floatValue();
        	rb5.setLayoutParams(params5);
        	
        	
        	viewCount = segmentButton.getChildCount();
        
        	// Hide the buttons that have no segment name and close the bar on the last visible one
        	if(viewCount > names.length)
        	{
        		// With five children and four names, count is 1, so only child 4 is hidden and
        		// child 3 gets the right-end background.
        		int count = viewCount - names.length;
        		while(count > 0) {
            		segmentButton.getChildAt(viewCount - count).setVisibility(View.GONE);
            		count--;
        		}
        		segmentButton.getChildAt(names.length - 1).setBackgroundResource(R.drawable.segment_radio_right);
        	}

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) segmentButton.getLayoutParams();
        lp.setMargins(5, 5, 5, 0);
    	segmentButton.setLayoutParams(lp);
        
        for(int i = 0; i < names.length; i++) {
        	RadioButton rb = (RadioButton) segmentButton.getChildAt(i);
        	rb.setText(names[i]);
        	rb.setPadding(-10, 11, -10, 11);
        }
        
        // Selected, not checked, so no change event fires. The closing load of urls[0] shows the
        // matching page.
        segmentButton.getChildAt(0).setSelected(true);
        segmentButton.refreshDrawableState();
        
        webView = (WebView)findViewById(R.id.segmentWebView);
        
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		webView.setWebViewClient(new MelvoVanWebViewClient(this, this));

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.loadUrl(urls[0]);
    }

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The index of the child whose id equals checkedId picks the URL. If no child matches,
        // nothing loads.
        for (int i = 0; i < group.getChildCount(); i++) {
        	if(group.getChildAt(i).getId() == checkedId) {
        		webView.loadUrl(urls[i]);
        		break;
        	}
        }  
	}
	
	private void setSegment() {
		// The offset is read once here, so a preference changed later only takes effect when the
		// activity is created again.
		int offset = getOffset();
		SharedPreferences defaultSP = PreferenceManager.getDefaultSharedPreferences(this);
		// "results_per_page" falls back to "20" when unset, giving "?rpp=20".
		String rpp = "?rpp=" + defaultSP.getString("results_per_page", "20");
		names = new String[4];
        weights = new double[5];
        urls = new String[4];
        names[0] = "EARNED";
        names[1] = "USED";
        names[2] = "PENDING";
        names[3] = "ALL";
        weights[0] = 0.5;
        weights[1] = 0.5;
        weights[2] = 0.5;
        weights[3] = 0.5;
        weights[4] = 0.0;
        // The four URLs differ only in r (0 to 3); each asks for page 1 and carries the same
        // offset in milliseconds. For example, offset 3600000 gives
        // "...?rpp=20&p=1&r=0&offset=3600000".
        urls[0] = Constants.URLs.USER_REWARDS + rpp + "&p=1&r=0&offset=" + offset;
        urls[1] = Constants.URLs.USER_REWARDS + rpp + "&p=1&r=1&offset=" + offset;
        urls[2] = Constants.URLs.USER_REWARDS + rpp + "&p=1&r=2&offset=" + offset;
        urls[3] = Constants.URLs.USER_REWARDS + rpp + "&p=1&r=3&offset=" + offset;
        setContentView(R.layout.segment3);
        segmentButton = (SegmentedRadioGroup) findViewById(R.id.segmentGroup3);
	}
	
	// Offset from UTC in milliseconds, taken from the device or from the timezone preference
	private int getOffset() {
		// A missing "timezones" preference counts as "Automatic" and a missing "dst" preference as
		// false.
		SharedPreferences defaultSP = PreferenceManager
				.getDefaultSharedPreferences(this);
		int offset = 0;
		String timezone = defaultSP.getString("timezones", "Automatic");
		boolean dst = defaultSP.getBoolean("dst", false);

		if (timezone.equals("Automatic")) {
			// In Automatic mode the offset is the device zone's raw offset, plus one hour while
			// that zone is in daylight time now.
			offset = TimeZone.getDefault().getRawOffset();

			if (TimeZone.getDefault().inDaylightTime(new Date())) {
				offset += 1000 * 60 * 60;
			}
		} else {

			// A manual value is parsed from the text between the sign and the first ')'. For
			// example, "+5)" gives 5 × 3,600,000 = 18,000,000. A '+' is looked for before a '-'.
			// The text in between must be a plain integer, or parseInt throws
			// NumberFormatException.
			if (timezone.contains("+")) {
				int start = timezone.indexOf('+') + 1;
				int end = timezone.indexOf(')');
				String subString = timezone.substring(start, end);
				offset = Integer.parseInt(subString) * 1000 * 60 * 60;
			} else if (timezone.contains("-")) {
				int start = timezone.indexOf('-') + 1;
				int end = timezone.indexOf(')');
				String subString = timezone.substring(start, end);
				// For example, "-3)" gives 3 × 3,600,000 negated, which is -10,800,000.
				offset = Integer.parseInt(subString) * 1000 * 60 * 60 * -1;
			}
			
			// With a manual zone, the extra hour needs both the dst preference and the device's
			// own zone being in daylight time. A value with neither sign leaves the offset at 0
			// before this step.
			if (dst && TimeZone.getDefault().inDaylightTime(new Date())) {
				offset += 1000 * 60 * 60;
			}
		}
		
		return offset;
    }

}
