/*
 * Lets the user choose among up to three transit route alternatives and passes the choice on to an
 * overview screen. onCreate reads the intent extras and binds ChromiumService. onServiceConnected
 * triggers startRouteCalculation, which resolves a location asynchronously through
 * LocationResolver; locationListener turns it into the target, and startSimulation and
 * requestRoute send the request. The callback stores the routes in MultiModalRouteCache and
 * showRouteChoices builds one row per route. The cancelled flag, set only by the progress dialog's
 * cancel button, is checked at each later step, and the static cachedLocation carries a live start
 * across instances.
 */
package com.rentatec.navigator_select.hmi.mmr;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garmin.navigation.route.Route2.RoutePosition;
import com.garmin.navigation.route.RouteSettings;
import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.ConfirmScreen;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;
import com.rentatec.navigator_select.hmi.foursquare.FoursquareCheckin;
import com.rentatec.navigator_select.service.ChromiumService;
import com.rentatec.navigator_select.service.ChromiumServiceApi;
import com.rentatec.navigator_select.service.RouteCallback;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.GpsNmeaProvider;
import com.rentatec.navigator_select.util.LocationCallback;
import com.rentatec.navigator_select.util.LocationResolver;
import com.rentatec.navigator_select.util.PositionTracker;
import com.rentatec.navigator_select.util.SpeedLimitChecker;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_ICurveInfo;
import com.rentatec.nk.iface.NK_IDisplayElementsManager;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_ISpeedCamera;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_MapAlignment;
import com.rentatec.nk.iface.NK_MapOrientation;
import com.rentatec.nk.iface.NK_RefreshMode;

import java.util.List;

/**
 * Acts as its own ServiceConnection, so binding in onCreate and unbinding in onDestroy both pass
 * this instance.
 */
