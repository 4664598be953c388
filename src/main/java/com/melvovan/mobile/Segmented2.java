/*
 * Shows a ranking page in a WebView under a segmented bar of three timeframe buttons. onCreate
 * first calls setSegment, which fills the names, weights and URLs and inflates the layout. It then
 * sizes the buttons, hides the ones without a name, labels the rest and loads the first URL.
 * Tapping a button calls onCheckedChanged, which loads the URL at the same index as the tapped
 * button.
 */
package com.melvovan.mobile;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.makeramen.segmented.SegmentedRadioGroup;

public class Segmented2 extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	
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
        
        // Must run first, because it calls setContentView and assigns segmentButton; every
        // findViewById and segmentButton use below depends on it.
        setSegment();
        
        segmentButton.setOnCheckedChangeListener(this);

        RadioButton rb1, rb2, rb3, rb4, rb5;
        int viewCount;
        
        // Each of the five buttons takes weights[0] as its layout weight, so the visible ones
        // share the bar width equally.
        rb1 = (RadioButton) findViewById(R.id.rb21);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rb1.getLayoutParams();
        params.weight = Double.valueOf(weights[0]).floatValue();
        rb1.setLayoutParams(params);
        
        rb2 = (RadioButton) findViewById(R.id.rb22);
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) rb2.getLayoutParams();
        params2.weight = Double.valueOf(weights[0]).floatValue();
        rb2.setLayoutParams(params2);
        
        rb3 = (RadioButton) findViewById(R.id.rb23);
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) rb3.getLayoutParams();
        params3.weight = Double.valueOf(weights[0]).floatValue();
        rb3.setLayoutParams(params3);
        
        rb4 = (RadioButton) findViewById(R.id.rb24);
        LinearLayout.LayoutParams params4 = (LinearLayout.LayoutParams) rb4.getLayoutParams();
        params4.weight = Double.valueOf(weights[0]).floatValue();
        rb4.setLayoutParams(params4);
        
        rb5 = (RadioButton) findViewById(R.id.rb25);
        LinearLayout.LayoutParams params5 = (LinearLayout.LayoutParams) rb5.getLayoutParams();
        params5.weight = Double.valueOf(weights[0]).floatValue();
        rb5.setLayoutParams(params5);
        
        viewCount = segmentButton.getChildCount();
        
        // Hide the buttons that have no segment name and close the bar on the last visible one
        if(viewCount > names.length)
        {
        	// With five children and three names, count starts at 2 and hides child 3, then child
        	// 4. Child 2 then takes the right-end background so the bar looks closed.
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
        
        // Labels only the first names.length children, which are the ones left visible.
        for(int i = 0; i < names.length; i++) {
        	RadioButton rb = (RadioButton) segmentButton.getChildAt(i);
        	rb.setText(names[i]);
        	rb.setPadding(-10, 11, -10, 11);
        }
        
        // The first button is marked selected, not checked, so no change event fires. The load of
        // urls[0] at the end of onCreate shows the matching page.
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
        // The tapped button's position among the group's children is the index into urls. If no
        // child has checkedId, nothing loads.
        for (int i = 0; i < group.getChildCount(); i++) {
        	if(group.getChildAt(i).getId() == checkedId) {
        		webView.loadUrl(urls[i]);
        		break;
        	}
        }  
	}
	
	private void setSegment() {
		// There are three names and URLs but five weights. The URLs differ only in the timeframe
		// value 0, 1 or 2.
		names = new String[3];
        weights = new double[5];
        urls = new String[3];
        names[0] = "THIS MONTH";
        names[1] = "LAST MONTH";
        names[2] = "OVERALL";
        weights[0] = 0.5;
        weights[1] = 0.5;
        weights[2] = 0.5;
        weights[3] = 0.0;
        weights[4] = 0.0;
        urls[0] = Constants.URLs.RANKING + "?timeframe=0";
        urls[1] = Constants.URLs.RANKING + "?timeframe=1";
        urls[2] = Constants.URLs.RANKING + "?timeframe=2";
        setContentView(R.layout.segment2);
        segmentButton = (SegmentedRadioGroup) findViewById(R.id.segmentGroup2);
	}

}
