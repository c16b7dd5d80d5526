/*
 * Builds the route planning screen on one list that shows either the loaded routes or the points
 * of the selected route, with choosingRoute telling which. The shared RouteManager holds the
 * routes and points; every button reads the points through it, and showPoints refills the list
 * after each change. A new stop goes out to the free-text search and comes back in
 * onActivityResult, where it is written as a route point row through the content resolver. The
 * route summary made by the calculate button is kept so it can be released before a new one or on
 * destroy.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.DestinationOverviewActivity;
import com.rentatec.navigator_select.hmi.DestinationStore;
import com.rentatec.navigator_select.hmi.FreeTextSearchActivity;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.hmi.NavigationActivity;
import com.rentatec.navigator_select.provider.NaviContract;
import com.rentatec.navigator_select.util.RouteManager;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITargetList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The planned route: the list of its points. With OPT_LOAD_EXTERNAL_ROUTE and more than one route
 * loaded from a route file, the routes are offered first and the chosen one becomes the planned
 * route. A stop is added by an address (the kernel's free-text search picks it); the route through
 * the stops is calculated from the current position, started, or shared as a ".cruiser" file.
 */
public class RoutePlanningFragment extends Fragment {

    /** Which route the screen opens with (extra "rp_option"). */
    public enum RouteOption {
        /** the route planned last */
        OPT_LAST_ROUTE,
        /** a choice among the routes of a route file just loaded */
        OPT_LOAD_EXTERNAL_ROUTE
    }

    /** Request of the free-text search for a new stop. */
    private static final int REQUEST_ADD_STOP = 1;

    private RouteManager routeManager;
    /**
     * One adapter serves both list modes; showLoadedRoutes and showPoints clear it before filling
     * it.
     */
    private ArrayAdapter<String> adapter;
    /**
     * True while the rows are routes; a row click then selects that route and switches to points,
     * after which row clicks do nothing.
     */
    private boolean choosingRoute;
    private NaviApp app;
    private TextView summary;
    /**
     * The live summary, if any; it is released before it is replaced and in onDestroy, so at most
     * one is held.
     */
    private DestinationOverviewActivity.RouteSummary routeSummary;

