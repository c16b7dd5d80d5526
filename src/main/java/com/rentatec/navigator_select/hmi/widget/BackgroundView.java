/*
 * An empty view that the statistics layouts can place by class name from XML.
 */
package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Plain background behind the statistics charts.
 */
public class BackgroundView extends View {

	public BackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
