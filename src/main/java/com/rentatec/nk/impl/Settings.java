/*
 * Proxy for settings held by the other side: the measurement unit, the language with an optional
 * speaker, and string lookup by section and key. Each method adds its parameters in order to an
 * ArgumentList and queries one static descriptor. Enum results are decoded by EnumFactory
 * instances built from each enum's constants.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_ISettings;
import com.rentatec.nk.iface.NK_Language;
import com.rentatec.nk.iface.NK_MeasurementUnit;

public class Settings extends ObjectBase implements NK_ISettings
    {
    public static ResultFactory<Settings> factory = new Factory();
    
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SETTINGS.ordinal();
	}

    @Override
    public boolean setMeasurementUnit(NK_MeasurementUnit unit)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(unit);
	return setMeasurementUnit.query(this, arguments);
	}

    @Override
    public NK_MeasurementUnit getMeasurementUnit()
	{
	return getMeasurementUnit.query(this);
	}

    @Override
    public boolean setLanguage(NK_Language language)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(language);
	return setLanguage.query(this, arguments);
	}

    @Override
    public boolean setLanguage(NK_Language language, String speaker)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(language);
	arguments.add(speaker);
	// The two-argument overload uses its own descriptor, setLanguageSpeaker, so the two
	// setLanguage forms are separate calls.
	return setLanguageSpeaker.query(this, arguments);
	}

    @Override
    public NK_Language getLanguage()
	{
	return getLanguage.query(this);
	}

    @Override
    public String readString(String section, String key)
	{
	// Section is added before key, and this order must be kept.
	ArgumentList arguments = new ArgumentList();
	arguments.add(section);
	arguments.add(key);
	return readString.query(this, arguments);
	}
    
    private static class Factory extends ObjectFactory<Settings>
	{
	@Override
	public Settings create()
	    {
	    return new Settings();
	    }
	}
    
    private static Method<Boolean> setMeasurementUnit = new Method<Boolean>(0, BooleanFactory.factory);
    /**
     * EnumFactory is given the enum's values() array, which lists the constants in declaration
     * order.
     */
    private static Method<NK_MeasurementUnit> getMeasurementUnit = new Method<NK_MeasurementUnit>(1, new EnumFactory<NK_MeasurementUnit>(NK_MeasurementUnit.values()));
    private static Method<Boolean> setLanguage = new Method<Boolean>(2, BooleanFactory.factory);
    private static Method<Boolean> setLanguageSpeaker = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<NK_Language> getLanguage = new Method<NK_Language>(4, new EnumFactory<NK_Language>(NK_Language.values()));
    private static Method<String> readString = new Method<String>(5, StringFactory.factory);
    }
