/*
 * Declares the root object through which the other services here are reached. Get methods return
 * subsystems such as drawing, settings, GPS, audio, traffic, guidance, the location search
 * factory, the POI catalog, the notifier and diagnostics. Create methods build new target lists,
 * targets, route calculators and data buffers. getLastError exposes an NK_IError object.
 */
package com.rentatec.nk.iface;

public interface NK_INaviKernel extends NK_IObject {

    public abstract NK_IDrawingEngine getDrawingEngine();

    public abstract NK_ISerializer getSerializer();

    public abstract NK_ISettings getSettings();

    /**
     * Starts with an upper-case letter, unlike its neighbours; takes a map supplier string and
     * returns a boolean.
     */
    public abstract boolean CheckContentBySupplier(String mapsupplier);

    public abstract NK_IProductInformation getProductInformation();

    public abstract NK_IGpsReceiver getGpsReceiver();

    public abstract NK_ITargetList createTargetList();

    public abstract NK_ITarget createTarget(NK_ILocation location);

    public abstract NK_IRouteCalculator createRouteCalculator();

    public abstract NK_IDataBuffer createDataBuffer(int datasize);

    public abstract NK_IAudioSystem getAudioSystem();

    public abstract NK_IDynamicDataManager getDynamicDataManager();

    public abstract NK_ITrafficManager getTrafficManager();

    /**
     * The result depends on both the country code string and the vehicle type.
     */
    public abstract NK_ICountryInfo getCountryInfo(String country_code, NK_VehicleType vehicletype);

    public abstract NK_IRouteGuidance getRouteGuidance();

    public abstract NK_ILocationSearchFactory getLocationSearchFactory();

    public abstract NK_IPoiCatalog getPoiCatalog();

    public abstract NK_INotifier getNotifier();

    public abstract NK_IDiagnostics getDiagnostics();

    public abstract NK_IExtDataManager getExtDataManager();

    public abstract NK_IError getLastError();

    public abstract NK_IRoute getGuidanceRouteFromBeacon();

}
