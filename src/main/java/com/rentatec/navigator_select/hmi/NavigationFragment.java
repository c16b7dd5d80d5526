/*
 * Drives one guidance session from route calculation to arrival. Its views are bound in
 * onCreateView, then onActivityCreated prepares the map, the info field and the sound player and
 * either starts from the arguments or, after a recreation during guidance, reattaches to the
 * running guidance. startGuidance builds and saves the target list and starts a route calculation,
 * and calculationFinished, on success, starts the kernel's guidance with GuidanceListener
 * attached. Each advice is posted to the UI thread into showAdvice, which drops reached interim
 * targets or, at the last one, calls endGuidance. The guiding flag, the target list and the latest
 * advice are shared by these steps and by GuidanceInfo.
 */
package com.rentatec.navigator_select.hmi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.helper.HelperPreferences;
import com.rentatec.navigator_select.hmi.motorbike.command.CommandManager.CommandType;
import com.rentatec.navigator_select.hmi.nameBrowsing.SearchActivity;
import com.rentatec.navigator_select.util.DistanceFormatter;
import com.rentatec.navigator_select.util.RegionSettings;
import com.rentatec.navigator_select.util.RoutingErrorMessages;
import com.rentatec.navigator_select.util.fragments.NaviMapFragment;
import com.rentatec.navigator_select.util.sound.AudioHelper;
import com.rentatec.nk.iface.NK_IAdviceContext;
import com.rentatec.nk.iface.NK_IGuidanceListener;
import com.rentatec.nk.iface.NK_IGuidanceResult;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_IPosition;
import com.rentatec.nk.iface.NK_IReroutingInfo;
import com.rentatec.nk.iface.NK_IRouteCalculator;
import com.rentatec.nk.iface.NK_IRoutingListener;
import com.rentatec.nk.iface.NK_IRoutingProgress;
import com.rentatec.nk.iface.NK_IRoutingResult;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_ITrafficBox;
import com.rentatec.nk.iface.NK_RoutingResultCode;
import com.rentatec.nk.iface.NK_Time;
import com.rentatec.nk.iface.NK_VehicleType;

import java.util.Locale;

/**
 * The map of NavigationActivity and the guidance on it: the route to the target in the arguments
 * ("location") or to the saved targets ("restore_nav") is calculated with the stored route options
 * (for the vehicle a "route_profile" handed in names) and guided along; the target list is saved,
 * so an interrupted navigation can be resumed. The guidance bar shows the kernel's advice
 * (manoeuvre, its distance, an info field); a tap repeats the advice. While the guidance runs, the
 * ongoing notification is shown. A "command" skips the next interim target, looks for an interim
 * target to add or shows the entire route on the map. Arriving ends the guidance; arriving
 * home ("home") asks the main menu for the rating.
 */
public class NavigationFragment extends Fragment implements NK_IRoutingListener {

    /** Map mode of the guidance map. */
    static final int MODE_NAVIGATION = 0;

    /** Set while a pedestrian goes faster than walking; map taps are ignored then. */
    public static boolean mSonyPedestrianSpeedExcedeed;

    /** Set once the user zoomed the guidance map by hand; automatic zoom then keeps off. */
    public static boolean sKeepManualZoom;

