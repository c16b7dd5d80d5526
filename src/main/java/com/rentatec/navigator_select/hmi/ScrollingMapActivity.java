package com.rentatec.navigator_select.hmi;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;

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
		// the pin stands where the map opened; a long press on it offers that point itself
		NK_Coordinates pin = app.getLastCoordinates();
		listener.setPinCoordinates(pin != null ? pin : kernel.getDrawingEngine().getViewControl().getPosition());
		// free the map from the position, so that a drag moves it
		kernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_DISABLED);
		kernel.getDrawingEngine().getAutoMapOptions().setMapOrientation(NK_MapOrientation.ORIENT_DISABLED);
	}

	/** The map screens below follow the position again. */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		PositionTracker.getInstance().refreshDisplayMode();
		PositionTracker.getInstance().start();
	}
}
