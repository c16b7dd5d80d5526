/*
 * Shows the camera preview with a transparent PointsView drawn over it in one frame layout.
 * onCreate starts one kernel POI search around the last known position, and its results are copied
 * into points on the UI thread. The orientation sensor updates heading, and each update redraws
 * PointsView, which places each name by its bearing relative to the heading. The camera is opened
 * in onResume and released in onPause, while the preview starts on whichever comes later, the
 * surface or the camera.
 */
package com.rentatec.navigator_select.hmi.rs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.AltitudeConverter;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The reality scanner: the camera's preview with the places around the position (the kernel's
 * POI search) written over it in the direction in which they lie, turning with the device's
 * heading. Closed, it hands back whether the scanner may open again by itself.
 */
public class CameraViewActivity extends Activity implements SurfaceHolder.Callback, SensorEventListener {

	/** How far around the position places are shown, in metres. */
	private static final int SCAN_RADIUS = 1000;
	/**
	 * The number passed to search() for the POI search.
	 */
	private static final int SCAN_RESULTS = 20;
	/** The camera's horizontal field of view, in degrees. */
	private static final float VIEW_ANGLE = 60f;

	/**
	 * Open only between onResume and onPause; null when it could not be opened or its preview
	 * failed.
	 */
	private Camera camera;
	/**
	 * Set while the preview surface exists.
	 */
	private SurfaceHolder previewHolder;
	private PointsView pointsView;
	private SensorManager sensorManager;
	/**
	 * Null when the app had no last coordinates; then no search runs and points stays empty, so
	 * onDraw never reads it.
	 */
	private NK_Coordinates position;
	/**
	 * Azimuth in degrees from the orientation sensor.
	 */
	private float heading;
	/** Name, longitude and latitude of each place found. */
	private final List<Object[]> points = new ArrayList<Object[]>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SurfaceView preview = new SurfaceView(this);
		preview.getHolder().addCallback(this);
		pointsView = new PointsView(this);
		FrameLayout frame = new FrameLayout(this);
		frame.addView(preview);
		frame.addView(pointsView);
		setContentView(frame);
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);

		NaviApp app = (NaviApp) getApplication();
		NK_INaviKernel kernel = app.getKernel();
		position = app.getLastCoordinates();
		if (kernel != null && position != null) {
			NK_ISearchNode search = kernel.getLocationSearchFactory().createPoiSearch(AltitudeConverter.createRadius(position, SCAN_RADIUS));
			search.attachListener(searchListener);
			search.search(SCAN_RESULTS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open throws when the camera is unavailable; the screen then shows places
			// without a preview.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		// If the surface already exists the preview starts here; otherwise surfaceCreated starts
		// it.
		if (previewHolder != null) {
			startPreview();
		}
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Sensor and camera are given up on pause so that another app can take the camera.
		sensorManager.unregisterListener(this);
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (camera != null) {
			try {
				camera.setPreviewDisplay(previewHolder);
				camera.startPreview();
			} catch (IOException e) {
				// A failed preview releases the camera, leaving the screen without a preview until
				// the next resume.
				camera.release();
				camera = null;
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		previewHolder = holder;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only the preview stops; the camera stays open until onPause.
		previewHolder = null;
		if (camera != null) {
			camera.stopPreview();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		heading = event.values[0];
		pointsView.invalidate();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/** Closed by the user: the tilt switch does not open it again at once. */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK, new Intent().putExtra("rs_restart", true));
		super.onBackPressed();
	}

	private final NK_ISearchListener searchListener = new NK_ISearchListener() {
		@Override
		public void searchFinished(NK_ISearchResult result) {
			final List<Object[]> found = new ArrayList<Object[]>();
			NK_IObjectArray<NK_ISearchResultItem> items = result.getItems();
			for (int i = 0; i < items.getCount(); i++) {
				NK_ISearchResultItem item = items.getArrayObject(i);
				// Each item's first location stands for the place; longitude and latitude are kept
				// as floats, which the casts in onDraw expect.
				NK_Coordinates coordinates = item.getLocations().getArrayObject(0).getCoordinates();
				found.add(new Object[] { item.getName(), coordinates.getLongitude(), coordinates.getLatitude() });
			}
			// points is changed only on the UI thread, the thread onDraw reads it on.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					points.addAll(found);
					pointsView.invalidate();
				}
			});
		}

		@Override
		public void searchStarted() {
		}

		@Override
		public void itemFound(NK_ISearchResultItem item) {
		}

		@Override
		public void nextValidCharactersUpdated(NK_ICharacterSet set) {
		}

		@Override
		public boolean synchronize(int id) {
			return false;
		}
	};

	/** The places in view: each name stands where its bearing lies within the field of view. */
	private class PointsView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		PointsView(Context context) {
			super(context);
			paint.setColor(Color.YELLOW);
			paint.setTextAlign(Paint.Align.CENTER);
			// 18 scaled by the display density, so the text keeps its size across screen
			// densities.
			paint.setTextSize(18 * getResources().getDisplayMetrics().density);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			for (Object[] point : points) {
				float[] bearing = new float[2];
				// distanceBetween puts the initial bearing from the position to the place in
				// bearing[1].
				android.location.Location.distanceBetween(position.getLatitude(), position.getLongitude(),
						(Float) point[2], (Float) point[1], bearing);
				// Folds the difference into -180 to 180; the +540 turns Java's negative remainder
				// positive. Bearing 10 with heading 350: (10 - 350) % 360 = -340, +540 = 200, %
				// 360 = 200, -180 = 20.
				float offset = ((bearing[1] - heading) % 360 + 540) % 360 - 180;
				// Drawn only within half the view angle on either side, 30 degrees; offset 20
				// lands at width/2 + 20/60 × width, one third of the width right of centre.
				if (Math.abs(offset) <= VIEW_ANGLE / 2) {
					canvas.drawText((String) point[0], getWidth() / 2 + offset / VIEW_ANGLE * getWidth(), getHeight() / 2, paint);
				}
			}
		}
	}
}
