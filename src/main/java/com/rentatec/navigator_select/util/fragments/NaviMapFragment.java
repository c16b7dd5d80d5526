package com.rentatec.navigator_select.util.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.widget.GlMapView;
import com.rentatec.navigator_select.hmi.widget.MapTouchListener;
import com.rentatec.navigator_select.hmi.widget.MapView;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBoundingBox;
import com.rentatec.nk.iface.NK_IDisplayElementsManager;
import com.rentatec.nk.iface.NK_IDrawingListener;
import com.rentatec.nk.iface.NK_IDrawingResult;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.iface.NK_ImageType;
import com.rentatec.nk.iface.NK_ScreenCoordinates;
import com.rentatec.nk.server.Server;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the fragments that show the kernel's map: it holds the map view, passes touches to a
 * MapTouchListener, and zooms and moves the map through the kernel's view control. The map itself
 * is drawn by the kernel: straight into a GL surface where the app chooses OpenGL and the
 * renderer starts, else as the main image that the kernel reports finished.
 */
public class NaviMapFragment extends Fragment {

	/** Told when the map's resolution (metres per pixel) changed. */
	public interface OnResolutionChangedListener {
		void onResolutionChanged(float resolution);
	}

	/** Told when the map view got a new size. */
	public interface MapSizeChangedListener {
		void onMapSizeChanged(int width, int height);
	}

	/** The closest zoom that a screen goes to on its own (metres per pixel). */
	public static final float DEFAULT_RESOLUTION = 0.152f;

	private boolean forceHideTrafficEvents;
	private NK_INaviKernel naviKernel;
	private int mapMode;
	private boolean drawingPaused;
	private View mapView;
	private MapTouchListener touchListener;
	private OnResolutionChangedListener resolutionListener;
	private MapSizeChangedListener sizeListener;
	private ImageView zoomInButton;
	private ImageView zoomOutButton;

	/** Hides the traffic events on the map whatever the traffic settings say. */
	public void setForceHideTrafficEvents(boolean hide) {
		forceHideTrafficEvents = hide;
	}

	/** Each finished main image of the kernel is shown, on the main thread. */
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final Runnable showMainImage = new Runnable() {
		@Override
		public void run() {
			if (!drawingPaused && mapView instanceof MapView && Server.getInstance() != null) {
				((MapView) mapView).setImage(Server.getInstance().getMapImage());
			}
		}
	};
	private final NK_IDrawingListener mainImageListener = new NK_IDrawingListener() {
		@Override
		public void drawingStarted() {
		}

		@Override
		public void drawingFinished(NK_IDrawingResult result) {
			mainThread.post(showMainImage);
		}

		@Override
		public boolean synchronize(int id) {
			return false;
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout frame = new FrameLayout(getActivity());
		mapView = NaviApp.isUseGlMapView() ? new GlMapView(getActivity(), this) : new MapView(getActivity(), this);
		mapView.setOnTouchListener(touchListener);
		frame.addView(mapView);
		return frame;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mapView instanceof GlMapView) {
			((GlMapView) mapView).onResume();
		}
	}