    public static RoutePlanningFragment newInstance(RouteOption option) {
        RoutePlanningFragment fragment = new RoutePlanningFragment();
        Bundle args = new Bundle();
        // Stored in the arguments so the option survives recreation of the fragment.
        args.putSerializable("rp_option", option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.route_planning, container, false);
        app = (NaviApp) getActivity().getApplication();
        routeManager = RouteManager.getInstance(app);
        summary = (TextView) view.findViewById(R.id.route_planning_summary);
        final EditText stop = (EditText) view.findViewById(R.id.route_planning_stop);
        view.findViewById(R.id.route_planning_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text starts no search.
                if (stop.getText().length() > 0) {
                    startActivityForResult(new Intent(getActivity(), FreeTextSearchActivity.class)
                            .putExtra("free_text_address", stop.getText().toString()), REQUEST_ADD_STOP);
                }
            }
        });
        view.findViewById(R.id.route_planning_calculate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (routeSummary != null) {
                    routeSummary.release();
                }
                routeSummary = new DestinationOverviewActivity.RouteSummary(app, plannedTargets(), summary);
            }
        });
        view.findViewById(R.id.route_planning_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NK_ITargetList targets = plannedTargets();
                // Navigation starts only with at least one target and only if saving the list
                // succeeded; otherwise nothing happens.
                if (targets.getCount() > 0 && new DestinationStore(getActivity()).saveTargetList(targets)) {
                    startActivity(new Intent(getActivity(), NavigationActivity.class).putExtra("restore_nav", true)
                            .putExtra("skip_my_routes", true));
                }
            }
        });
        view.findViewById(R.id.route_planning_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (choosingRoute) {
                    // Row position equals route index, since showLoadedRoutes adds the routes in
                    // index order from 0 to count - 1.
                    routeManager.selectRoute(position);
                    showPoints();
                }
            }
        });

        RouteOption option = (RouteOption) getArguments().getSerializable("rp_option");
        // With exactly one loaded route, or with any other option, no choice is offered and the
        // manager's selectOrCreateRoute decides the route shown.
        if (option == RouteOption.OPT_LOAD_EXTERNAL_ROUTE && routeManager.getRouteCount() > 1) {
            showLoadedRoutes();
        } else {
            routeManager.selectOrCreateRoute();
            showPoints();
        }
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 11 carries the found location as bytes in "location"; -101 shows the
        // not-found message; any other result goes to the superclass.
        if (requestCode == REQUEST_ADD_STOP && resultCode == 11) {
            NK_ILocation location = app.restoreLocation(data.getByteArrayExtra("location"));
            if (location != null) {
                ContentValues values = new ContentValues();
                routeManager.putLocationValues(values, location, location.getCoordinates(), location.getCoordinates(), getActivity());
                // The new point's sort_order is the current point count, so with three points
                // stored it gets 3; it belongs to the app's current route.
                values.put("sort_order", routeManager.getPointCount());
                values.put("route_ID", app.getCurrentRouteId());
                app.getContentResolver().insert(NaviContract.RoutePoints.CONTENT_URI, values);
                showPoints();
            }
        } else if (requestCode == REQUEST_ADD_STOP && resultCode == -101) {
            Toast.makeText(getActivity(), R.string.TXT_PUBLIC_INTENT_ADDRESS_NOT_FOUND, Toast.LENGTH_SHORT).show();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Releases the summary from the last calculate, if one was made.
        if (routeSummary != null) {
            routeSummary.release();
        }
        super.onDestroy();
    }

    /** The planned stops as a target list of the kernel. */
    private NK_ITargetList plannedTargets() {
        NK_ITargetList targets = app.getKernel().createTargetList();
        // Targets the manager returns as null are skipped and the rest are appended at the end, so
        // with points 0 to 2 and point 1 null the list holds points 0 and 2 at positions 0 and 1.
        for (int i = 0; i < routeManager.getPointCount(); i++) {
            NK_ITarget target = routeManager.getTarget(i);
            if (target != null) {
                targets.insertTarget(targets.getCount(), target);
            }
        }
        return targets;
    }

    /** Writes the planned route as a route file and offers it to the apps that take it. */
    private void share() {
        Route route = new Route();
        // As in plannedTargets, null targets are skipped; each kept one adds its coordinates and
        // name.
        for (int i = 0; i < routeManager.getPointCount(); i++) {
            NK_ITarget target = routeManager.getTarget(i);
            if (target != null) {
                route.addPoint(target.getLocation().getCoordinates(), target.getName());
            }
        }
        Uri file = routeManager.exportRoute(new RouteDocument(Collections.singletonList(route)));
        // With a null Uri from exportRoute nothing is offered.
        if (file != null) {
            // The read grant lets the receiving app open the content Uri it is sent.
            Intent send = new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
                    .putExtra(Intent.EXTRA_STREAM, file).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(send, getString(R.string.TXT_SHARE)));
        }
    }

    private void showLoadedRoutes() {
        // Set before filling, so a click on any route row selects that route.
        choosingRoute = true;
        List<String> routes = new ArrayList<String>();
        for (int i = 0; i < routeManager.getRouteCount(); i++) {
            // a route reads as its points' names, first to last
            routes.add(TextUtils.join(" - ", routeManager.getRoute(i).getNames()));
        }
        // Clearing first replaces the points or earlier routes with the route rows.
        adapter.clear();
        adapter.addAll(routes);
    }

    private void showPoints() {
        // Row clicks are ignored from now on.
        choosingRoute = false;
        adapter.clear();
        for (int i = 0; i < routeManager.getPointCount(); i++) {
            NK_ITarget target = routeManager.getTarget(i);
            // Null targets leave no row, so row positions can differ from point indices.
            if (target != null) {
                adapter.add(target.getName());
            }
        }
    }
}
