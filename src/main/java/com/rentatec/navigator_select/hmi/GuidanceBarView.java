package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * The bar above the map that shows guidance; with clicks disabled it lets touches pass to the map.
 */
public class GuidanceBarView extends LinearLayout {

	private boolean disableClickListener;

	public GuidanceBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDisableClickListener(boolean disable) {
		disableClickListener = disable;
		setClickable(!disable);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return !disableClickListener && super.onTouchEvent(event);
	}
}
