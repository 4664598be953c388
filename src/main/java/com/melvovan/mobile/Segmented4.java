/*
 * Shows a bar of three labelled segment buttons above a WebView and loads the page that matches
 * the chosen segment. setSegment runs first: it sets the layout, binds segmentButton and fills
 * names, weights and urls, and onCreate depends on all of these. Each URL carries a width value in
 * dp, scaled by 0.87. onCheckedChanged picks a URL by the checked button's position among the
 * group's children, so the order of urls must match the order of the buttons in the layout.
 */
package com.melvovan.mobile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;

public class Segmented4 extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	SegmentedRadioGroup segmentButton;
	private String[] names;
	private double[] weights;
	private String[] urls;
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must run before the lookups below, because setContentView is called inside it and
		// segmentButton, names, weights and urls are assigned there.
		setSegment();

		segmentButton.setOnCheckedChangeListener(this);

		RadioButton rb41 = (RadioButton) findViewById(R.id.rb41); 
		LinearLayout.LayoutParams rb41Params = (LinearLayout.LayoutParams) rb41.getLayoutParams();
		// LinearLayout weights are floats, so the double is narrowed; setLayoutParams is called
		// again so the changed weight is applied.
		rb41Params.weight = Double.valueOf(weights[0]).floatValue();
		rb41.setLayoutParams(rb41Params);
		
		RadioButton rb42 = (RadioButton) findViewById(R.id.rb42); 
		LinearLayout.LayoutParams rb42Params = (LinearLayout.LayoutParams) rb42.getLayoutParams();
		rb42Params.weight = Double.valueOf(weights[0]).floatValue();
		rb42.setLayoutParams(rb42Params);
		
		RadioButton rb43 = (RadioButton) findViewById(R.id.rb43); 
		LinearLayout.LayoutParams rb43Params = (LinearLayout.LayoutParams) rb43.getLayoutParams();
		rb43Params.weight = Double.valueOf(weights[0]).floatValue();
		rb43.setLayoutParams(rb43Params);
		
		RadioButton rb44 = (RadioButton) findViewById(R.id.rb44); 
		LinearLayout.LayoutParams rb44Params = (LinearLayout.LayoutParams) rb44.getLayoutParams();
		rb44Params.weight = Double.valueOf(weights[0]).floatValue();
		rb44.setLayoutParams(rb44Params);
		
		RadioButton rb45 = (RadioButton) findViewById(R.id.rb45); 
		LinearLayout.LayoutParams rb45Params = (LinearLayout.LayoutParams) rb45.getLayoutParams();
		rb45Params.weight = Double.valueOf(weights[0]).floatValue();
		rb45.setLayoutParams(rb45Params);
		
		int count = segmentButton.getChildCount();
		
		// Hide the buttons that have no segment name and round off the last visible one
		if(count > names.length)
		{
			// Example: five children and three names give i 2, so children 3 and 4 (count - 2
			// and count - 1) are hidden.
			int i = count - names.length;
			
			while(i > 0)
			{
				segmentButton.getChildAt(count - i).setVisibility(View.GONE);
				i--;
			}
			
			segmentButton.getChildAt(names.length - 1).setBackgroundResource(R.drawable.segment_radio_right);
		}
		
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)segmentButton.getLayoutParams();
		// These margins are raw pixels, not dp.
		lp.setMargins(5, 5, 5, 0);
		segmentButton.setLayoutParams(lp);
		
		for(int i = 0; i < names.length; i++)
		{
			RadioButton rb = (RadioButton)segmentButton.getChildAt(i); 
			rb.setText(names[i]);
			rb.setPadding(-10, 11, -10, 11);
		}
		// This only sets the selected drawable state; no button is checked, so onCheckedChanged
		// does not fire and the first page is loaded directly below.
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
				// Position i selects urls[i]. Only the first names.length children stay visible,
				// and urls has the same number of entries.
				webView.loadUrl(urls[i]);
			break;
			}
		}
	}
	
	private void setSegment()
	{
		// Turns pixels into dp. Example: 1080 px at density 3.0 gives 360 dp, times 0.87 gives
		// 313.2, which is sent as "313".
		double screenWidth = getInt("screenWidth") / getFloat("screenDensity");

		screenWidth = screenWidth * 0.87; 
		
		String w = Integer.toString((int)screenWidth);
		
		weights = new double[5];
		weights[0] = 0.5; weights[1] = 0.5; weights[2] = 0.5; weights[3] = 0.0; weights[4] = 0.0;  
		
		// Three names against five buttons means onCreate hides children 3 and 4.
		names = new String[] {"PERFORMANCE","REWARD STATUS","REFERRAL STATUS"};
		
		urls = new String[] {Constants.URLs.PERFORMANCE + "?w=" + w,
				 Constants.URLs.REWARD_STATUS + "?w=" + w, 
				 Constants.URLs.REFERRAL_STATUS + "?w=" + w};
		
		setContentView(R.layout.segment4);
		segmentButton = (SegmentedRadioGroup) findViewById(R.id.segmentGroup4);
		
	}
}
