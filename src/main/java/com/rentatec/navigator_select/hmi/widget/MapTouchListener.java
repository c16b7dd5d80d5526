package com.rentatec.navigator_select.hmi.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigationActivity;
import com.rentatec.navigator_select.hmi.NavigationFragment;
import com.rentatec.navigator_select.hmi.mmr.MultiModalRouteOverviewActivity;
import com.rentatec.navigator_select.hmi.poiClick.PoiClickDialogFragment;
import com.rentatec.navigator_select.hmi.traffic.ShowDetourProposalsActivity;
import com.rentatec.navigator_select.hmi.traffic.ShowTrafficActivity;
import com.rentatec.navigator_select.hmi.traffic.ShowTrafficDetailsActivity;
import com.rentatec.navigator_select.util.DialogFragmentUtil;
import com.rentatec.navigator_select.util.ParcelableResultItem;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.navigator_select.util.DisplayConfig;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_DisplayElement;
import com.rentatec.nk.iface.NK_IAutoMapOptions;
import com.rentatec.nk.iface.NK_ICharacterSet;
import com.rentatec.nk.iface.NK_IDrawingEngine;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISearchListener;
import com.rentatec.nk.iface.NK_ISearchNode;
import com.rentatec.nk.iface.NK_ISearchResult;
import com.rentatec.nk.iface.NK_ISearchResultItem;
import com.rentatec.nk.iface.NK_IViewControl;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;
import com.rentatec.nk.iface.NK_RefreshMode;
import com.rentatec.nk.iface.NK_RenderMode;
import com.rentatec.nk.iface.NK_ScreenCoordinates;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/*
 * This class contains all the code related to touch interaction on the map.
 */
@SuppressLint({ "HandlerLeak", "FloatMath" })
public class MapTouchListener implements View.OnTouchListener {
	public interface ScrollingMapModeListener {
		public void onMapModeChanged();
	}
	
	public interface OnLongClickListener {
		public boolean onLongClick(NK_ScreenCoordinates point);
	}
	
	public interface OnPanningListener {
		public void onPanning(NK_ScreenCoordinates coords);
	}
	
	int mLastX = (-1);
	int mLastY = (-1);
	private float mLastPointersDistance = 0;
	private GestureDetector mGestureDetector;
	private NK_ScreenCoordinates mFirstTouchPoint;
	private NK_ScreenCoordinates mSecondTouchPoint;
	private NK_ScreenCoordinates mThirdTouchPoint;
	private NK_ScreenCoordinates mFirstTouchPointOldValue;
	private TouchStates mTouchState = TouchStates.NONE;
	private long mLastRedrawTimestamp = 0L;
	private boolean isNavigation = false;
	private boolean hasMoved = false;
	private final int mode;
	private NK_INaviKernel mNaviKernel;
	private NK_IDrawingEngine mDrawingEngine;
	private NK_IViewControl mViewControl;
	private NK_IAutoMapOptions mMapOptions;
	private int mTotalMovement;
	private NK_Coordinates mPinCoordinates;

	private ScrollingMapModeListener mScrollingMapModeListener;
	private OnLongClickListener mLongClickListener;
	private OnPanningListener mPanningListener;
	private ShowDetourProposalsActivity.DetourProposalsClickListener mListener;

	private Timer longTapTimer;
	private boolean doLongTap;
	private Context mContext;
	private FragmentManager mFragManager;
	private NaviMapFragment mapFragment;
	private View mapView;
	private Intent singleTouchIntent;

	private final int CLICK_POI_RESULTS = 5;
	private final int CLICK_POI_RADIUS = 200;
	
	private final static int HANDLE_LONG_TAP = 1;
	private static final int SEARCH_FINISHED = 2;
	// set while a click POI search is running
	private boolean searchInProgress;
	private final static String TAG = "MyMapTouchManager";
	
	private final static long DOUBLE_TAP_THRESHOLD = 500;
	private final static long LONG_PRESS_THRESHOLD = 500;

