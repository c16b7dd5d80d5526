/*
 * Hosts a RoutePlanningFragment in the frame layout under a back-arrow toolbar, handing it the
 * route option taken from the starting intent.
 */
package com.rentatec.navigator_select.hmi.routePlanning;

import android.os.Bundle;

import com.rentatec.navigator_select.R;
import com.rentatec.navigator_select.hmi.NavigatorBaseActivity;

/**
 * The route planning screen for the route named by the extra "rp_option" (a
 * RoutePlanningFragment.RouteOption); without it, the route planned last.
 */
public class RoutePlanningDetailsActivity extends NavigatorBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_frame);
        setToolbarTitle(R.string.TXT_ROUTENPLANNING);
        setToolbarNavigationType(ToolbarNavigationType.BACK);
        // Only on first creation: after recreation the fragment manager restores the fragment it
        // already holds, and adding another would stack two.
        if (savedInstanceState == null) {
            // A missing extra falls back to OPT_LAST_ROUTE.
            RoutePlanningFragment.RouteOption option = (RoutePlanningFragment.RouteOption) getIntent().getSerializableExtra("rp_option");
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_frame,
                    RoutePlanningFragment.newInstance(option != null ? option : RoutePlanningFragment.RouteOption.OPT_LAST_ROUTE)).commit();
        }
    }
}