public class MultiModalRoutingActivity
  extends NavigatorBaseActivity implements ServiceConnection, View.OnClickListener
{
  /**
   * Static, so a live start resolved by one instance outlives it; in demo mode
   * startRouteCalculation reuses it instead of resolving the intent location, unless
   * from_invalid_position was passed.
   */
  public static NK_ILocation cachedLocation = null; 
  /**
   * Rebuilt in every onCreate with the not-activated message, the OK label and the cancelable
   * flag.
   */
  public static Intent confirmIntent = null;
  
  private Sensor rotationSensor;
  private SensorEventListener sensorListener;
  private RotateAnimation rotateAnimation;
  /**
   * Departure time in milliseconds sent with the route request; it comes from the departure_time
   * extra, else the moment onCreate ran.
   */
  private long departureTime;
  private Route currentRoute;
  /**
   * Null until onServiceConnected and again after onServiceDisconnected.
   */
  private ChromiumServiceApi routeService;
  /**
   * True only when bindService succeeded; onDestroy unbinds on this flag.
   */
  private boolean serviceBound;
  private boolean navigationStarted;
  private DistanceFormatter durationFormatter;
  /**
   * Forwarded to the next screens and, in demo mode, makes startRouteCalculation ignore
   * cachedLocation.
   */
  private boolean fromInvalidPosition;
  private LinearLayout firstRouteLayout;
  private LinearLayout secondRouteLayout;
  private LinearLayout thirdRouteLayout;
  private ImageView firstButton;
  private ImageView secondButton;
  private ImageView thirdButton;
  private TextView poweredByDbView;
  private NK_INaviKernel naviKernel;
  private NaviApp app;
  /**
   * Written on the position listener's thread and read on the UI thread, both under the activity's
   * monitor.
   */
  private NK_IPosition currentPosition;
  private ImageView arrowView;
  private SensorManager sensorManager;
  private final int defaultResult = -1;
  private float savedHeading = 0.0F;
  /**
   * Handed to currentRoute in onPause.
   */
  private RoutePosition routePosition = new RoutePosition();
  /**
   * -1 means unset: onSaveInstanceState stores only other values, and onCreate restores the value
   * when the key exists.
   */
  private float initialResolution = -1.0F;
  private NK_IDisplayElementsManager displayElementsManager = null;
  /**
   * Saved as route_is_calculated, so a recreated activity shows the cached routes instead of
   * binding and requesting again.
   */
  private boolean routeCalculated = false;
  /**
   * Blocks a second overview launch from quick repeated taps; the first row tap sets it and
   * onResume clears it when the user comes back.
   */
  private boolean routeSelected = false;
  
  
  /**
   * Receives the result of either LocationResolver task; in both modes the resolved location
   * becomes the route target. Results after a cancel are dropped.
   */
  LocationCallback locationListener = new LocationCallback()
  {
    @Override
    public void onLocationResolved(NK_ILocation result)
    {
      if (!MultiModalRoutingActivity.this.cancelled)
      {
        if (result == null) {
          MultiModalRoutingActivity.this.showMessage(MultiModalRoutingActivity.this.getString(R.string.TXT_START_NAV_ERR_POS_OUTSIDE_MAP));
        }
        else
        {
          // A live start is kept, so that a later request without a GPS position (demo) starts
          // from it.
          if (!MultiModalRoutingActivity.this.isDemo) {
            MultiModalRoutingActivity.cachedLocation = result;
            MultiModalNavigationActivity.startLocation = result;
          }
          // requestRoute sends this target's coordinates as the first pair of the request.
          MultiModalRoutingActivity.this.target = MultiModalRoutingActivity.this.naviKernel.createTarget(result);
          MultiModalRoutingActivity.this.startSimulation();
        }
      }
    }
  };
  
  /**
   * Runs on the UI thread for each position update.
   */
  private final Runnable updatePositionTask = new Runnable()
  {
    public void run()
    {
      // The SpeedLimitChecker is created lazily on the first update.
      if (MultiModalRoutingActivity.this.helper == null) 
    	  MultiModalRoutingActivity.this.helper = new SpeedLimitChecker();
      // Same lock that positionUpdated writes under, so the read sees the latest position.
      synchronized (MultiModalRoutingActivity.this)
      {
        NK_IPosition position = MultiModalRoutingActivity.this.currentPosition;
        PositionTracker.getInstance().updatePosition(position);
      }
    }
  };
  
  /**
   * Attached in onResume and detached in onStop; only positionUpdated does work.
   */
  private final NK_IPositionListener positionListener = new NK_IPositionListener()
  {
    public void curveDetected(final NK_ICurveInfo curveInfo) {}
    
    public void positionUpdated(NK_IPosition position)
    {
      synchronized (MultiModalRoutingActivity.this) {
        MultiModalRoutingActivity.this.currentPosition = position;
      }
      
      // Forwarding is posted to the UI thread instead of done here, so PositionTracker is fed from
      // the main thread; each update posts one task.
      MultiModalRoutingActivity.this.runOnUiThread(MultiModalRoutingActivity.this.updatePositionTask);
    }
    
    public boolean synchronize(int posTime)
    {
      // Always answers false.
      return false;
    }
    
    public void speedCameraDetected(final NK_ISpeedCamera speedCamera) {}
  };
  SpeedLimitChecker helper;
  /**
   * Set only by the progress dialog's cancel button; locationListener, startSimulation and the
   * route callback check it, so late results show nothing after the user cancelled.
   */
  boolean cancelled;
  ProgressDialog progressDialog;
  /**
   * Kept so the cancel button can stop the resolve task.
   */
  AsyncTask<NK_Coordinates, Void, NK_ILocation> coordinatesRouteTask;
  AsyncTask<Void, Void, NK_ILocation> locationRouteTask;
  /**
   * Rebuilt from the location extra; when null, startRouteCalculation stops before showing
   * anything.
   */
  NK_ILocation startLocation;
  
  boolean isDemo;
  
  List<Route> routes;
  
  NK_IProductInformation productInformation;
  
  NK_ITarget target;

  public void onClick(View paramView)
  {
  }

  /**
   * The bind from onCreate leads here; calculation starts only once the service interface exists,
   * because requestRoute calls it.
   */
  public void onServiceConnected(ComponentName componentName, IBinder service)
  {
    this.routeService = ChromiumServiceApi.ChromiumServiceStub.asInterface(service);
    startRouteCalculation();
  }
  
  public void onServiceDisconnected(ComponentName componentName)
  {
    this.routeService = null;
  }

  /**
   * Fills one row per route and wires the link and departure-time buttons. The list must hold at
   * least one route, since the first row is always filled from index 0; routes past the third are
   * not shown.
   */
  public void showRouteChoices(final List<Route> routeList)
  {
    this.firstRouteLayout = (LinearLayout)findViewById(R.id.firstLayout);
    this.secondRouteLayout = (LinearLayout)findViewById(R.id.secondLayout);
    this.thirdRouteLayout = (LinearLayout)findViewById(R.id.thirdLayout);
    this.poweredByDbView = (TextView) findViewById(R.id.tvPowByDB);
    final Button linkButton = (Button) findViewById(R.id.btnBuyDBTicket);
    Button departureTimeButton = (Button)findViewById(R.id.btnDepartureTime);
    // 4 is INVISIBLE, so a hidden row keeps its space. With two routes only the third row is
    // hidden; with three or more all stay visible.
    switch (routeList.size()) {
      case 1:
        this.secondRouteLayout.setVisibility(4);
        this.thirdRouteLayout.setVisibility(4);
        break;
      case 2:
        this.thirdRouteLayout.setVisibility(4);
        break;
    }
    this.firstButton = ((ImageView)this.firstRouteLayout.findViewById(R.id.layoutButton));
    // Posted so the expander runs after layout, when the row's hit rectangle has its real size.
    this.firstRouteLayout.post(new TouchAreaExpander(this.firstRouteLayout, this.firstButton));
    this.firstButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        // The chosen route goes into the cache before the overview opens, since the overview
        // intent carries only the original extras.
        if (!MultiModalRoutingActivity.this.routeSelected) {
          MultiModalRouteCache.instance.setRoute(routeList.get(0));
          MultiModalRoutingActivity.this.openRouteOverview(Integer.valueOf(0));
          MultiModalRoutingActivity.this.routeSelected = true;
        }
      }
    });
    
    this.secondButton = ((ImageView)this.secondRouteLayout.findViewById(R.id.layoutButton));
    this.secondRouteLayout.post(new TouchAreaExpander(this.secondRouteLayout, this.secondButton));
    this.secondButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        if (!MultiModalRoutingActivity.this.routeSelected) {
          MultiModalRouteCache.instance.setRoute(routeList.get(1));
          MultiModalRoutingActivity.this.openRouteOverview(Integer.valueOf(1));
          MultiModalRoutingActivity.this.routeSelected = true;
        }
      }
    });
    
    this.thirdButton = ((ImageView)this.thirdRouteLayout.findViewById(R.id.layoutButton));
    this.thirdRouteLayout.post(new TouchAreaExpander(this.thirdRouteLayout, this.thirdButton));
    this.thirdButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View paramAnonymousView)
      {
        if (!MultiModalRoutingActivity.this.routeSelected) {
          MultiModalRouteCache.instance.setRoute(routeList.get(2));
          MultiModalRoutingActivity.this.openRouteOverview(Integer.valueOf(2));
          MultiModalRoutingActivity.this.routeSelected = true;
        }
      }
    });
    
    TextView durationText = (TextView)this.firstRouteLayout.findViewById(R.id.DurationValue);
    TextView changesText = (TextView)this.firstRouteLayout.findViewById(R.id.ChangesValue);
    TextView deparText = (TextView)this.firstRouteLayout.findViewById(R.id.departureValue);
    // The format follows the device's 12/24-hour setting; a departure at 8:05 and arrival at 8:47
    // read as "08:05-08:47" in 24-hour form.
    java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this);
    Route route = routeList.get(0);
    durationText.setText(this.durationFormatter.formatDuration(route.getTotalTime()));
    changesText.setText(Integer.toString(route.getTransitChanges()));
    deparText.setText(timeFormat.format(Long.valueOf(route.getDepartureTime())) + "-" + timeFormat.format(Long.valueOf(route.getArrivalTime())));
    if (routeList.size() > 1) {
      TextView secondDurationText = (TextView)this.secondRouteLayout.findViewById(R.id.DurationValue);
      TextView secondChangesText = (TextView)this.secondRouteLayout.findViewById(R.id.ChangesValue);
      TextView secondDeparText = (TextView)this.secondRouteLayout.findViewById(R.id.departureValue);
      Route routeSec = routeList.get(1);
      secondDurationText.setText(this.durationFormatter.formatDuration(routeSec.getTotalTime()));
      secondChangesText.setText(Integer.toString(routeSec.getTransitChanges()));
      secondDeparText.setText(timeFormat.format(Long.valueOf(routeSec.getDepartureTime())) + "-" + timeFormat.format(Long.valueOf(routeSec.getArrivalTime())));
      if (routeList.size() > 2) {
        TextView thirdDuretionText = (TextView)this.thirdRouteLayout.findViewById(R.id.DurationValue);
        TextView thirdChangesText = (TextView)this.thirdRouteLayout.findViewById(R.id.ChangesValue);
        TextView thirdDeparText = (TextView)this.thirdRouteLayout.findViewById(R.id.departureValue);
        Route routeThird = routeList.get(2);
        thirdDuretionText.setText(this.durationFormatter.formatDuration(routeThird.getTotalTime()));
        thirdChangesText.setText(Integer.toString(routeThird.getTransitChanges()));
        thirdDeparText.setText(timeFormat.format(Long.valueOf(routeThird.getDepartureTime())) + " - " + timeFormat.format(Long.valueOf(routeThird.getArrivalTime())));
      }
    }
    
    // Marks the result as shown, which covers the path that skips the request callback (recreation
    // from saved state).
    this.routeCalculated = true;
    
    // The primary message is shown as text; without one the view is hidden.
    final String linkUrl = MultiModalRouteCache.instance.getPrimaryMessage();
    final String secondaryMessage = MultiModalRouteCache.instance.getSecondaryMessage();
    if (linkUrl != null) {
    	this.poweredByDbView.setText(linkUrl);
    } else
      this.poweredByDbView.setVisibility(4);
    // The secondary message is parsed as a URI and opened by the link button.
    if (secondaryMessage != null) {
        linkButton.setOnClickListener(new View.OnClickListener() {
		public void onClick(View paramAnonymousView) {
		Intent localIntent = new Intent("android.intent.action.VIEW", Uri.parse(secondaryMessage));
		// 268435456 is FLAG_ACTIVITY_NEW_TASK, required because the activity is started through
		// the application context, not this activity.
		localIntent.addFlags(268435456);
		MultiModalRoutingActivity.this.app.startActivity(localIntent);
		}
	});
    } else {
    	// 8 is GONE, so the link button leaves the layout and the departure-time button is centred
    	// in the freed space.
    	linkButton.setVisibility(8);
    	departureTimeButton.setGravity(Gravity.CENTER);
    }
    departureTimeButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // Forwards the same extras this screen got; request code 16 is handled in
        // onActivityResult.
        byte[] data = MultiModalRoutingActivity.this.getIntent().getByteArrayExtra("location");
        boolean isDemo = MultiModalRoutingActivity.this.isDemo;
        boolean fromInvalid = MultiModalRoutingActivity.this.fromInvalidPosition;
        
        Intent localIntent = new Intent(MultiModalRoutingActivity.this, DepartureTimeActivity.class);
        localIntent.putExtra("is_demo", isDemo);
        localIntent.putExtra("from_invalid_position", fromInvalid);
        localIntent.putExtra("location", data);
        MultiModalRoutingActivity.this.startActivityForResult(localIntent, 16);
      }
    });
  }
  
  // Lets touches anywhere on the row reach the row's button.
  private class TouchAreaExpander implements Runnable
  {
    private View view;
    private View delegateView;
    
    public TouchAreaExpander(View paramView1, View paramView2)
    {
      this.view = paramView1;
      this.delegateView = paramView2;
    }
    
    /**
     * getHitRect gives the row's bounds in its parent's coordinates; shifting them to the origin
     * gives the row's own area. Example: left 10, top 100, right 310, bottom 180 becomes 0, 0,
     * 300, 80.
     */
    public void run()
    {
      Rect localRect = new Rect();
      this.view.getHitRect(localRect);
      localRect.right -= localRect.left;
      localRect.bottom -= localRect.top;
      localRect.top = 0;
      localRect.left = 0;
      TouchDelegate localTouchDelegate = new TouchDelegate(localRect, this.delegateView);
      // Installed on the row itself, so a touch anywhere inside the row is forwarded to the
      // button.
      this.view.setTouchDelegate(localTouchDelegate);
    }
  }
  
  /**
   * Every finish call passes through here, so drawn display elements are removed unless
   * navigationStarted is set.
   */
  public void finish()
  {
    clearDisplayElements();
    super.finish();
  }
  
  /**
   * Request 16 (departure time): anything but RESULT_OK (-1) closes this screen too, while OK
   * keeps it open. Any other code, such as 15 from the overview: RESULT_OK or -13 is passed to the
   * caller and the screen closes; any other result leaves the choices shown for another pick.
   */
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (requestCode == 16) {
      if (-1 != resultCode)
        finish();
    }
    else {
      if (-1 == resultCode) {
        setResult(-1);
        finish();
      }
      if (resultCode == -13) {
        setResult(-13);
        finish();
      }
    }
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mm_alternative_routes);
    this.app = ((NaviApp)getApplication());
    if ((savedInstanceState != null) && (savedInstanceState.containsKey("initial_resolution")))
      this.initialResolution = savedInstanceState.getFloat("initial_resolution");
    setToolbarTitle(R.string.TXT_URBAN_GUIDANCE);
    // Default result, so any close without an explicit result reports this value.
    setResult(1414379873);
    this.startLocation = this.app.restoreLocation(getIntent().getByteArrayExtra("location"));
    this.isDemo = getIntent().getBooleanExtra("is_demo", false);
    // Defaults to the current time when the caller passes no departure time.
    this.departureTime = getIntent().getLongExtra("departure_time", System.currentTimeMillis());
    this.fromInvalidPosition = getIntent().getBooleanExtra("from_invalid_position", false);
    
    confirmIntent = new Intent(this, ConfirmScreen.class);
    confirmIntent.putExtra("text_message", getString(R.string.TXT_FEATURE_NOT_ACTIVATED));
    confirmIntent.putExtra("text_button", getString(R.string.TXT_BTN_POPUP_OK));
    confirmIntent.putExtra("cancelable", true);    
    // The rest of onCreate needs the kernel, so without it the start screen is launched with this
    // intent and the screen closes.
    if (!this.app.isKernelReady())
    {
      this.app.startStartScreen(getIntent(), this);
      setResult(1414379873);
      finish();
    }
    else {
      this.naviKernel = this.app.getKernel();
      this.displayElementsManager = this.naviKernel.getDrawingEngine().getDisplayElementsManager();
      // While this screen is open the map is north-up, with no alignment and passive refresh.
      this.naviKernel.getDrawingEngine().getAutoMapOptions().setMapAlignment(NK_MapAlignment.ALIGN_DISABLED);
      this.naviKernel.getDrawingEngine().getAutoMapOptions().setMapOrientation(NK_MapOrientation.ORIENT_NORTH);
      this.naviKernel.getDrawingEngine().getAutoMapOptions().setRefreshMode(NK_RefreshMode.REFRESH_PASSIVE);
      this.productInformation = this.naviKernel.getProductInformation();
  
      this.durationFormatter = DistanceFormatter.getInstance(getApplicationContext());
      // A recreated screen that already showed routes redraws them from the cache and never binds
      // the service.
      if ((savedInstanceState != null) && (savedInstanceState.containsKey("route_is_calculated"))) {
    	  this.routes = MultiModalRouteCache.instance.getRoutes();
    	  showRouteChoices(this.routes);
      } else {
        // Flag 1 is BIND_AUTO_CREATE; the calculation continues in onServiceConnected.
        this.serviceBound = bindService(new Intent(this, ChromiumService.class), this, 1);
      }
    }
  }
  
  protected void onDestroy() {
    super.onDestroy();
    // Unbinding happens after the superclass call and the FoursquareCheckin release.
    FoursquareCheckin.release();
    // Unbinding happens whenever bindService succeeded, whether or not the service is connected
    // at this moment.
    if (this.serviceBound)
      unbindService(this);
    // A dialog still showing is dismissed so it does not outlive its window.
    if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
      this.progressDialog.dismiss();
  }
  
  protected void onPause()
  {
    if (this.sensorManager != null) {
      this.sensorManager.unregisterListener(this.sensorListener);
      if (this.rotateAnimation != null) {
        this.arrowView.clearAnimation();
        this.rotateAnimation = null;
      }
    }
    if (this.app.isKernelReady()) {
      // GPS tracking stops only when the app asks for tracking and it is currently active.
      if ((this.app.shouldStartTracking()) && (GpsNmeaProvider.tracking)) {
        this.app.getGpsProvider().stopTracking();
      }
      if (this.currentRoute != null) {
        // The route position is handed to the current route whenever the screen pauses with one
        // present.
        this.currentRoute.setCurrentRoutePosition(this.routePosition);
      }
      super.onPause();
    }
  }
  
  protected void onResume() {
    super.onResume();
    if (this.app.isKernelReady())
    {
      if (this.sensorManager != null) {
        // 3 is SENSOR_DELAY_NORMAL.
        this.sensorManager.registerListener(this.sensorListener, this.rotationSensor, 3);
      }
      // Tracking restarts on every resume in which it is not already running.
      if (!GpsNmeaProvider.tracking) {
        this.app.getGpsProvider().startTracking();
      }
      this.naviKernel.getGpsReceiver().attachListener(this.positionListener);
      
      // Returning from the overview with a result that keeps this screen open makes the rows
      // tappable again.
      this.routeSelected = false;
    }
  }
  
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    // The sentinel -1 is never saved, so onCreate's containsKey check only restores real values.
    if (this.initialResolution != -1.0F)
      outState.putFloat("initial_resolution", this.initialResolution);
    if (this.routeCalculated)
      outState.putBoolean("route_is_calculated", true);
  }

  protected void onStop()
  {
    super.onStop();
    // A pending route request is cancelled whenever the screen stops; a RemoteException from the
    // service is ignored.
    try {
      if (this.routeService != null)
        this.routeService.cancelRouteRequest();
    } catch (RemoteException e) {
    }
    // Pairs with the attach in onResume.
    if (this.app.isKernelReady())
      this.naviKernel.getGpsReceiver().detachListener(this.positionListener);
  }
  
  /**
   * Posts to the UI thread, so callers on any thread may use it. The dialog cannot be cancelled,
   * so OK is the only way out, and it always closes the screen with the default result.
   */
  void showMessage(final String message) {
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        android.support.v7.app.AlertDialog.Builder localA1 = new android.support.v7.app.AlertDialog.Builder(MultiModalRoutingActivity.this);
        localA1.setMessage(message);
        localA1.setPositiveButton(R.string.TXT_BTN_OK, new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface paramAnonymous2DialogInterface, int paramAnonymous2Int)
          {
            MultiModalRoutingActivity.this.setResult(1414379873);
            MultiModalRoutingActivity.this.finish();
          }
        });
        localA1.setCancelable(false);
        localA1.show();
      }
    });
  }
  
  /**
   * Reached from locationListener or, in demo mode, directly from startRouteCalculation; a missing
   * target ends in a message that closes the screen.
   */
  void startSimulation() {
    if (this.cancelled) {
      return;
    }
    if (this.target == null) {
      showMessage(getString(R.string.TXT_UNABLE_START_SIMULATION));  
      return;
    } 
    requestRoute();
  }
  
  /**
   * Sends the target coordinates, then the startLocation coordinates, each as longitude before
   * latitude, plus the departure time. Any exception while building or sending, including a
   * missing service, ends in the catch below.
   */
  private void requestRoute() {
    try {
      // The transport modes chosen in the settings go into the request.
      RouteSettings.setSetting(RouteSettings.SettingKey.SETTINGS_KEY_TRANSIT_TYPES_VALUE,
          MultiModalUtil.getTransportModes(PreferenceManager.getDefaultSharedPreferences(this)));
      this.routeService.requestRoutes(this.target.getLocation().getCoordinates().getLongitude(), this.target.getLocation().getCoordinates().getLatitude(), this.startLocation.getCoordinates().getLongitude(), this.startLocation.getCoordinates().getLatitude(), 
        this.departureTime, new RouteCallback.RouteCallbackStub()
      {
        @Override
        public void onRoutesReceived(final int result, final List<Route> routes) throws RemoteException {
            // The progress dialog is dismissed for every result, even after a cancel.
            MultiModalRoutingActivity.this.runOnUiThread(new Runnable()
            {
              public void run()
              {
                if ((MultiModalRoutingActivity.this.progressDialog != null) && (MultiModalRoutingActivity.this.progressDialog.isShowing()))
                  MultiModalRoutingActivity.this.progressDialog.dismiss();
              }
            });
          // 100 shows the routes; 66666 shows a general error, 66667 shows that the service is not
          // available, and any other code shows a communication error. After a cancel none of
          // these is shown.
          if (result == 100) {
            if (!MultiModalRoutingActivity.this.cancelled) {
              MultiModalRoutingActivity.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                    MultiModalRouteCache.instance.setRoutes(routes);
                    MultiModalRoutingActivity.this.routeCalculated = true;
                    MultiModalRoutingActivity.this.showRouteChoices(routes);
                }
              });
            }
          } else if (!MultiModalRoutingActivity.this.cancelled)
            if (result == 66666) {
              MultiModalRoutingActivity.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  MultiModalRoutingActivity.this.showMessage(MultiModalRoutingActivity.this.getString(R.string.TXT_ERROR));
                }
              });
            }
            else if (result == 66667) {
              MultiModalRoutingActivity.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  MultiModalRoutingActivity.this.showMessage(MultiModalRoutingActivity.this.getString(R.string.TXT_MMR_NOT_AVAILABLE));
                }
              });
            }
            else {
              MultiModalRoutingActivity.this.runOnUiThread(new Runnable()
              {
                public void run()
                {
                  MultiModalRoutingActivity.this.showMessage(MultiModalRoutingActivity.this.getString(R.string.TXT_COMMUNICATION_ERROR_INFOSCREEN));
                }
              });
            }
        }
      });
    }
    catch (Exception localException)
    {
      Log.d("MultiModalRoutingAct.", "MMR getRoute exception ", localException);
      if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
        this.progressDialog.dismiss();
      }
      showMessage(getString(R.string.TXT_ERROR));
    }
  }
  
  /**
   * Skipped when the kernel is missing (the early finish in onCreate) or when navigation has
   * started.
   */
  private void clearDisplayElements()
  {
    if ((this.naviKernel != null) && (!this.navigationStarted))
      this.displayElementsManager.removeAll();
  }
  
  /**
   * Demo mode resolves the intent location unless a cached live start can be reused. Live mode
   * resolves the last GPS coordinates and needs them present. Without a startLocation the method
   * returns before the progress dialog appears.
   */
  private void startRouteCalculation() {
    if (this.startLocation == null) {
      return;
    }
    
    showProgressDialog();
    if (this.isDemo)  {
      // The cached start skips resolving, so the request goes out at once.
      if (MultiModalRoutingActivity.cachedLocation != null && !this.fromInvalidPosition) {
        this.target = this.naviKernel.createTarget(MultiModalRoutingActivity.cachedLocation);
        startSimulation();
      } else {
        this.locationRouteTask = LocationResolver.resolveLocation(this.naviKernel, this.startLocation, this.locationListener);
      }
    } else {
      // When no GPS fix exists the dialog is closed and the message ends the screen with the
      // default result.
      NK_Coordinates startPosition = this.app.getLastCoordinates();
      // Without a current position no route can be requested: the message closes the screen
      // with the default result.
      if (startPosition == null) {
        if ((this.progressDialog != null) && (this.progressDialog.isShowing()))
          this.progressDialog.dismiss();
        showMessage(getString(R.string.TXT_AT_THE_MOMENT_NO_GPS));
      } else {
        this.coordinatesRouteTask = LocationResolver.resolveCoordinates(this.naviKernel, this.locationListener, startPosition);
      }
    }
    
  }
  
  /**
   * Extras are read again from the intent, not from the fields; the result comes back under
   * request code 15.
   */
  private void openRouteOverview(Integer routeNumber) {
    byte[] data = getIntent().getByteArrayExtra("location");
    boolean isDemo = getIntent().getBooleanExtra("is_demo", false);
    boolean fromInvalid = getIntent().getBooleanExtra("from_invalid_position", false);
    
    Intent localIntent = new Intent(this, MultiModalRouteOverviewActivity.class);
    localIntent.putExtra("is_demo", isDemo);
    localIntent.putExtra("from_invalid_position", fromInvalid);
    localIntent.putExtra("location", data);
    startActivityForResult(localIntent, 15);
  }
  
  /**
   * The dialog is created once and reused by later calls.
   */
  private void showProgressDialog() {
    if (this.progressDialog == null) {
      this.progressDialog = new ProgressDialog(this);
      this.progressDialog.setMessage("     " + getString(R.string.TXT_CALCULATE_ROUTE) + "          ");
      this.progressDialog.setButton(getString(R.string.TXT_SIMULATION_LIST_BOX_CANCEL), 
        new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt)
        {
          // The flag is set first, so callbacks or listener results arriving during this teardown
          // are ignored.
          MultiModalRoutingActivity.this.cancelled = true;
          try {
            if (MultiModalRoutingActivity.this.routeService != null)
              MultiModalRoutingActivity.this.routeService.cancelRouteRequest();
          }
          catch (Exception localException)
          {
          }
          if ((MultiModalRoutingActivity.this.progressDialog != null) && (MultiModalRoutingActivity.this.progressDialog.isShowing())) {
            MultiModalRoutingActivity.this.progressDialog.dismiss();
          }
          if (MultiModalRoutingActivity.this.locationRouteTask != null) {
            // cancel(true) also interrupts a task thread that is already running.
            MultiModalRoutingActivity.this.locationRouteTask.cancel(true);
          }
          if (MultiModalRoutingActivity.this.coordinatesRouteTask != null) {
            MultiModalRoutingActivity.this.coordinatesRouteTask.cancel(true);
          }
          // Closes with the default result, like showMessage.
          MultiModalRoutingActivity.this.setResult(1414379873);
          MultiModalRoutingActivity.this.finish();
        }
      });
      this.progressDialog.setCancelable(false);
      // Swallow all keys so the dialog can only be left through its cancel button.
      this.progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
      {
        public boolean onKey(DialogInterface paramAnonymousDialogInterface, int paramAnonymousInt, KeyEvent paramAnonymousKeyEvent)
        {
          // Consuming every key, back included, leaves the cancel button as the only way out.
          return true;
        }
      });
    }
    this.progressDialog.show();
  }
}
