package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_INaviKernel;

/**
 * The map on its own, opened by a tap on a map screen: it no longer follows the position, so it
 * can be moved, zoomed and long-pressed for the places at a point.
 */
public class ScrollingMapActivity extends FragmentActivity {

	/** Map mode of a map moved by hand. */
	private static final int MODE_SCROLLING = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scrolling_map);
		NaviApp app = (NaviApp) getApplication();
		NK_INaviKernel kernel = app.getKernel();
		NaviMapFragment map = (NaviMapFragment) getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		map.initCommonParams(kernel, app.getLastCoordinates(), MODE_SCROLLING);
		MapTouchListener listener = new MapTouchListener(kernel, MODE_SCROLLING);
		map.setOnTouchListener(listener);
		listener.setContext(this);
	}
}
