/*
 * Runs an Android service that connects to a HUD and turns navigation kernel callbacks into HUD
 * commands. Binding the service through startTransmission runs onBind, which creates the HUD
 * client, starts it on a network simulator or on configured hardware, and attaches a guidance
 * listener and a position listener to the kernel. Static fields hold the client, context, status
 * callback and transmission flag, so the static methods and the service instance share them. The
 * listeners send through sendKernelUpdate, which checks that flag. onStatus handles connect and
 * disconnect, and onCommandStatus records the product reply. The shared offRoad and
 * distanceAdviceActive flags link the two listeners: position updates set offRoad, and advice
 * updates set distanceAdviceActive.
 */
package com.rentatec.navigator_select.hmi.hud;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.garmin.bluetooth.api.BluetoothHardware;
import com.garmin.bluetooth.api.BtCommunicationTestCommand;
import com.garmin.bluetooth.api.ClientDevice;
import com.garmin.bluetooth.api.Command;
import com.garmin.bluetooth.api.CommandListener;
import com.garmin.bluetooth.api.ConnectionListener;
import com.garmin.bluetooth.api.DataCommand;
import com.garmin.bluetooth.api.GpsSignalCommand;
import com.garmin.bluetooth.api.HeadingCommand;
import com.garmin.bluetooth.api.HudClient;
import com.garmin.bluetooth.api.HudLibrary;
import com.garmin.bluetooth.api.PlayAnimationCommand;
import com.garmin.bluetooth.api.ProductRequestCommand;
import com.garmin.bluetooth.connection.HudConfigFactory;
import com.garmin.firmware.FileLogger;
import com.garmin.firmware.NetworkHdwInterface;
import com.garmin.guidance.display.SpeedCamWarning;
import com.garmin.guidance.display.TargetTime;
import com.garmin.guidance.display.LaneHighlights;
import com.garmin.guidance.display.SchematicView;
import com.garmin.guidance.display.SpeedRange;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigationInfoBarView;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.RegionSettings;
import com.rentatec.navigator_select.util.SpeedLimitChecker;
import com.rentatec.nk.iface.NK_Distance;
import com.rentatec.nk.iface.NK_IAdviceContext;
import com.rentatec.nk.iface.NK_ICurveInfo;
import com.rentatec.nk.iface.NK_IDrawingOptions;
import com.rentatec.nk.iface.NK_IGuidanceListener;
import com.rentatec.nk.iface.NK_IGuidanceResult;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IPositionListener;
import com.rentatec.nk.iface.NK_IReroutingInfo;
import com.rentatec.nk.iface.NK_ISpeedCamera;
import com.rentatec.nk.iface.NK_ISpeedLimit;
import com.rentatec.nk.iface.NK_IStreetSegment;
import com.rentatec.nk.iface.NK_ITrafficBox;
import com.rentatec.nk.iface.NK_MapStyle;
import com.rentatec.nk.iface.NK_MeasurementUnit;
import com.rentatec.nk.iface.NK_Speed;
import com.rentatec.nk.iface.NK_SpeedCategory;
import com.rentatec.nk.iface.NK_Time;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the HUD connection and forwards the navigation data from the kernel to the HUD.
 */
public class HudService extends Service implements CommandListener, ConnectionListener
{
    /**
     * Hands the current HUD client to HudUtils.registerHudHandlers and does nothing until onBind
     * has set hudConnection.
     */
    public static void detachHud(){
        if(hudConnection != null)
            HudUtils.registerHudHandlers(hudConnection);
    }
    
    /**
     * Sets a static flag read by PositionListener.positionUpdated; while it is true, changes in
     * the drawing engine's map style are not sent to the HUD.
     */
    public static void setMapStyleLocked(boolean locked)
    {
        mapStyleLocked = locked;
    }
    
    /**
     * Sets the flag that sendKernelUpdate checks, so false silences every listener-driven command,
     * and also calls detachHud. Commands sent directly on hudConnection, as in onStatus and
     * refreshHud, do not check this flag.
     */
    public static void setTransmitting(boolean isTransmitting) {
        transmissionActive = isTransmitting;
        if (!isTransmitting) {
            detachHud();
        }
    }

