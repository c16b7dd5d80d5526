/*
 * Client proxy for the kernel's root object, from which the other services are reached. Getters
 * without parameters send only their Method's number. Those with parameters first pack them into
 * an ArgumentList in declaration order. Each reply is decoded through this proxy's ClientControl
 * by the Method's factory, into a proxy of the matching class or, for CheckContentBySupplier, a
 * boolean. The Method table at the end fixes the numbers 0 to 21 that select each call within this
 * class.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IAudioSystem;
import com.rentatec.nk.iface.NK_ICountryInfo;
import com.rentatec.nk.iface.NK_IDataBuffer;
import com.rentatec.nk.iface.NK_IDiagnostics;
import com.rentatec.nk.iface.NK_IDrawingEngine;
import com.rentatec.nk.iface.NK_IDynamicDataManager;
import com.rentatec.nk.iface.NK_IError;
import com.rentatec.nk.iface.NK_IExtDataManager;
import com.rentatec.nk.iface.NK_IGpsReceiver;
import com.rentatec.nk.iface.NK_ILocation;
import com.rentatec.nk.iface.NK_ILocationSearchFactory;
import com.rentatec.nk.iface.NK_INaviKernel;
import com.rentatec.nk.iface.NK_INotifier;
import com.rentatec.nk.iface.NK_IPoiCatalog;
import com.rentatec.nk.iface.NK_IProductInformation;
import com.rentatec.nk.iface.NK_IRoute;
import com.rentatec.nk.iface.NK_IRouteCalculator;
import com.rentatec.nk.iface.NK_IRouteGuidance;
import com.rentatec.nk.iface.NK_ISerializer;
import com.rentatec.nk.iface.NK_ISettings;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_ITargetList;
import com.rentatec.nk.iface.NK_ITrafficManager;
import com.rentatec.nk.iface.NK_VehicleType;

public class NaviKernel extends ObjectBase implements NK_INaviKernel
    {
    /**
     * This shared decoder is used wherever a call returns this class. As an ObjectFactory it reads
     * an object id and builds a NaviKernel proxy for it, or yields null for id 0.
     */
    public static ResultFactory<NaviKernel> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_NAVIKERNEL.ordinal();
	}

    @Override
    public NK_IDrawingEngine getDrawingEngine()
	{
	return getDrawingEngine.query(this);
	}

    @Override
    public NK_ISerializer getSerializer()
	{
	return getSerializer.query(this);
	}

    @Override
    public NK_ISettings getSettings()
	{
	return getSettings.query(this);
	}

    @Override
    public boolean CheckContentBySupplier(String mapsupplier)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(mapsupplier);
	// Only the supplier name is sent. The Boolean reply is unboxed, and Method returns false
	// rather than null when the kernel cannot answer.
	return CheckContentBySupplier.query(this, arguments);
	}

    @Override
    public NK_IProductInformation getProductInformation()
	{
	return getProductInformation.query(this);
	}

    @Override
    public NK_IGpsReceiver getGpsReceiver()
	{
	return getGpsReceiver.query(this);
	}

    @Override
    public NK_ITargetList createTargetList()
	{
	return createTargetList.query(this);
	}

    @Override
    public NK_ITarget createTarget(NK_ILocation location)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(location);
	return createTarget.query(this, arguments);
	}

    @Override
    public NK_IRouteCalculator createRouteCalculator()
	{
	return createRouteCalculator.query(this);
	}

    @Override
    public NK_IDataBuffer createDataBuffer(int datasize)
	{
	ArgumentList arguments = new ArgumentList();
	// datasize is autoboxed to Integer when added. No check is made here, so any value, including
	// zero or a negative one, reaches the kernel unchanged.
	arguments.add(datasize);
	return createDataBuffer.query(this, arguments);
	}

    @Override
    public NK_IAudioSystem getAudioSystem()
	{
	return getAudioSystem.query(this);
	}

    @Override
    public NK_IDynamicDataManager getDynamicDataManager()
	{
	return getDynamicDataManager.query(this);
	}

    @Override
    public NK_ITrafficManager getTrafficManager()
	{
	return getTrafficManager.query(this);
	}

    @Override
    public NK_ICountryInfo getCountryInfo(String country_code, NK_VehicleType vehicletype)
	{
	ArgumentList arguments = new ArgumentList();
	// The arguments are added in parameter order, country code then vehicle type; swapping the two
	// add calls changes what call 13 receives.
	arguments.add(country_code);
	arguments.add(vehicletype);
	return getCountryInfo.query(this, arguments);
	}

    @Override
    public NK_IRouteGuidance getRouteGuidance()
	{
	return getRouteGuidance.query(this);
	}

    @Override
    public NK_ILocationSearchFactory getLocationSearchFactory()
	{
	return getLocationSearchFactory.query(this);
	}

    @Override
    public NK_IPoiCatalog getPoiCatalog()
	{
	return getPoiCatalog.query(this);
	}

    @Override
    public NK_INotifier getNotifier()
	{
	return getNotifier.query(this);
	}

    @Override
    public NK_IDiagnostics getDiagnostics()
	{
	return getDiagnostics.query(this);
	}

    @Override
    public NK_IExtDataManager getExtDataManager()
	{
	return getExtDataManager.query(this);
	}

    @Override
    public NK_IError getLastError()
	{
	return getLastError.query(this);
	}

    @Override
    public NK_IRoute getGuidanceRouteFromBeacon()
	{
	return getGuidanceRouteFromBeacon.query(this);
	}

    /**
     * The number in each entry is what control.call sends to pick the kernel call. A new call
     * needs its own unused number, and renumbering an existing entry would route its getter to a
     * different kernel call.
     */
    private static Method<DrawingEngine> getDrawingEngine = new Method<DrawingEngine>(0, DrawingEngine.factory);
    private static Method<Serializer> getSerializer = new Method<Serializer>(1, Serializer.factory);
    private static Method<Settings> getSettings = new Method<Settings>(2, Settings.factory);
    private static Method<Boolean> CheckContentBySupplier = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<ProductInformation> getProductInformation = new Method<ProductInformation>(4, ProductInformation.factory);
    private static Method<GpsReceiver> getGpsReceiver = new Method<GpsReceiver>(5, GpsReceiver.factory);
    private static Method<TargetList> createTargetList = new Method<TargetList>(6, TargetList.factory);
    private static Method<Target> createTarget = new Method<Target>(7, Target.factory);
    private static Method<RouteCalculator> createRouteCalculator = new Method<RouteCalculator>(8, RouteCalculator.factory);
    private static Method<DataBuffer> createDataBuffer = new Method<DataBuffer>(9, DataBuffer.factory);
    private static Method<AudioSystem> getAudioSystem = new Method<AudioSystem>(10, AudioSystem.factory);
    private static Method<DynamicDataManager> getDynamicDataManager = new Method<DynamicDataManager>(11, DynamicDataManager.factory);
    private static Method<TrafficManager> getTrafficManager = new Method<TrafficManager>(12, TrafficManager.factory);
    private static Method<CountryInfo> getCountryInfo = new Method<CountryInfo>(13, CountryInfo.factory);
    private static Method<RouteGuidance> getRouteGuidance = new Method<RouteGuidance>(14, RouteGuidance.factory);
    private static Method<LocationSearchFactory> getLocationSearchFactory = new Method<LocationSearchFactory>(15, LocationSearchFactory.factory);
    private static Method<PoiCatalog> getPoiCatalog = new Method<PoiCatalog>(16, PoiCatalog.factory);
    private static Method<Notifier> getNotifier = new Method<Notifier>(17, Notifier.factory);
    private static Method<Diagnostics> getDiagnostics = new Method<Diagnostics>(18, Diagnostics.factory);
    private static Method<ExtDataManager> getExtDataManager = new Method<ExtDataManager>(19, ExtDataManager.factory);
    /**
     * Error here resolves to this package's own Error class. It shadows java.lang.Error because
     * same-package types take precedence over the implicit java.lang import, so an explicit import
     * of java.lang.Error would stop this line from compiling.
     */
    private static Method<Error> getLastError = new Method<Error>(20, Error.factory);
    private static Method<Route> getGuidanceRouteFromBeacon = new Method<Route>(21, Route.factory);

    private static class Factory extends ObjectFactory<NaviKernel>
	{
	@Override
	public NaviKernel create()
	    {
	    // Returns a bare proxy. ObjectFactory.bind then attaches the control and object id, and it
	    // never calls this for id 0.
	    return new NaviKernel();
	    }
	}
    }
