/*
 * Stand-in for the third-party segmented-control widget com.makeramen.segmented.SegmentedRadioGroup,
 * which no package registry serves: a plain RadioGroup with the constructors that layout inflation
 * needs. The segment backgrounds come from the layouts' own drawables.
 */
package com.makeramen.segmented;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context) {
		super(context);
	}

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