    /**
     * Runs the handler registration and a GpsSignalCommand(false) on an AsyncTask thread, so a
     * caller on the main thread does not wait on the sends.
     */
    public static void refreshHud() {
        new AsyncTask<Void,Void,Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                // This runs off the main thread, and only when hudConnection is set and
                // connected.
                if ((hudConnection != null) && hudConnection.isConnected()) {
                    HudUtils.registerHudHandlers(hudConnection);
                    hudConnection.send(new GpsSignalCommand(false));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Stores the context and listener in static fields before binding, because onBind and onStatus
     * read appContext and statusCallback. BIND_AUTO_CREATE creates the service if needed, which
     * runs onBind and so starts the HUD client. Transmission is marked active at once, before the
     * binding completes.
     */
    public static void startTransmission(Context context, HudStatusListener callback)
    {
        appContext = context;
        statusCallback = callback;
        transmissionActive = true;

        // These callbacks only log; nothing here obtains the service instance, and onBind returns
        // no binder anyway.
        ServiceConnection conn = new ServiceConnection()
        {
            @Override
            public void onServiceConnected(android.content.ComponentName componentName, android.os.IBinder iBinder) {
                Log.d(TAG, "onServiceConnected");
            }

            @Override
            public void onServiceDisconnected(android.content.ComponentName componentName)
            {
                Log.d(TAG, "onServiceDisconnected");
            }
        };
        // If bindService throws, the exception is only logged and the method still returns
        // normally.
        try
        {
            Log.d("HUDService", "HUD+ starting service binding...");
            context.bindService(new Intent(context, HudService.class), conn, BIND_AUTO_CREATE);
        }
        catch (Exception e)
        {
            Log.w(TAG, "startHudTransmission", e);
        }

        // just save the connection, no matter if the binding was a success or not...
        serviceConnection = conn;
    }

    /**
     * Clears the transmission flag first, so listener output stops at once. Stopping the client
     * and unbinding are then deferred by 500 ms to a one-shot Timer thread. Without a saved
     * connection or context it only logs.
     */
    public static void stopTransmission()
    {
        transmissionActive = false;
        if(serviceConnection != null && appContext != null)
        {
            HudUtils.registerHudHandlers(hudConnection);
            // close the connection and unbind after a short delay
            final java.util.Timer unbindTimer = new java.util.Timer();
            TimerTask unbindTask = new TimerTask()
            {
                @Override
                public void run() {
                    // The task is scheduled only once, so cancelling its own Timer here just ends
                    // the timer thread after this run.
                    unbindTimer.cancel();
                    // If stopping the client fails, the error is logged and unbinding still goes
                    // ahead; the task returns early only if the logging call itself throws.
                    try
                    {
                        hudConnection.stop();
                    }
                    catch (Exception e) {
                        try
                        {
                            Log.w(TAG, "HUD onDestroy", e);
                        }
                        catch (Exception e1)
                        {
                            Log.w(TAG, "HUD stopHudTransmission", e1);
                            return;
                        }
                    }
                    try
                    {
                        // onDestroy may have cleared appContext during the delay; in that case the
                        // unbind is skipped and only logged.
                        if(appContext != null)
                            appContext.unbindService(serviceConnection);
                        else
                            Log.d(TAG, "HUD+ NO unbinding...");
                        // Clearing both statics turns a second stopTransmission call into a logged
                        // no-op until startTransmission runs again.
                        serviceConnection = null;
                        appContext = null;
                        Log.d(TAG, "HUD+ unbind done");
                        HudUtils.registerHudHandlers(hudConnection);
                    }
                    catch (Exception e) {
                        Log.w(TAG, "HUD stopHudTransmission", e);
                    }
                }
            };
            unbindTimer.schedule(unbindTask, 500);
        } else {
            Log.d(TAG, "HUD+ something is null: "+serviceConnection+" or "+appContext);
        }
    }

    private static final String TAG = "HudService";
    /**
     * Saved by startTransmission and needed by the delayed unbind; null means there is no binding
     * to undo.
     */
    private static ServiceConnection serviceConnection;
    /**
     * Gate for sendKernelUpdate, written by the static API and read on kernel callback threads.
     */
    private static boolean transmissionActive;
    /**
     * The context passed to startTransmission, used for preferences, hardware lookup and map
     * updates; it is cleared in onDestroy and after unbinding.
     */
    private static Context appContext;
    private static HudStatusListener statusCallback;
    private NK_INaviKernel naviKernel;
    /**
     * Static so the static methods can reach the client created in onBind; null until the first
     * bind.
     */
    private static HudClient hudConnection;
    private GuidanceListener guidanceListener;
    private PositionListener positionListener;
    /**
     * True while the last advice update carried a distance to the next maneuver; PositionListener
     * sends heading only while this is false or the position is off-road.
     */
    private boolean distanceAdviceActive;
    /**
     * Set by PositionListener from whether the position has a street segment; GuidanceListener
     * withholds schematic, arrival time and distance while it is true.
     */
    private boolean offRoad;
    /**
     * Taken from the kernel's drawing engine in onBind and used as the source of the map style
     * sent to the HUD; it stays null when no kernel exists.
     */
    private NK_IDrawingOptions drawingOptions;
    /**
     * Timer that sends the periodic BtCommunicationTestCommand; it is created on connect and
     * cancelled and cleared on disconnect.
     */
    private Timer advicePollTimer;
    private NaviApp naviApp;
    /**
     * The install_preferences store, read for the speed_cams switch.
     */
    private SharedPreferences preferences;
    /**
     * Last camera reported by speedCameraDetected, kept until its distance unit becomes
     * UNIT_INVALID.
     */
    private NK_ISpeedCamera speedCamera;
    private static boolean mapStyleLocked;

    @Override
    public void onDeviceUpdated(ClientDevice notif) {
    }

    @Override
    public void onDeviceFound(ClientDevice notif) {
    }
    
    /**
     * On disconnect, notifies the listener and stops the test timer. Unless a search is running,
     * it also shows CONNECTING if the HUD is enabled, or DISCONNECTED otherwise. On connect, it
     * records the HUD type, stops any animation and registers handlers. It then pushes the current
     * map style, reports CONNECTED, requests product data (answered in onCommandStatus) and starts
     * the test timer.
     */
    @Override
    public void onStatus(HudEvent evt, ConnectionReason reason) {
        switch(evt) {
            case DEVICE_DISCONNECTED:
                if(statusCallback != null) {
                    statusCallback.onHudDisconnected();
                }
                if(!HudConnectionManager.getSearching())
                    HudUtils.updateConnectionStatus(this, HudUtils.isHudEnabled(this) ? ConnectionStatus.CONNECTING : ConnectionStatus.DISCONNECTED);
                if(advicePollTimer != null) {
                    advicePollTimer.cancel();
                    advicePollTimer = null;
                }
                break;
            case DEVICE_CONNECTED:
                SharedPreferences prefs = HudUtils.getPreferences(appContext);
                
                // The selector is stored as the enum ordinal rendered as a string, matching how
                // the string preference is read elsewhere.
                prefs.edit().putString("hud_selector", "" + HudUtils.HudType.GARMIN_HUD.ordinal()).apply();
                // The default "2" applies when the key is absent. Only while the key still reads
                // "2" is it overwritten with the Garmin ordinal; once a different value is stored,
                // it is kept.
                if("2".equals(prefs.getString("first_hud_connected", "2"))) {
                    prefs.edit().putString("first_hud_connected", "" + HudUtils.HudType.GARMIN_HUD.ordinal()).apply();
                }
                
                if (statusCallback != null) {
                    statusCallback.onHudConnected();
                }
                hudConnection.send(new PlayAnimationCommand(PlayAnimationCommand.AnimationType.STOP_PLAYING));
                HudUtils.registerHudHandlers(hudConnection);
                // drawingOptions is null when onBind found no kernel; then no map update is
                // requested at connect time.
                if (drawingOptions != null) {
                    NK_MapStyle style = drawingOptions.getMapStyle();
                    HudUtils.requestMapUpdate(appContext, hudConnection, style);
                }
                HudUtils.updateConnectionStatus(getApplicationContext(), ConnectionStatus.CONNECTED);
                hudConnection.send(new ProductRequestCommand());
                advicePollTimer = new Timer();
                // After connecting, the communication test is sent every 4000 ms starting 1000 ms
                // later, on the Timer's own thread. The disconnect branch cancels this timer.
                advicePollTimer.scheduleAtFixedRate(new TimerTask(){
                    @Override
                    public void run() {
                        hudConnection.send(new BtCommunicationTestCommand());
                    }
                }, 1000L, 4000L);
                break;

            case DEVICE_SEARCH_STATUS_CHANGED:
                break;
            default:
                break;
        }

    }

    /**
     * Creates the HUD client, optionally attaches a file logger, and starts the client on a
     * network simulator or on the configured hardware, with this service as connection listener.
     * It then attaches both listeners to the kernel and returns null, so binders get no interface
     * and work only through the static methods.
     */
    @Override
    public IBinder onBind(Intent arg0)
    {
        Log.d(TAG, "Hud service - onBind");
        hudConnection = HudLibrary.getClient();
        hudConnection.setCommandListener(this);
        // The log goes to hudLog.txt under the app's root directory; if the FileLogger cannot be
        // created, the client runs without a logger.
        if(HudUtils.isLogRecordingEnabled(appContext)) {
            FileLogger tempLogger = null;
            try {
                tempLogger = new FileLogger(NaviApp.getRootDir() + File.separator + "hudLog.txt");
            } catch(Exception e) {
                Log.i(TAG, "Failed to instantiate FileLogger:" + e.getMessage());
            } finally {
                if (tempLogger != null)
                    hudConnection.setLogger(tempLogger);
            }
        }
                
        BluetoothHardware hardware = null;
        String hudIP = null;
        boolean isHudIPEnabled = false;
        // Simulator settings are read only in a debug start; otherwise isHudIPEnabled stays false
        // and the hardware branch is taken.
        if(NaviApp.isDebugStarted()) {
            SharedPreferences debugPrefs = getSharedPreferences("debug_preferences", 0);

            isHudIPEnabled =  debugPrefs.getBoolean("hud_simulator_enabled", false);
            hudIP = debugPrefs.getString("hud_simulator_ip","");
        }
            
        // Needs both the simulator switch and a non-empty address; port 1024 is appended to the
        // stored host text.
        if (isHudIPEnabled && !TextUtils.isEmpty(hudIP)) {
            hardware = new NetworkHdwInterface();
            ClientDevice providerNotif = new ClientDevice();
            providerNotif.setText(hudIP + ":1024");
            hardware.setDevice(providerNotif);
            hudConnection.start(hardware, this);
        } else {
            // If starting on the configured hardware throws, use_hud is switched off unless the
            // app runs as HUD+; the listeners below are attached either way.
            try {
                hudConnection.start(HudConfigFactory.getHardware(appContext), this);
            } catch (Exception e) {
                Log.w(TAG, "onBind", e);
                if(!NaviApp.isHudPlus())
                    HudUtils.getPreferences(appContext).edit().putBoolean("use_hud", false).apply();
            }
        }
        guidanceListener = new GuidanceListener();
        positionListener = new PositionListener();
        naviApp = (NaviApp)getApplication();
        naviKernel = naviApp.getKernel();
        // Without a kernel no listeners are attached, so no navigation data reaches the HUD, and
        // drawingOptions stays null.
        if(naviKernel != null) {
            Log.d("HUD+", "HUD+ good case...");
            naviKernel.getRouteGuidance().attachListener(guidanceListener);
            naviKernel.getGpsReceiver().attachListener(positionListener);
            drawingOptions = naviKernel.getDrawingEngine().getDrawingOptions();
        } else {
            Log.d("HUD+", "HUD+ bad case...");
        }
        preferences = getSharedPreferences("install_preferences", 0);
        return null;
    }

    /**
     * Detaches the same listener instances that onBind attached and clears the static context; the
     * HUD client is stopped by stopTransmission's timer task, not here.
     */
    @Override
    public void onDestroy()
    {
        Log.d(TAG, "Hud service - onDestroy");
        if(naviKernel != null) {
            naviKernel.getRouteGuidance().detachListener(guidanceListener);
            naviKernel.getGpsReceiver().detachListener(positionListener);
        }
        appContext = null;

        super.onDestroy();
    }

     /**
      * Turns route guidance callbacks into HUD commands through sendKernelUpdate. A recalculation
      * toggles a cycling animation. Each advice update sends the schematic, arrival time, lane
      * highlights and distance, or blanks them at the target or off-road.
      */
     @SuppressWarnings("boxing")
     private class GuidanceListener implements NK_IGuidanceListener
     {
         /**
          * Updated from traffic box callbacks only while live traffic is enabled, so it keeps its
          * last value otherwise; it is passed to TargetTime with each arrival time.
          */
         private boolean trafficBoxPresent;
        @Override
        public void recalculationStarted(NK_IReroutingInfo info) {
            sendKernelUpdate(new PlayAnimationCommand(PlayAnimationCommand.AnimationType.CYCLING));
            Log.i(TAG, "recalculationStarted");
        }

        @Override
        public void recalculationFinished() {
            sendKernelUpdate(new PlayAnimationCommand(PlayAnimationCommand.AnimationType.STOP_PLAYING));
            Log.i(TAG, "recalculationFinished");
        }

        @Override
        public void guidanceStarted() {
            Log.i(TAG, "guidanceStarted");
        }

        @Override
        public void guidanceStopped(NK_IGuidanceResult result) {
            Log.i(TAG, "guidanceStopped");
            // Clearing this lets PositionListener send heading again once guidance ends.
            distanceAdviceActive = false;
        }

        @Override
        public void trafficBoxUpdated(NK_ITrafficBox trafficBox) {
            if (naviApp.isLiveTrafficEnabled())
                trafficBoxPresent = (trafficBox != null);
        }

        @Override
        public void adviceUpdated(NK_IAdviceContext context) {
            Log.i(TAG, "advice updated " + ((context != null) ? ( (context.getAdvice() != null) ? context.getAdvice() : "advice is null" ) : " context == null"));
            // The schematic is built for every non-null advice but sent only on-road; the log line
            // after it runs in both cases.
            if(context != null && context.getAdvice() != null){
                SchematicView schematicView = new SchematicView(context.getAdvice().getSchematicView());
                if (!offRoad)
                    sendKernelUpdate(schematicView);
                Log.i(TAG, "sending schematic");
                // At the target an empty TargetTime is sent. Otherwise the time of arrival is
                // used, or the time to target when extended route info shows it.
                if(context.targetReached()) {
                    sendKernelUpdate(new TargetTime());
                }
                else {
                    NK_Time arrivalTime = context.getTimeOfArrival(0);
                    boolean isTtt = false;
                    if (naviApp != null && naviApp.isExtendedRouteInfo() && NavigationInfoBarView.showTimeToTarget){
                        arrivalTime = context.getTimeToTarget(0);
                        isTtt = true;
                    }
                    // Only hour and minute are kept and the other two fields are zeroed; for
                    // example, 14:37:52 is sent as 14:37.
                    TargetTime targetData = new TargetTime(trafficBoxPresent, new NK_Time(arrivalTime.getHour(), arrivalTime.getMinute(), 0, 0), isTtt);
                    if (!offRoad)
                        sendKernelUpdate(targetData);
                }
            }
            if(context != null) {
                // Lane info is sent for any non-null context, even off-road or at the target.
                LaneHighlights laneHighlights = new LaneHighlights(context.getLaneInfo());
                sendKernelUpdate(laneHighlights);
            }
            // The distance goes out only when one is present, the target is not reached and the
            // position is on-road. This also marks distance advice active, which stops
            // positionUpdated from sending heading.
            if(context != null && context.getDistanceToAdvice() != null && !context.targetReached() && !offRoad) {
                distanceAdviceActive = true;
                NK_Distance distance = DistanceFormatter.convertDistance(context.getDistanceToAdvice());
                boolean isParkaing = false;
                // A UNIT_INVALID result from the converter is treated as the isParkaing case: the
                // value is kept, relabelled in feet, and the flag is passed to the HUD formatter.
                if(NK_MeasurementUnit.UNIT_INVALID == distance.getUnit()){
                    isParkaing = true;
                    distance = new NK_Distance(distance.getValue(), NK_MeasurementUnit.UNIT_FOOT);
                }
                com.garmin.guidance.display.DistanceFormatter distanceData = new com.garmin.guidance.display.DistanceFormatter(distance, isParkaing);
                sendKernelUpdate(distanceData);
            } else {
                // At the target the distance is cleared. At the target or off-road, schematic and
                // arrival time are blanked. Heading is re-enabled in all these cases.
                boolean targetReached = context != null && context.targetReached();
                if(targetReached)
                    sendKernelUpdate(new com.garmin.guidance.display.DistanceFormatter());
                if(targetReached || offRoad) {
                    sendKernelUpdate(new SchematicView());
                    sendKernelUpdate(new TargetTime());
                }
                distanceAdviceActive = false;
            }
        }

        @Override
        public boolean synchronize(int tag) {
            return false;
        }
    }
     
     /**
      * Every listener command passes through here, so setTransmitting(false) or stopTransmission
      * silences them without detaching listeners. It relies on onBind having set hudConnection.
      */
     private void sendKernelUpdate(Command data) {
         if (transmissionActive)
             hudConnection.send(data);
     }

    /**
     * On each position fix, sends speed with limit, GPS state, heading and map-style changes, and
     * sets the offRoad flag GuidanceListener reads. Camera callbacks send warnings.
     */
    private class PositionListener implements NK_IPositionListener
    {
        /**
         * GPS state from the previous update. It starts as true, so the first update without a fix
         * triggers the handler registration.
         */
        private boolean hasGps = true;
        /**
         * Last map style requested for the HUD; null until the first request.
         */
        private NK_MapStyle mapStyle;

        @SuppressWarnings("boxing")
        @Override
        public void positionUpdated(NK_IPosition position) {
            NK_Speed speed = position.getSpeed();
            NK_IStreetSegment streetSegment = position.getStreetSegment();
            SpeedRange speedRange;
            // On a road, the speed is converted to the unit of the country's urban speed limit; if
            // that lookup throws, the speed keeps its own unit.
            if(streetSegment != null){
                offRoad = false;
                NK_MeasurementUnit limitUnit = speed.getUnit();
                try {
                    limitUnit = naviApp.getKernel().getCountryInfo(streetSegment.getCountryCode(), RegionSettings.getInstance(naviApp).getVehicleType()).getSpeedLimit(NK_SpeedCategory.CATEGORY_URBAN_ROADS).getUnit();
                } catch(Exception e) {
                }
                NK_ISpeedLimit speedLimit = streetSegment.getSpeedLimit(false);
                speed = DistanceFormatter.convertSpeed(speed, limitUnit);
                boolean isOverSpeeding = false;
                // Without a known limit, the speed is never flagged as too high and a null limit
                // value is sent.
                if (speedLimit != null) {
                    isOverSpeeding = SpeedLimitChecker.isSpeedLimitExceeded(speedLimit, streetSegment.isUrban(),
                            speed, naviApp);
                }
                speedRange = new SpeedRange(speed, speedLimit != null ? speedLimit.getValue() : null,
                        isOverSpeeding);
            } else {
                // With no street segment the position counts as off-road; every such update blanks
                // schematic and arrival time and sends the unconverted speed with no limit.
                offRoad = true;
                sendKernelUpdate(new SchematicView());
                sendKernelUpdate(new TargetTime());
                speedRange = new SpeedRange(position.getSpeed(), null, false);
            }
            float course = position.getCourse();
            // The local shadows the field; both are compared below to detect a change.
            boolean hasGps = position.getHdop() >= 0; // Bad HDOP values are negative
            if (hasGps)
                sendKernelUpdate(speedRange);
            // A camera stored by speedCameraDetected is dropped once its distance unit turns
            // UNIT_INVALID. The no-argument SpeedCamWarning is sent at that moment.
            if (speedCamera != null && NK_MeasurementUnit.UNIT_INVALID.equals(speedCamera.getDistance().getUnit())) {
                sendKernelUpdate(new SpeedCamWarning());
                speedCamera = null;
            }
            Log.d(TAG, "hasGps: "+hasGps);
            // GpsSignalCommand(false) goes out on every update without a fix, but registration
            // runs only on the change from fix to no fix. For example, HDOP values 1.2, -1, -1
            // register once, on the second update.
            if(!hasGps) {
                if(this.hasGps != hasGps)
                    HudUtils.registerHudHandlers(hudConnection);
                sendKernelUpdate(new GpsSignalCommand(false));
            }else{
                sendKernelUpdate(new GpsSignalCommand(true));
            }
            if(this.hasGps != hasGps)
                this.hasGps = hasGps;
            Log.d(TAG, "isOffroad: " + offRoad + " isDistanceToAdivce: " + distanceAdviceActive + " course: " + course);
            // Heading is sent only with a fix, and only while off-road or with no distance advice
            // active.
            if((offRoad || !distanceAdviceActive) && hasGps)
                sendKernelUpdate(new HeadingCommand(course));
            
            try {
                // Styles are compared by reference, so a map update is requested on the first
                // update and after each style change, unless locked. Any exception, such as from a
                // null drawingOptions, is ignored and the rest of the position handling is
                // unaffected.
                if(!mapStyleLocked) {
                    NK_MapStyle newStyle = drawingOptions.getMapStyle();
                    if (mapStyle == null || mapStyle != newStyle) {
                        mapStyle = newStyle;
                        HudUtils.requestMapUpdate(appContext, hudConnection, newStyle);
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public void speedCameraDetected(NK_ISpeedCamera speedCamera) {
            // speed_cams defaults to true; when it is off, the camera is neither stored nor sent.
            if(preferences.getBoolean("speed_cams", true)) {
                HudService.this.speedCamera = speedCamera;
                SpeedCamWarning hudSpeedCam = new SpeedCamWarning(speedCamera);
                sendKernelUpdate(hudSpeedCam);
            }
        }

        @Override
        public void curveDetected(NK_ICurveInfo curveInfo) {
        }

        @Override
        public boolean synchronize(int tag) {
            return false;
        }
    }

    @Override
    public void onCommandStatus(Command cmd, CommandStatus status,
            DataCommand resp) {
        if (resp == null)
            return;
        // Only non-null ProductRequestCommand responses are handled. The firmware version is
        // stored as "major.minor", so 3 and 10 give "3.10".
        if (ProductRequestCommand.class.isInstance(resp)) {
            ProductRequestCommand productRequestCommand = (ProductRequestCommand) resp;
            SharedPreferences prefs = HudUtils.getPreferences(getApplicationContext());
            Log.d(TAG, "HUD+ (maybe) device connected: "+productRequestCommand.getProductName() + ","+productRequestCommand.hasProductName()+","+productRequestCommand.getProductNumber());
            prefs.edit()
                    .putString("hud_fw_version_value", ""+productRequestCommand.getSoftwareMajor()+"."+productRequestCommand.getSoftwareMinor())
                    .apply();
            // With a HUD+ app and a product name starting with GHUD+ or GHUD BB, the product
            // number is stored only while the saved id is still 0, so the first such device is
            // kept.
            if (NaviApp.isHudPlus() && (productRequestCommand.getProductName().startsWith("GHUD+")
                    || productRequestCommand.getProductName().startsWith("GHUD BB"))) {
                if (prefs.getInt("hud_plus_product_id", 0) == 0) {
                    prefs.edit()
                            .putInt("hud_plus_product_id", productRequestCommand.getProductNumber())
                            .apply();
                    Log.d(TAG, "HUD+ device connected to, storing productID for the first time: "
                                    + productRequestCommand.getProductNumber());
                }

                // A pending time under the temp key is copied to the latest-connection key and the
                // temp key is reset to 0, so each pending time is copied once; a stored 0 means
                // nothing is pending.
                long timeConnectedTemp = prefs.getLong("hud_latest_device_connected_time_temp", (long) 0);
                if (timeConnectedTemp > 0) {
                    prefs.edit()
                            .putLong("hud_latest_device_connected_time", timeConnectedTemp)
                            .apply();
                    prefs.edit()
                            .putLong("hud_latest_device_connected_time_temp", (long) 0)
                            .apply();
                    Log.d(TAG, "HUD+ device connected. Time updated to: " + timeConnectedTemp);
                }

            }
        }
        
    }
}
