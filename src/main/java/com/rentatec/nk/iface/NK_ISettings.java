/*
 * Reads and sets the measurement unit and the language, the latter optionally with a country code.
 * It also reads string values by configuration section and key.
 */
package com.rentatec.nk.iface;

public interface NK_ISettings extends NK_IObject {

    public abstract NK_MeasurementUnit getMeasurementUnit();

    public abstract boolean setMeasurementUnit(NK_MeasurementUnit unittype);

    public abstract NK_Language getLanguage();

    public abstract boolean setLanguage(NK_Language language);

    public abstract boolean setLanguage(NK_Language language, String country_code);

    public abstract String readString(String configurationsection, String key);
}
