package com.rentatec.navigator_select.util;

import android.content.res.Resources;

/**
 * Sizes of the app's images on this screen's density.
 */
public class DensityHelper {

	/** Height in pixels of a drawable resource as this screen shows it. */
	public static int getDrawableHeight(int resId, Resources res) {
		return res.getDrawable(resId).getIntrinsicHeight();
	}
}
