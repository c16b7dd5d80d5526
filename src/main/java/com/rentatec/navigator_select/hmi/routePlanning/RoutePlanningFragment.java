package com.rentatec.navigator_select.hmi.routePlanning;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NaviApp;
import com.rentatec.navigator_select.util.RouteManager;
import com.rentatec.nk.iface.NK_ITarget;

import java.util.ArrayList;
import java.util.List;

/**
 * The planned route: the list of its points. With OPT_LOAD_EXTERNAL_ROUTE and more than one route
 * loaded from a route file, the routes are offered first and the chosen one becomes the planned
 * route.
 */
public class RoutePlanningFragment extends Fragment {

    /** Which route the screen opens with (extra "rp_option"). */
    public enum RouteOption {
        /** the route planned last */
        OPT_LAST_ROUTE,
        /** a choice among the routes of a route file just loaded */
        OPT_LOAD_EXTERNAL_ROUTE
    }

    private RouteManager routeManager;
    private ArrayAdapter<String> adapter;
    private boolean choosingRoute;

    public static RoutePlanningFragment newInstance(RouteOption option) {
        RoutePlanningFragment fragment = new RoutePlanningFragment();
        Bundle args = new Bundle();
        args.putSerializable("rp_option", option);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_list, container, false);
        routeManager = RouteManager.getInstance((NaviApp) getActivity().getApplication());
        adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        ListView list = (ListView) view.findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                if (choosingRoute) {
                    routeManager.selectRoute(position);
                    showPoints();
                }
            }
        });

        RouteOption option = (RouteOption) getArguments().getSerializable("rp_option");
        if (option == RouteOption.OPT_LOAD_EXTERNAL_ROUTE && routeManager.getRouteCount() > 1) {
            showLoadedRoutes();
        } else {
            routeManager.selectOrCreateRoute();
            showPoints();
        }
        return view;
    }

    private void showLoadedRoutes() {
        choosingRoute = true;
        List<String> routes = new ArrayList<String>();
        for (int i = 0; i < routeManager.getRouteCount(); i++) {
            // a route reads as its points' names, first to last
            routes.add(TextUtils.join(" - ", routeManager.getRoute(i).getNames()));
        }
        adapter.clear();
        adapter.addAll(routes);
    }

    private void showPoints() {
        choosingRoute = false;
        adapter.clear();
        for (int i = 0; i < routeManager.getPointCount(); i++) {
            NK_ITarget target = routeManager.getTarget(i);
            if (target != null) {
                adapter.add(target.getName());
            }
        }
    }
}
