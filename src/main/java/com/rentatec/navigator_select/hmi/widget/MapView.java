package com.rentatec.navigator_select.hmi.widget;

import android.content.Context;
import android.view.View;

import com.rentatec.navigator_select.util.fragments.NaviMapFragment;

/**
 * The view the kernel draws the map into; it reports its size to the map fragment.
 */
public class MapView extends View {

	private final NaviMapFragment fragment;

	public MapView(Context context, NaviMapFragment fragment) {
		super(context);
		this.fragment = fragment;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fragment.onMapSizeChanged(w, h);
	}
}