	private final ArrayList<ParcelableResultItem> mSearchResultItemsList;
	
	private boolean mAreCityModelsEnabled;
	private boolean mZoomOutOnTwoFingerTap;
	
	private static final float TILT_SENSITIVITY_VALUE = 0.1f;
	private static final long MAX_MANUAL_UPDATE_INTERVAL = 10; // ms
	private static final int CITY_MODELS_ZOOM_THRESHOLD = 100;
	
	private static final float KZoomSensitivity = 1.f;
	private static final float KZoomSensitivityClassic = 0.25f;

	// The long-tap timer fires on its own thread, so its result is posted here to run on this
	// handler's thread. A listener returning true consumes the long press, and no new search
	// starts while one is still running.
	private final Handler longTapHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_LONG_TAP:
				MotionEvent event = (MotionEvent) msg.obj;
				// call the callback only if no POI Click should be done
				if (!(mLongClickListener != null && mLongClickListener.onLongClick(mFirstTouchPoint))
				// make sure we don't trigger a search when: first one is returning
						// results
						&& !searchInProgress) {
					// search for poi at the specified coordinates
					doLongPressPoiClick(event, mFirstTouchPoint);
				}
				break;

			default:
				break;
			}
		}
	};

	// Runs the POI dialog on this handler's thread after a search. When the pin was hit, the
	// dialog is shown even with no results. Otherwise an empty result list shows nothing.
	private final Handler searchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case SEARCH_FINISHED:
				// no dialog once the activity is finishing
				if (!((Activity) mContext).isFinishing()) {

					Bundle args = new Bundle();
					args.putParcelableArrayList("key_list", mSearchResultItemsList);

					// the pin was hit, so offer the custom pin option
					if ((Boolean) msg.obj) {
						args.putString("custom_options_title",
								getContext().getString(mode == 2 ? 
										R.string.TXT_SELECT_ON_MAP_ANDROID : R.string.TXT_CANCEL_SELECT));
						args.putInt("custom_options_image_id", R.drawable.icon_pin_02);
					} else {
						if (mSearchResultItemsList.size() == 0) {
							Log.e(TAG, "no items found");
							return;
						}
					}

					PoiClickDialogFragment poiClickDialogFragment = new PoiClickDialogFragment();
					poiClickDialogFragment.setArguments(args);
					DialogFragmentUtil.show(mFragManager, poiClickDialogFragment, null);
				}
				break;
			default:
				break;
			}
		}
	};

	// setContext and setMapFragment must be called before touches arrive, because onTouch uses
	// both without null checks.
	public MapTouchListener(NK_INaviKernel naviKernel, int mode) {
		this.mGestureDetector = new GestureDetector(getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDoubleTap(MotionEvent ev) {
						NK_ScreenCoordinates screenCoordinates = new NK_ScreenCoordinates((int) (ev.getX() * DisplayConfig.scale), (int) (ev.getY() * DisplayConfig.scale));
						mapFragment.zoomInOnTap(screenCoordinates);
						return true;
					}
				});
		
		this.mode = mode;
		
		initNaviKernel(naviKernel);
		mSearchResultItemsList = new ArrayList<ParcelableResultItem>();
	}

	public void setOnLongClickListener(OnLongClickListener listener) {
		mLongClickListener = listener;
	}
	
	public void setOnPanningListener(OnPanningListener listener) {
		mPanningListener = listener;
	}

	// doLongTap is only reset when a timer was ever created. The ACTION_CANCEL path resets it
	// again unconditionally.
	public void cancelLongTapTimer() {
		if (longTapTimer != null) {
			longTapTimer.cancel();
			doLongTap = false;
		}
	}

	public Context getContext() {
		return mContext;
	}
	
	public NaviMapFragment getMapFragment() {
		return mapFragment;
	}

	public Intent getSingleTouchIntent() {
		return singleTouchIntent;
	}

	public boolean isManualZoom() {
		return TouchStates.ZOOM.equals(mTouchState);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	
		// Runs for every event, including those ignored below when no kernel is set.
		onSomethingClicked();
		
		if (mode == 1) {
			isNavigation = true;
		}

		// Without a kernel the event is not consumed, so the view can handle it instead.
		if (this.mNaviKernel == null) {
			return false;
		}

		// The detector sees every event before the switch, so double taps are detected alongside
		// panning.
		this.mGestureDetector.onTouchEvent(event);

		switch (event.getAction()) {
		// first finger touch screen
		case MotionEvent.ACTION_DOWN: {

			// keep my routes timer started
			if (mContext instanceof NavigationActivity && ((NavigationActivity)mContext).getRouteSession().isMyRoutesActivated()){
				((NavigationActivity)mContext).getRouteSession().restartTimer(15000);
			}
			
			Log.i(TAG, "MotionEvent.ACTION_DOWN");
			// save touch point for later motion event comparison
			this.mFirstTouchPoint = new NK_ScreenCoordinates((int)(event.getX(0) * DisplayConfig.scale), (int)(event.getY(0) * DisplayConfig.scale));
			// Anchor for incremental panning. It advances on each move, while mFirstTouchPoint
			// stays at the down position.
			this.mFirstTouchPointOldValue = this.mFirstTouchPoint;

			// Do not use long tap in map mode 5
			if (5 != mapFragment.getMapMode()) {
				// After 500 ms the timer sets doLongTap, and that suppresses the tap on ACTION_UP
				// even when POI clicking is disabled. Moving past the threshold or adding a finger
				// cancels it first.
				longTapTimer = new Timer();
				longTapTimer.schedule(new TimerTask() {
					@Override
					public void run() {
						doLongTap = true;
						Message msg = new Message();
						msg.obj = event;
						msg.what = HANDLE_LONG_TAP;

						Activity activity = (Activity) mContext;
						if (shouldEnablePoiClick(activity)) {
							longTapHandler.sendMessage(msg);
						}
					}
				}, LONG_PRESS_THRESHOLD); // the timeout in milliseconds until a
											// long tap is fired, before that
											// lifting the finger is a normal
											// tap
			}

			// a touch in the bottom fifteenth of a centered map gets ready for tilting
			if (!isNavigation) {
				// Integer division. For example, a height of 900 makes any y above 840 start in
				// the tilt zone.
				if (isCameraCentered() && (mFirstTouchPoint.getY() > (v.getHeight() - v.getHeight() / 15))) {
					// set pan state for map tilt
					this.mTouchState = TouchStates.PAN_READY_TILT;
				} else {
					// set pan state for map
					this.mTouchState = TouchStates.PAN;
				}
			} else {
				// set pan state for map
				this.mTouchState = TouchStates.PAN;
			}

			return true;
		}

		// Lifting a second or third finger keeps the current state. The state is only reset when
		// the last finger lifts.
		case MotionEvent.ACTION_POINTER_1_UP: // 2nd finger lifted
			break;
		case MotionEvent.ACTION_POINTER_2_UP: { // 3rd finger lifted
			break;
		}

		// last finger (or the only one) lifted
		case MotionEvent.ACTION_UP: {
			Log.i(TAG, "MotionEvent.ACTION_UP");
			// detect tap event
			if (!hasMoved && !doLongTap && !NavigationFragment.mSonyPedestrianSpeedExcedeed) {
				if (this.getSingleTouchIntent() != null) {
					((Activity) this.mContext).startActivityForResult(this.getSingleTouchIntent(), 0);
					onMapModeChanged();
				} else if (mZoomOutOnTwoFingerTap) {
					mapFragment.zoomOutOnTap();
					mZoomOutOnTwoFingerTap = false;
				}
			}
		}
		// FALL THROUGH !!!

		case MotionEvent.ACTION_CANCEL: {
			// Reached both by ACTION_UP falling through and by ACTION_CANCEL, so every gesture
			// ends with the same reset.
			cancelLongTapTimer();

			doLongTap = false;
			hasMoved = false;
			mZoomOutOnTwoFingerTap = false;

			// reset pan state
			this.mTouchState = TouchStates.NONE;

			this.mTotalMovement = 0;

			return true;
		}

		case MotionEvent.ACTION_MOVE: {

			// Moving on a free map outside navigation releases the alignment so panning is not
			// overridden. Otherwise the map is recentred on the position if it is not already
			// centred.
			if ( isNavigation == false && isCameraCentered() == false )
			{
				setCenterView(false);
			}
			else
			{
				setCenterView(true);
			}
			
			NK_ScreenCoordinates currPoint = new NK_ScreenCoordinates((int)(event.getX(0) * DisplayConfig.scale), (int)(event.getY(0) * DisplayConfig.scale));
			// signalize whether touch point has moved or not
			// calculate difference between the down and current point & check if we pass the threshold
			if (calcDistance(this.mFirstTouchPoint, currPoint) > 20 * DisplayConfig.density) {
				this.hasMoved = true;
				cancelLongTapTimer();
			}
			// check if we still have just the one touch point
			if (event.getPointerCount() == 1) {
				// check pan state
				switch (this.mTouchState) {
				case PAN_READY_TILT:
				case PAN:
					// handle the map panning
					if (!isCameraCentered()) {
						// Moves the geo position that was under the previous touch point to the
						// current point, so the map follows the finger.
						NK_Coordinates firstPoint = mViewControl.getPosition(this.mFirstTouchPointOldValue);
						mViewControl.setPosition(firstPoint, currPoint);

						// Redraws the map with current state data
						redrawMap(v);

						// Notify objects that are interested in panning events
						if ( mPanningListener != null )
							mPanningListener.onPanning(mViewControl.getCenter());
						
						// Buffer current point
						this.mFirstTouchPointOldValue = currPoint;
					}
					break;
				default:
					Log.w(TAG, "MotionEvent.ACTION_MOVE: Wrong state for one finger touch event!");
					break;
				}
			} else if (event.getPointerCount() == 2) {
				// update second point
				NK_ScreenCoordinates secondPointMove = new NK_ScreenCoordinates((int)(event.getX(1) * DisplayConfig.scale), (int)(event.getY(1) * DisplayConfig.scale));
				// calculate new distance between the two finger points
				float currentPointsDistance = this.calcDistance(secondPointMove, currPoint);
				// Positive when the fingers pinch together. mTotalMovement accumulates it,
				// truncated to int, for the city-model check in storeManualZoom.
				float delta = this.mLastPointersDistance - currentPointsDistance;
				this.mTotalMovement += delta;

				// check pan state
				switch (this.mTouchState) {
				case ZOOM:
					// the drawing engine needs the view so we can redraw
					this.mapView = v;
					float sensitivity = mNaviKernel.getDrawingEngine().getDrawingOptions().getRenderMode() == NK_RenderMode.RENDER_CLASSIC ? KZoomSensitivityClassic : KZoomSensitivity;
					float res = mViewControl.getResolution();
					// Evaluates as res + res*delta/(sensitivity*height). For example, res 10,
					// delta 50 and height 1000 give 10.5, or 12 in classic mode. Pinching in
					// raises the resolution.
					float newRes = res / sensitivity * delta / v.getHeight()  + res;
					storeManualZoom(newRes, true);
					break;
				case TILT:
					// Tilt only applies while the first finger stays near its down point. For
					// example, a delta of 30 adds 3 to the angle, and spreading the fingers lowers
					// it.
					if ( calcDistance(this.mFirstTouchPoint, currPoint) < 20 * DisplayConfig.density ) {
						// set new perspective angle where up 2 finger is claiming on the perspective and down on the 2D view.
						mViewControl.setPerspectiveAngle(mViewControl.getPerspectiveAngle()+delta * TILT_SENSITIVITY_VALUE);
	
						// Redraws the map with current state data
						if ( !isCameraCentered() )
							redrawMap(v);
					}
					break;

				default:
					Log.w(TAG, "MotionEvent.ACTION_MOVE: Wrong state for two fingers touch event!");
					break;
				}
				// Stored so the next move computes an incremental delta, not one from the gesture
				// start.
				this.mLastPointersDistance = currentPointsDistance;

			} else {
				// check pan state
				switch (this.mTouchState) {
				case ROTATE:
					break;
				default:
					Log.w(TAG, "MotionEvent.ACTION_MOVE: Wrong state for more than two fingers touch event!");
					break;
				}

			}

			return true;
		}

		case MotionEvent.ACTION_POINTER_2_DOWN: {
			Log.i(TAG, "MotionEvent.ACTION_POINTER_2_DOWN");
			cancelLongTapTimer();

			// save second point
			this.mSecondTouchPoint = new NK_ScreenCoordinates((int)(event.getX(1) * DisplayConfig.scale), (int)(event.getY(1) * DisplayConfig.scale));
			// calc distance between the two points down
			this.mLastPointersDistance = this.calcDistance(new NK_ScreenCoordinates((int)(event.getX(0) * DisplayConfig.scale), (int)(event.getY(0) * DisplayConfig.scale)), this.mSecondTouchPoint);

			// signal whether we will zoom or tilt
			switch (this.mTouchState) {
			case TILT:
			case PAN_READY_TILT:
				this.mTouchState = TouchStates.TILT;
				break;
			default:
				this.mZoomOutOnTwoFingerTap = true;
				this.mTouchState = TouchStates.ZOOM;
				break;
			}
			return true;
		}

		case MotionEvent.ACTION_POINTER_3_DOWN: {
			cancelLongTapTimer();
			// A third finger means this is no longer a two-finger tap.
			mZoomOutOnTwoFingerTap = false;
			// save third point
			this.mThirdTouchPoint = new NK_ScreenCoordinates((int)(event.getX(2) * DisplayConfig.scale), (int)(event.getY(2) * DisplayConfig.scale));
			this.mTouchState = TouchStates.ROTATE;
			break;
		}
		} // end switch

		return true;
	}

	public void setCityModelsEnabled(boolean b) {
		mAreCityModelsEnabled = b;
	}

	// Fails fast unless the context is a FragmentActivity, which the POI dialog needs. Elsewhere
	// the same context is also cast to Activity.
	public void setContext(Context context) {
		this.mContext = context;
		if (!(mContext instanceof FragmentActivity)) {
			throw new ClassCastException(
					"Activity must be instance of FragmentActivity in order to use DialogFragment for PoiClickDialogFragment");
		}
		mFragManager = ((FragmentActivity) mContext).getSupportFragmentManager();

	}

	public void setIntent(Intent singleTouchIntent) {
		this.singleTouchIntent = singleTouchIntent;
	}

	public void setMapFragment(NaviMapFragment map) {
		mapFragment = map;
	}

	public void setPinCoordinates(NK_Coordinates coordinates) {
		mPinCoordinates = coordinates;
	}

	// A null point yields 0, which stays below every threshold.
	private float calcDistance(NK_ScreenCoordinates p1, NK_ScreenCoordinates p2) {
		float distance = 0;

		if (null == p1 || null == p2)
			return distance;

		int x = p1.getX() - p2.getX();
		int y = p1.getY() - p2.getY();

		distance = (float) Math.sqrt(x * x + y * y);

		return distance;
	}

	// The search radius scales with the current resolution, e.g. 200 × 2.5 = 500 at resolution
	// 2.5. At most CLICK_POI_RESULTS items are requested.
	private void doLongPressPoiClick(MotionEvent event, NK_ScreenCoordinates eventPosition) {

		// Get a click POI search node around the touched point
		NK_ISearchNode searchNode = mNaviKernel.getLocationSearchFactory().createClickPoiSearch(eventPosition,
				(int) (CLICK_POI_RADIUS * mViewControl.getResolution()));

		searchNode.attachListener(new NK_ISearchListener() {

			public void searchFinished(NK_ISearchResult searchResult) {
				// Cleared before the results are copied, so a new long press may start another
				// search from here on.
				searchInProgress = false;
				synchronized (mSearchResultItemsList) {
					// Cleared first so the dialog only lists this search's items.
					mSearchResultItemsList.clear();
					NK_IObjectArray<NK_ISearchResultItem> resultItems = searchResult.getItems();
					final int searchResultItemCount = resultItems.getCount();
					for (int itemIter = 0; itemIter < searchResultItemCount; ++itemIter) {
						NK_ISearchResultItem resultItem = resultItems.getArrayObject(itemIter);
						mSearchResultItemsList.add(new ParcelableResultItem(resultItem));
					}

					Message msg = Message.obtain();

					msg.what = SEARCH_FINISHED;
					// True always in mode 6. In mode 2 it is true when the first touch lies within
					// the same click radius of the pin.
					msg.obj = (mode == 6) 
							|| ((mode == 2) && 
							calcDistance(mFirstTouchPoint, mViewControl.getScreenCoordinates(mPinCoordinates)) <= CLICK_POI_RADIUS);
								
					searchHandler.sendMessage(msg);
				}
			}

			public void itemFound(NK_ISearchResultItem item) {
			}

			public boolean synchronize(int timeout) {
				return false;
			}

			@Override
			public void nextValidCharactersUpdated(NK_ICharacterSet nkCharacterSet) {
			}

			@Override
			public void searchStarted() {
				searchInProgress = true;
			}
		});
		searchNode.search(CLICK_POI_RESULTS);
	}

	// With a null kernel all kernel fields stay null, and onTouch then returns false for every
	// event.
	private void initNaviKernel(NK_INaviKernel naviKernel) {
		if (naviKernel != null) {
			this.mNaviKernel = naviKernel;
			this.mDrawingEngine = mNaviKernel.getDrawingEngine();
			this.mViewControl = mDrawingEngine.getViewControl();
			this.mMapOptions = mDrawingEngine.getAutoMapOptions();
			this.mAreCityModelsEnabled = mDrawingEngine.getDrawingOptions().getVisibility(NK_DisplayElement.ELEMENT_CITY_MODELS);
		}
	}

	private boolean isCameraCentered() {
		return mMapOptions.getMapAlignment() == NK_MapAlignment.ALIGN_CENTER_AND_ZOOM
				|| mMapOptions.getMapAlignment() == NK_MapAlignment.ALIGN_CENTER;
	}

	// Throttles redraws to one per more than 10 ms. Only GlMapView advances the timestamp, so a
	// MapView redraws on every call, and a null view does nothing.
	private void redrawMap(View v) {
		long timeStamp = System.currentTimeMillis();

		// only the GL view records the timestamp of its last redraw
		if (timeStamp - mLastRedrawTimestamp > MAX_MANUAL_UPDATE_INTERVAL) {
			if (v instanceof GlMapView) {
				mMapOptions.setRefreshMode(NK_RefreshMode.REFRESH_SMOOTH);
				mDrawingEngine.redraw();

				if (v != null) {
					v.invalidate();
				}
				mLastRedrawTimestamp = timeStamp;
			} else if (v instanceof MapView) {
				mMapOptions.setRefreshMode(NK_RefreshMode.REFRESH_SMOOTH);
				mDrawingEngine.redraw();

				if (v != null) {
					v.invalidate();
				}
			}
		}
	};

	/**
	 * Center the map view according to the given state.
	 * 
	 * @param centered
	 *            Center the view or not.
	 */
	private void setCenterView(boolean centered) {
		// Disabling both alignment and orientation stops position tracking from pulling the map
		// back while panning.
		if (centered) {
			if (!isCameraCentered()) {
				PositionTracker.init(mNaviKernel, mContext).start();
			}
		} else {
			// we need to free up the map
			mMapOptions.setMapAlignment(NK_MapAlignment.ALIGN_DISABLED);
			mMapOptions.setMapOrientation(NK_MapOrientation.ORIENT_DISABLED);
		}
	}

	// POI clicking is off while my routes is active and on the traffic and multimodal route overview screens
	private boolean shouldEnablePoiClick(Activity activity) {
		boolean shouldEnablePoiClick = false;

		if (activity instanceof NavigationActivity) {
			if (!((NavigationActivity)activity).getRouteSession().isMyRoutesActivated()) {
				shouldEnablePoiClick = true;
			}
		} else if (!(activity instanceof ShowTrafficActivity)
				&& !(activity instanceof ShowTrafficDetailsActivity)
				&& !(activity instanceof MultiModalRouteOverviewActivity)) {
			shouldEnablePoiClick = true;
		}
		return shouldEnablePoiClick;
	}
	
	private void onSomethingClicked() {
		if (mListener != null)
			mListener.onClick();
	}
	
	public void setOnSomethingClickedListener(ShowDetourProposalsActivity.DetourProposalsClickListener listener) {
		mListener = listener;
	}

	public ShowDetourProposalsActivity.DetourProposalsClickListener getOnSomethingClickedListener() {
		return mListener;
	}
	
	private void onMapModeChanged() {
		if (mScrollingMapModeListener != null) {
			mScrollingMapModeListener.onMapModeChanged();
		}
	}
	
	public void setScrollingMapModeListener(ScrollingMapModeListener listener) {
		mScrollingMapModeListener = listener;
	}
	
	public ScrollingMapModeListener getScrollingMapModeListener() {
		return mScrollingMapModeListener;
	}
	
	/**
	 * @param newRes
	 * 		The new resolution to set for the view.
	 * @param fromUserGesture
	 * 		The store manual zoom is called from the user gesture handler, or we just want to restore the last saved state.
	 * @see {@link NavigationFragment} for {@link NavigationFragment#sKeepManualZoom}
	 */
	public void storeManualZoom(float newRes, boolean fromUserGesture) {
		// In mode 1 only resolutions up to max_resolution_3d are applied. Above that nothing is
		// set, though a redraw may still follow.
		if (mode == 1 && newRes <= mContext.getResources().getDimension(R.dimen.max_resolution_3d)) {
			// With city models shown, pinches totalling under 100 are ignored unless already
			// centre-aligned, so small finger jitter does not zoom.
			if (mAreCityModelsEnabled && Math.abs(mTotalMovement) < CITY_MODELS_ZOOM_THRESHOLD && 
					!NK_MapAlignment.ALIGN_CENTER.equals(mMapOptions.getMapAlignment())) {
				return;
			}
			// Zooming in mode 1 forces centre alignment and resets the tracker to match.
			if(!NK_MapAlignment.ALIGN_CENTER.equals(mMapOptions.getMapAlignment())){
				mMapOptions.setMapAlignment(NK_MapAlignment.ALIGN_CENTER);
				PositionTracker.init(mNaviKernel, mContext).refreshDisplayMode();
			}
			mapFragment.setResolution(newRes);
			// Only real gestures in NavigationActivity mark the zoom as manual. Restoring a saved
			// value does not.
			if (fromUserGesture && mContext instanceof NavigationActivity) {
				NavigationFragment.sKeepManualZoom = true;
			}
		} else  if (mode != 1) {
			mapFragment.setResolution(newRes);
		}
		if ( !isCameraCentered() ) {
			redrawMap(mapView);
		}
	}
	
	enum TouchStates {
		NONE, PAN, PAN_READY_TILT, TILT, ZOOM, ROTATE, TAP,
	}
}
