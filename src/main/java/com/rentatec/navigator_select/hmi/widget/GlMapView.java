package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The OpenGL surface the kernel draws the map into where the device renders the map directly.
 */
public class GlMapView extends SurfaceView {

	public GlMapView(Context context) {
		super(context);
	}
}