	@Override
	public void onPause() {
		if (mapView instanceof GlMapView) {
			((GlMapView) mapView).onPause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (naviKernel != null) {
			naviKernel.getDrawingEngine().detachListener(NK_ImageType.IMAGE_MAIN, mainImageListener);
		}
		super.onDestroy();
	}

	/** Direct rendering did not start: the map shows the kernel's main images from now on. */
	public void onDirectRenderingFailed() {
		if (mapView instanceof GlMapView && getActivity() != null) {
			ViewGroup frame = (ViewGroup) mapView.getParent();
			frame.removeView(mapView);
			mapView = new MapView(getActivity(), this);
			mapView.setOnTouchListener(touchListener);
			frame.addView(mapView);
		}
	}

	/** Starts the map on the kernel, centred on the coordinates (if any), in the given map mode. */
	public void initCommonParams(NK_INaviKernel kernel, NK_Coordinates coordinates, int mode) {
		naviKernel = kernel;
		mapMode = mode;
		if (kernel != null) {
			kernel.getDrawingEngine().attachListener(NK_ImageType.IMAGE_MAIN, mainImageListener);
			PositionTracker.init(kernel, getActivity());
			if (coordinates != null) {
				viewControl().setPosition(coordinates);
			}
			redraw();
		}
	}

	public int getMapMode() {
		return mapMode;
	}

	public void setOnTouchListener(MapTouchListener listener) {
		touchListener = listener;
		if (listener != null) {
			listener.setMapFragment(this);
		}
		if (mapView != null) {
			mapView.setOnTouchListener(listener);
		}
	}

	public MapTouchListener getMapTouchListener() {
		return touchListener;
	}

	public void setOnResolutionChangedListener(OnResolutionChangedListener listener) {
		resolutionListener = listener;
	}

	public void setOnMapSizeChangedListener(MapSizeChangedListener listener) {
		sizeListener = listener;
	}

	public float getResolution() {
		return naviKernel == null ? -1f : viewControl().getResolution();
	}

	public void setResolution(float resolution) {
		if (naviKernel != null && viewControl().setResolution(resolution)) {
			redraw();
			if (resolutionListener != null) {
				resolutionListener.onResolutionChanged(resolution);
			}
		}
	}

	/** Centres the map on the tapped point and zooms in one step. */
	public void zoomInOnTap(NK_ScreenCoordinates point) {
		if (naviKernel != null) {
			NK_Coordinates target = viewControl().getPosition(point);
			if (target != null) {
				viewControl().setPosition(target);
			}
			setResolution(getResolution() / 2);
		}
	}

	public void zoomOutOnTap() {
		if (naviKernel != null) {
			setResolution(getResolution() * 2);
		}
	}

	public void setMapCoordinates(NK_Coordinates coordinates) {
		if (naviKernel != null && coordinates != null) {
			viewControl().setPosition(coordinates);
			redraw();
		}
	}

	/** Centres the map on the coordinates at the closest default zoom. */
	public void zoomToCoordinates(NK_Coordinates coordinates) {
		setMapCoordinates(coordinates);
		setResolution(DEFAULT_RESOLUTION);
	}

	/** Shows the whole box. */
	public void setBoundingBox(NK_IBoundingBox box) {
		if (naviKernel != null && viewControl().setBoundingBox(box)) {
			redraw();
			if (resolutionListener != null) {
				resolutionListener.onResolutionChanged(getResolution());
			}
		}
	}

	/** On-screen buttons that zoom in and out one step. */
	public void setZoomButtons(ImageView zoomIn, ImageView zoomOut) {
		zoomInButton = zoomIn;
		zoomOutButton = zoomOut;
		zoomIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResolution(getResolution() / 2);
			}
		});
		zoomOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				setResolution(getResolution() * 2);
			}
		});
	}

	/** The zoom buttons work while the map runs on the kernel. */
	public void refreshZoomButtonsEnabledState() {
		if (zoomInButton != null) {
			zoomInButton.setEnabled(naviKernel != null);
			zoomOutButton.setEnabled(naviKernel != null);
		}
	}

	/** Stops redrawing, for instance while another screen covers the map. */
	public void pauseDrawing() {
		drawingPaused = true;
	}

	public void resumeDrawing() {
		drawingPaused = false;
		redraw();
	}

	/** The map view's new size goes to the kernel, then to the listener. */
	public void onMapSizeChanged(int width, int height) {
		if (naviKernel != null) {
			viewControl().setSize(new NK_ScreenCoordinates(width, height));
			redraw();
		}
		if (sizeListener != null) {
			sizeListener.onMapSizeChanged(width, height);
		}
	}

	private void redraw() {
		if (!drawingPaused && naviKernel != null) {
			naviKernel.getDrawingEngine().redraw();
			if (mapView != null) {
				mapView.invalidate();
			}
		}
	}

	private NK_IViewControl viewControl() {
		return naviKernel.getDrawingEngine().getViewControl();
	}

	// Used by the place browser
	private final List<Integer> foursquareIcons = new ArrayList<Integer>();

	/** Shows the image file at the coordinates (fixed angles) as a map element. */
	public void drawFoursquareIcon(NK_Coordinates coordinates, String imagePath) {
		if (naviKernel != null) {
			String element = "<DisplayElement><Type>image</Type><Visible>true</Visible><ZOrder>2</ZOrder><Path>" + imagePath
					+ "</Path><Coordinates>" + (int) coordinates.getLongitude() + "," + (int) coordinates.getLatitude()
					+ "</Coordinates></DisplayElement>";
			foursquareIcons.add(displayElements().addDisplayElement(element));
			redraw();
		}
	}

	/** Takes the images drawFoursquareIcon put on the map off it again. */
	public void removeFoursquareIcons() {
		if (naviKernel != null) {
			for (int id : foursquareIcons) {
				displayElements().removeDisplayElement(id);
			}
			redraw();
		}
		foursquareIcons.clear();
	}

	private NK_IDisplayElementsManager displayElements() {
		return naviKernel.getDrawingEngine().getDisplayElementsManager();
	}
}
