/*
 * Configures and runs route calculation. Setters for vehicle type, route type, constraint usage,
 * per-road-type preferences and moto settings configure the calculator. calculate,
 * calculateAlternative and recalculate return an NK_IBackgroundTask rather than a route.
 * NK_IRoutingListener, attached here, declares calculationFinished, which carries an
 * NK_IRoutingResult holding the route.
 */
package com.rentatec.nk.iface;

public interface NK_IRouteCalculator extends NK_IObject {
    public abstract boolean setVehicleType(NK_VehicleType vehicletype);

    public abstract NK_VehicleType getVehicleType();

    public abstract boolean setRouteType(NK_RouteType routetype);

    public abstract NK_RouteType getRouteType();

    public abstract boolean setConstraintUsage(NK_RoutingConstraint constraint, boolean isavoided);

    public abstract boolean getConstraintUsage(NK_RoutingConstraint constraint);

    public abstract boolean setMotoSettings(NK_Moto motodata);

    public abstract boolean setPreference(NK_RoadType roadtype, NK_Preference preference);

    public abstract NK_Preference getPreference(NK_RoadType roadtype);

    public abstract NK_IBackgroundTask calculate(NK_ITargetList targetlist);

    public abstract NK_IBackgroundTask calculateAlternative(NK_IRoute originalRoute);

    public abstract NK_IBackgroundTask recalculate(NK_ITargetList targetlist);

    /**
     * Overload that takes an existing route in addition to the target list.
     */
    public abstract NK_IBackgroundTask recalculate(NK_IRoute route, NK_ITargetList targetList);

    /**
     * Returns a Course type nested in NK_CompassCard.
     */
    public abstract NK_CompassCard.Course getCurviestCourse(NK_CompassCard location);

    public abstract NK_Coordinates getRoundtripStopoverProposal(NK_CompassCard direction);

    /**
     * Takes an earlier proposal, such as one from getRoundtripStopoverProposal, plus a fixed flag,
     * and returns new coordinates.
     */
    public abstract NK_Coordinates getRefinedStopoverProposal(NK_CompassCard course, NK_Coordinates proposal, boolean fixed);

    public abstract boolean attachListener(NK_IRoutingListener listener);

    public abstract boolean detachListener(NK_IRoutingListener listener);
}
