package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;

import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.gl.helpers.GlView;

/**
 * The OpenGL surface the kernel draws the map into where the device renders the map directly;
 * when direct rendering can't start, the map fragment shows the kernel's images instead.
 */
public class GlMapView extends GlView {

	private final NaviMapFragment fragment;

	public GlMapView(Context context, NaviMapFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fragment.onMapSizeChanged(w, h);
	}

	@Override
	public void failureNotification(DirectRenderingError error) {
		if (error == DirectRenderingError.INITIALIZATION_FAILED) {
			post(new Runnable() {
				@Override
				public void run() {
					fragment.onDirectRenderingFailed();
				}
			});
		}
	}
}
