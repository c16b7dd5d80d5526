/*
 * Acts as the client proxy for the kernel's route calculator. Settings such as vehicle type, route
 * type, constraints and road preferences are sent as numbered calls with their parameters in an
 * ArgumentList. The calculation calls return a background task rather than a route. Every method
 * is a thin wrapper: it builds arguments in parameter order, then calls query on a static Method
 * that pairs a call number from 0 to 17 with a ResultFactory for the reply.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_CompassCard;
import com.rentatec.nk.iface.NK_Coordinates;
import com.rentatec.nk.iface.NK_IBackgroundTask;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_IRouteCalculator;
import com.rentatec.nk.iface.NK_IRoutingListener;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_Moto;
import com.rentatec.nk.iface.NK_Preference;
import com.rentatec.nk.iface.NK_RoadType;
import com.rentatec.nk.iface.NK_RouteType;
import com.rentatec.nk.iface.NK_RoutingConstraint;
import com.rentatec.nk.iface.NK_VehicleType;

public class RouteCalculator extends ObjectBase implements NK_IRouteCalculator
    {
    public static ResultFactory<RouteCalculator> factory = new Factory();

    @Override
    public int getClassId()
	{
	// The ordinal of IF_ROUTECALCULATOR is returned, so the value depends on where that constant
	// sits in InterfaceId.
	return InterfaceId.IF_ROUTECALCULATOR.ordinal();
	}

    @Override
    public boolean setVehicleType(NK_VehicleType vehicletype)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(vehicletype);
	// The enum is added as is; how it is encoded is up to ArgumentList. The Boolean result is
	// unboxed, so it must never be null.
	return setVehicleType.query(this, arguments);
	}

    @Override
    public NK_VehicleType getVehicleType()
	{
	// The reply is decoded by an EnumFactory built from NK_VehicleType.values(), the constants in
	// declaration order.
	return getVehicleType.query(this);
	}

    @Override
    public boolean setRouteType(NK_RouteType routetype)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(routetype);
	return setRouteType.query(this, arguments);
	}

    @Override
    public NK_RouteType getRouteType()
	{
	return getRouteType.query(this);
	}

    @Override
    public boolean setConstraintUsage(NK_RoutingConstraint constraint, boolean isavoided)
	{
	ArgumentList arguments = new ArgumentList();
	// Two arguments are added, constraint first and then isavoided, matching the parameter order.
	// Swapping the add calls would change the list that query receives.
	arguments.add(constraint);
	arguments.add(isavoided);
	return setConstraintUsage.query(this, arguments);
	}

    @Override
    public boolean getConstraintUsage(NK_RoutingConstraint constraint)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(constraint);
	return getConstraintUsage.query(this, arguments);
	}

    @Override
    public boolean setMotoSettings(NK_Moto motodata)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(motodata);
	// The whole NK_Moto value travels as one argument, and its encoding is left to ArgumentList.
	return setMotoSettings.query(this, arguments);
	}

    @Override
    public boolean setPreference(NK_RoadType roadtype, NK_Preference preference)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(roadtype);
	arguments.add(preference);
	return setPreference.query(this, arguments);
	}

    @Override
    public NK_Preference getPreference(NK_RoadType roadtype)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(roadtype);
	return getPreference.query(this, arguments);
	}

    @Override
    public NK_IBackgroundTask calculate(NK_ITargetList targetlist)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(targetlist);
	// Nothing here waits for a route. The result is whatever BackgroundTask.factory decodes from
	// the reply, and it is exposed as NK_IBackgroundTask.
	return calculate.query(this, arguments);
	}

    @Override
    public NK_IBackgroundTask calculateAlternative(NK_IRoute originalRoute)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(originalRoute);
	return calculateAlternative.query(this, arguments);
	}

    @Override
    public NK_IBackgroundTask recalculate(NK_ITargetList targetlist)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(targetlist);
	// The two recalculate overloads share a name but map to separate calls, 11 and 12. Java picks
	// the overload from the static argument types, so a call with only a target list always goes
	// to 11.
	return recalculateTargetList.query(this, arguments);
	}

    @Override
    public NK_IBackgroundTask recalculate(NK_IRoute route, NK_ITargetList targetList)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(route);
	arguments.add(targetList);
	// Call 12 sends the route before the target list.
	return recalculateRouteTargetList.query(this, arguments);
	}

    @Override
    public NK_CompassCard.Course getCurviestCourse(NK_CompassCard location)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(location);
	return getCurviestCourse.query(this, arguments);
	}

    @Override
    public NK_Coordinates getRoundtripStopoverProposal(NK_CompassCard direction)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(direction);
	return getRoundtripStopoverProposal.query(this, arguments);
	}

    @Override
    public NK_Coordinates getRefinedStopoverProposal(NK_CompassCard course, NK_Coordinates proposal, boolean fixed)
	{
	ArgumentList arguments = new ArgumentList();
	// Three arguments go out in parameter order: course, proposal coordinates, then the fixed
	// flag.
	arguments.add(course);
	arguments.add(proposal);
	arguments.add(fixed);
	return getRefinedStopoverProposal.query(this, arguments);
	}

    @Override
    public boolean attachListener(NK_IRoutingListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	// Attach and detach are numbered calls like any other, 16 and 17, and the boolean reply is
	// unboxed.
	return attachListener.query(this, arguments);
	}

    @Override
    public boolean detachListener(NK_IRoutingListener listener)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(listener);
	return detachListener.query(this, arguments);
	}

    /**
     * The numbers run 0 to 17 without gaps, one per interface method. The overloaded recalculate
     * gets two fields whose names carry the parameter types, since Java fields cannot share a
     * name.
     */
    private static Method<Boolean> setVehicleType = new Method<Boolean>(0, BooleanFactory.factory);
    private static Method<NK_VehicleType> getVehicleType = new Method<NK_VehicleType>(1, new EnumFactory<NK_VehicleType>(NK_VehicleType.values()));
    private static Method<Boolean> setRouteType = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<NK_RouteType> getRouteType = new Method<NK_RouteType>(3, new EnumFactory<NK_RouteType>(NK_RouteType.values()));
    private static Method<Boolean> setConstraintUsage = new Method<Boolean>(4, BooleanFactory.factory);
    private static Method<Boolean> getConstraintUsage = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Boolean> setMotoSettings = new Method<Boolean>(6, BooleanFactory.factory);
    private static Method<Boolean> setPreference = new Method<Boolean>(7, BooleanFactory.factory);
    private static Method<NK_Preference> getPreference = new Method<NK_Preference>(8, new EnumFactory<NK_Preference>(NK_Preference.values()));
    /**
     * The field is typed with the implementation class BackgroundTask, and the wrapper widens it
     * to NK_IBackgroundTask on return.
     */
    private static Method<BackgroundTask> calculate = new Method<BackgroundTask>(9, BackgroundTask.factory);
    private static Method<BackgroundTask> calculateAlternative = new Method<BackgroundTask>(10, BackgroundTask.factory);
    private static Method<BackgroundTask> recalculateTargetList = new Method<BackgroundTask>(11, BackgroundTask.factory);
    private static Method<BackgroundTask> recalculateRouteTargetList = new Method<BackgroundTask>(12, BackgroundTask.factory);
    private static Method<NK_CompassCard.Course> getCurviestCourse = new Method<NK_CompassCard.Course>(13, new EnumFactory<NK_CompassCard.Course>(NK_CompassCard.Course.values()));
    private static Method<NK_Coordinates> getRoundtripStopoverProposal = new Method<NK_Coordinates>(14, Coordinates.factory);
    private static Method<NK_Coordinates> getRefinedStopoverProposal = new Method<NK_Coordinates>(15, Coordinates.factory);
    private static Method<Boolean> attachListener = new Method<Boolean>(16, BooleanFactory.factory);
    private static Method<Boolean> detachListener = new Method<Boolean>(17, BooleanFactory.factory);

    private static class Factory extends ObjectFactory<RouteCalculator>
	{
	@Override
	public RouteCalculator create()
	    {
	    // Builds the instance behind RouteCalculator.factory.
	    return new RouteCalculator();
	    }
	}
    }
