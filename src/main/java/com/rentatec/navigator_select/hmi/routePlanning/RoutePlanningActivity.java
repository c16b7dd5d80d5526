package com.rentatec.navigator_select.hmi.routePlanning;

/**
 * The drawer's route planning: the route planned last.
 */
public class RoutePlanningActivity extends RoutePlanningDetailsActivity {
}