    private NaviApp app;
    private NK_INaviKernel kernel;
    private NK_ITargetList targetList;
    /**
     * Kept so onDestroy can detach from it; it stays null when no route calculation was started.
     */
    NK_IRouteCalculator calculator;
    private TextView status;
    private TextView maneuver;
    private TextView maneuverDistance;
    private InfoFieldHolder infoField;
    /**
     * Read by NavigationActivity for the volume keys; it stays null when the app has no kernel.
     */
    SoundPlayer soundPlayer;
    private final GuidanceListener guidanceListener = new GuidanceListener();
    /**
     * The latest advice, which GuidanceInfo reads for arrival time, distance and remaining time;
     * it is null until the first advice arrives.
     */
    private NK_IAdviceContext advice;
    /**
     * True from a successful route (or a recreation during guidance) until endGuidance; it gates
     * the bar tap, the advice updates and the kernel stop, and it is saved across recreation.
     */
    private boolean guiding;
    /** Set by the command SHOW_ENTIRE_ROUTE: the map shows the whole route once it is calculated. */
    private boolean showEntireRoute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.navigation_fragment, container, false);
        status = (TextView) root.findViewById(R.id.navigation_status);
        maneuver = (TextView) root.findViewById(R.id.navigation_maneuver);
        maneuverDistance = (TextView) root.findViewById(R.id.navigation_maneuver_distance);
        root.findViewById(R.id.navigation_guidance_bar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // guiding is only set on paths where the kernel, and so the sound player, exists,
                // so the tap cannot reach a null player.
                if (guiding) {
                    soundPlayer.adviseRoute();
                }
            }
        });
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        app = (NaviApp) getActivity().getApplication();
        kernel = app.getKernel();
        NaviMapFragment map = (NaviMapFragment) getChildFragmentManager().findFragmentById(R.id.navigation_map);
        map.initCommonParams(kernel, null, MODE_NAVIGATION);
        // The field starts in arrival-time mode and takes its texts from GuidanceInfo.
        infoField = new InfoFieldHolder(new GuidanceInfo(), InfoFieldHolder.InfoFieldMode.EstimatedTimeOfArrival,
                getView().findViewById(R.id.navigation_info_field), "navigation_info_field");
        // Without a kernel there is no sound player and no guidance; the screen keeps its empty
        // views.
        if (kernel != null) {
            soundPlayer = new SoundPlayer(kernel, PreferenceManager.getDefaultSharedPreferences(getActivity()));
            // A fresh screen starts from its arguments; with none, an empty bundle yields no
            // target and the no-destination text.
            if (savedInstanceState == null) {
                startGuidance(getArguments() != null ? getArguments() : new Bundle());
            } else if (savedInstanceState.getBoolean("guiding", false)) {
                // the kernel kept guiding while the activity was recreated
                targetList = kernel.createTargetList();
                // After a recreation the list comes back from the store, so interim targets
                // already dropped stay dropped, and the running guidance is rejoined without a new
                // calculation.
                new DestinationStore(getActivity()).restoreTargetList(targetList);
                guiding = true;
                kernel.getRouteGuidance().attachListener(guidanceListener);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets a recreated fragment tell a running guidance, which is only rejoined, from a new
        // start.
        outState.putBoolean("guiding", guiding);
    }

    private void startGuidance(Bundle arguments) {
        DestinationStore store = new DestinationStore(getActivity());
        targetList = kernel.createTargetList();
        // "restore_nav" takes precedence over "location"; a location whose target cannot be
        // restored adds nothing.
        if (arguments.getBoolean("restore_nav", false)) {
            store.restoreTargetList(targetList);
        } else if (arguments.containsKey("location")) {
            NK_ITarget target = app.restoreTarget(arguments.getByteArray("location"));
            if (target != null) {
                targetList.insertTarget(0, target);
            }
        }
        String command = arguments.getString("command");
        if (command != null) {
            // a command acts on the running route
            store.restoreTargetList(targetList);
            // The skip needs at least two targets, so the final destination is never removed: with
            // three targets, two remain.
            if (CommandType.SKIP_INTERIM_DESTINATION.name().equals(command) && targetList.getCount() > 1) {
                targetList.removeTarget(0);
            } else if (CommandType.ADD_INTERIM_DESTINATION.name().equals(command)) {
                // The search for an interim target opens on top; the route below is still
                // calculated with the current list.
                startActivity(new Intent(getActivity(), SearchActivity.class)
                        .setAction("android.intent.action.rentatec.ADD_INTERIM"));
            }
            // Only this command sets the flag; any other command leaves the map at its normal
            // view.
            showEntireRoute = CommandType.SHOW_ENTIRE_ROUTE.name().equals(command);
        }
        // With no target no calculation starts and guiding stays false.
        if (targetList.getCount() == 0) {
            status.setText(R.string.TXT_NO_DESTINATION);
            return;
        }
        // Saved before the calculation, so a later "restore_nav" or a recreation finds the same
        // list.
        store.saveTargetList(targetList);
        // The last target is the final destination, whose name the status shows.
        NK_ITarget last = targetList.getTarget(targetList.getCount() - 1);
        status.setText(last.getName());
        calculator = kernel.createRouteCalculator();
        // The regional route options and the live traffic setting are applied first, so a matching
        // route profile overrides only the vehicle.
        RegionSettings.getInstance(app).applyTo(calculator, app.isLiveTrafficEnabled());
        // the route profile another app handed in ("car") names the vehicle to route for
        String profile = arguments.getString("route_profile");
        // A profile "car" selects the constant named VEHICLE_CAR if there is one; a null or
        // unmatched profile leaves the vehicle as the regional settings chose it.
        for (NK_VehicleType type : NK_VehicleType.values()) {
            if (profile != null && type.name().equalsIgnoreCase("VEHICLE_" + profile)) {
                calculator.setVehicleType(type);
            }
        }
        // The listener is attached before the calculation starts, so its result reaches
        // calculationFinished.
        calculator.attachListener(this);
        calculator.calculate(targetList);
    }

    /**
     * Ends the guidance: the kernel stops guiding, the saved target list is deleted (nothing is
     * resumed any more), and the notification and the audio focus are given up.
     */
    void endGuidance() {
        // app is only set in onActivityCreated; before that there is nothing to end.
        if (app == null) {
            return;
        }
        // The kernel is only stopped and the focus released while guiding; the saved destinations
        // are deleted in every case, so leaving the screen never leaves a navigation to resume.
        if (kernel != null && guiding) {
            kernel.getRouteGuidance().stop();
            kernel.getRouteGuidance().detachListener(guidanceListener);
            app.stopDummyService();
            AudioHelper.abandonFocus((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        }
        guiding = false;
        new DestinationStore(app).deleteSavedDestinations();
        HelperPreferences.setNavigationPaused(app, false);
    }

    @Override
    public boolean synchronize(int id) {
        return false;
    }

    @Override
    public void calculationStarted() {
    }

    @Override
    public void progressUpdated(NK_IRoutingProgress progress) {
    }

    @Override
    public void calculationFinished(final NK_IRoutingResult result) {
        // A result arriving after the fragment left its activity is dropped.
        if (getActivity() == null) {
            return;
        }
        // Views, the map and the guidance start are touched, so the work runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (result.getResultCode() == NK_RoutingResultCode.ROUTING_SUCCESS) {
                    // the first advice may come while the guidance starts
                    guiding = true;
                    kernel.getRouteGuidance().attachListener(guidanceListener);
                    kernel.getRouteGuidance().start(result.getRoute());
                    // Zooms out to the whole route only when the SHOW_ENTIRE_ROUTE command asked
                    // for it.
                    if (showEntireRoute) {
                        ((NaviMapFragment) getChildFragmentManager().findFragmentById(R.id.navigation_map))
                                .setBoundingBox(result.getRoute().createBoundingBox());
                    }
                    app.showNotification(getActivity());
                    // A transient, duckable focus lets other audio play lower instead of stopping;
                    // endGuidance gives it up again.
                    AudioHelper.requestFocus((AudioManager) app.getSystemService(Context.AUDIO_SERVICE),
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
                } else if (status != null) {
                    // A failed calculation shows the message for its result code, and no guidance
                    // starts.
                    status.setText(RoutingErrorMessages.getErrorStringRes(result.getResultCode()));
                }
            }
        });
    }

    private void showAdvice(NK_IAdviceContext context) {
        // Stored first, so the info field shows this context even on arrival.
        advice = context;
        // an interim target reached leaves the saved list; the last one is the arrival
        if (context.targetReached() && targetList.getCount() > 1) {
            // Reaching the first of targets A, B, C leaves B, C in the list and in the store, so a
            // resume does not lead to A again.
            targetList.removeTarget(0);
            new DestinationStore(app).saveTargetList(targetList);
        } else if (context.targetReached()) {
            // The arrival text and info field are set before endGuidance clears guiding, which
            // stops later advice from overwriting them.
            maneuver.setText(R.string.TXT_GUIDANCE_ARRIVED);
            maneuverDistance.setText(null);
            infoField.refreshContent();
            endGuidance();
            if (getArguments() != null && getArguments().getBoolean("home", false)) {
                // CLEAR_TOP with SINGLE_TOP brings back a main menu already in the stack, removing
                // the screens above it, instead of starting another.
                startActivity(new Intent(getActivity(), MainMenuActivity.class).setAction("action_user_rating")
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            }
            return;
        }
        // The text is taken from the array by the manoeuvre type's ordinal, so the array must list
        // a text for each type in enum order; without a type the previous text stays.
        if (context.getAdvice() != null && context.getAdvice().getSchematicView() != null
                && context.getAdvice().getSchematicView().getType() != null) {
            maneuver.setText(getResources().getStringArray(R.array.guidance_maneuvers)[
                    context.getAdvice().getSchematicView().getType().ordinal()]);
        }
        // A missing distance clears the field rather than keeping an old value.
        maneuverDistance.setText(context.getDistanceToAdvice() == null ? null
                : DistanceFormatter.getInstance(app).formatDistance(context.getDistanceToAdvice()));
        infoField.refreshContent();
    }

    /** The kernel's guidance events, read as the HUD's listener reads them. */
    private class GuidanceListener implements NK_IGuidanceListener {

        @Override
        public void guidanceStarted() {
        }

        @Override
        public void guidanceStopped(NK_IGuidanceResult result) {
        }

        @Override
        public void recalculationStarted(NK_IReroutingInfo info) {
            // A rerouting only plays a sound; the screen keeps showing the last advice until a new
            // one comes.
            soundPlayer.playRecalculation();
        }

        @Override
        public void recalculationFinished() {
        }

        @Override
        public void trafficBoxUpdated(NK_ITrafficBox trafficbox) {
            // a traffic problem ahead: a look at the screen is due
            if (trafficbox != null && app.isLiveTrafficEnabled()) {
                soundPlayer.playTmcCheck();
            }
        }

        @Override
        public void adviceUpdated(final NK_IAdviceContext context) {
            // Null advice and advice for a detached fragment are ignored.
            if (context != null && getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again on the UI thread, because the guidance may have ended
                        // between posting and running.
                        if (guiding && maneuver != null) {
                            showAdvice(context);
                        }
                    }
                });
            }
        }

        @Override
        public boolean synchronize(int tag) {
            return false;
        }
    }

    /** What the guidance bar's info field shows in each of its modes. */
    private class GuidanceInfo implements InfoFieldHolder.InfoFieldDataSource {

        @Override
        public String getPrimaryText(InfoFieldHolder fieldHolder) {
            DistanceFormatter formatter = DistanceFormatter.getInstance(app);
            // The speed and elevation modes read the GPS receiver's last position; without a
            // kernel they show "--".
            NK_IPosition position = kernel == null ? null : kernel.getGpsReceiver().getLastPosition();
            switch (fieldHolder.getMode()) {
                case EstimatedTimeOfArrival:
                    NK_Time arrival = advice == null ? null : advice.getTimeOfArrival(0);
                    // Hour 9 and minute 5 give "9:05"; before the first advice "--:--" is shown.
                    return arrival == null ? "--:--"
                            : String.format(Locale.getDefault(), "%d:%02d", arrival.getHour(), arrival.getMinute());
                case DistanceToDestination:
                    return advice == null || advice.getDistanceToTarget(0) == null ? "--"
                            : formatter.formatDistance(advice.getDistanceToTarget(0));
                case CurrentSpeed:
                    return position == null || position.getSpeed() == null ? "--" : formatter.formatSpeed(position.getSpeed());
                case EstimatedDuration:
                    NK_Time left = advice == null ? null : advice.getTimeToTarget(0);
                    // The remaining time is turned into milliseconds before the formatter writes
                    // it out.
                    return left == null ? "--" : formatter.formatTime(DestinationOverviewActivity.millis(left));
                case CurrentElevation:
                    return position == null || position.getAltitude() == null ? "--"
                            : formatter.formatAltitude(position.getAltitude().getValue(), DistanceFormatter.getDisplayUnit(app));
                default:
                    // Any other mode leaves the field empty.
                    return "";
            }
        }

        /**
         * The field has fixed traits: no second line, no icon, white text, switchable modes and no
         * weather.
         */
        @Override
        public String getSecondaryText(InfoFieldHolder fieldHolder) {
            return "";
        }

        @Override
        public Drawable getIcon(InfoFieldHolder fieldHolder) {
            return null;
        }

        @Override
        public boolean isSecondaryVisible(InfoFieldHolder fieldHolder) {
            return false;
        }

        @Override
        public int getPrimaryTextColor(InfoFieldHolder fieldHolder) {
            return Color.WHITE;
        }

        @Override
        public boolean canChangeMode(InfoFieldHolder fieldHolder) {
            return true;
        }

        @Override
        public boolean isWeatherAvailable(InfoFieldHolder fieldHolder) {
            return false;
        }
    }

    @Override
    public void onDestroy() {
        // Only listeners and the sound player are released here; stopping the guidance is left to
        // endGuidance.
        if (calculator != null) {
            calculator.detachListener(this);
        }
        if (kernel != null) {
            kernel.getRouteGuidance().detachListener(guidanceListener);
        }
        if (soundPlayer != null) {
            soundPlayer.release();
        }
        super.onDestroy();
    }
}
