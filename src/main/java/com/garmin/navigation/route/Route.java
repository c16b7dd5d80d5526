/*
 * Holds a route's summary values and its ordered RouteStep list, and picks display text for a
 * step. Steps are only appended through the package-private addStep, and getSteps returns the list
 * itself, so changes made through it affect the route. getStepDescription prefers the note, or the
 * primary text for level-2 steps when the route type is not 1. Both text methods fall back to the
 * street name.
 */
package com.garmin.navigation.route;

import java.util.ArrayList;
import java.util.List;

public class Route {

    final private int routeType;
    private final List<RouteStep> steps;
    /**
     * These fields are package-private and never assigned in this class, so they hold 0, null or
     * false until package code sets them.
     */
    int distance;
    long time;
    String name;
    int pointCount;
    long startTime;
    long endTime;
    boolean complete;

    public Route(int type) {
        routeType = type;
        steps = new ArrayList<RouteStep>();
    }

    public int getDistance() {
        return distance;
    }

    public long getTime() {
        return time;
    }

    public String getName() {
        return name;
    }

    /**
     * An out-of-range index gives null instead of throwing, unlike getStep. The maneuver comes
     * from the step's count through fromCode, so count 0x15 gives 5, EXIT_VEHICLE.
     */
    public String getStepName(int index) {
        String result = null;
        if (index >= 0 && index < steps.size()) {
            RouteStep step = steps.get(index);
            RouteStep.ManeuverType maneuver = RouteStep.ManeuverType.fromCode(step.getCount());
            if (maneuver == RouteStep.ManeuverType.ENTER_VEHICLE && routeType != 1) {
                result = this.name;
            } else if (maneuver == RouteStep.ManeuverType.EXIT_VEHICLE) {
                result = step.getExitName();
            } else if (maneuver == RouteStep.ManeuverType.CHANGE_VEHICLE) {
                result = step.getExitName();
            } else {
                result = step.getNote();
                // A null or empty note falls back to the street name, which may itself be null.
                if (result == null || result.length() == 0) {
                    result = step.getStreetName();
                }
            }
        }
        return result;
    }

    public String getStepDescription(int index) {
        String result = null;
        if (index >= 0 && index < steps.size()) {
            RouteStep step = steps.get(index);
            String primary = step.getNote();
            if (routeType != 1 && step.getLevel() == 2) {
                primary = step.getPrimaryText();
            }
            if (primary == null || primary.length() == 0) {
                primary = step.getStreetName();
            }
            result = primary;
        }
        return result;
    }

    public RouteStep getStep(int index) {
        return steps.get(index);
    }

    public List<RouteStep> getSteps() {
        return steps;
    }

    public int getType() {
        return routeType;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getPointCount() {
        return pointCount;
    }

    public boolean isComplete() {
        return complete;
    }

    void addStep(RouteStep step) {
        steps.add(step);
    }
}
