/*
 * Client proxy for one point-of-interest category, with getters mapped to calls 0 to 5.
 * getVisibility and getSupplier decode their replies into enum constants through an EnumFactory
 * built from each enum's values() array. Besides factory, the class publishes arrayFactory and
 * iteratorFactory so other proxies can return arrays or iterators of categories, each decoding its
 * elements with factory.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IImage;
import com.rentatec.nk.iface.NK_IPoiCategory;
import com.rentatec.nk.iface.NK_PoicatSupplier;
import com.rentatec.nk.iface.NK_Visibility;

public class PoiCategory extends ObjectBase implements NK_IPoiCategory
    {
    public static ResultFactory<PoiCategory> factory = new Factory();
    public static ResultFactory<ObjectArray<NK_IPoiCategory>> arrayFactory = new ArrayFactory();
    public static ResultFactory<ObjectIterator<NK_IPoiCategory>> iteratorFactory = new IteratorFactory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_POICATEGORY.ordinal();
	}

    @Override
    public String getName()
	{
	return getName.query(this);
	}

    @Override
    public boolean setVisibility(NK_Visibility visibility)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(visibility);
	// The enum is sent as the one argument and the kernel's boolean is returned; getVisibility
	// reads the value back as call 2.
	return setVisibility.query(this, arguments);
	}

    @Override
    public NK_Visibility getVisibility()
	{
	return getVisibility.query(this);
	}

    @Override
    public NK_IImage getIcon()
	{
	return getIcon.query(this);
	}

    @Override
    public NK_PoicatSupplier getSupplier()
	{
	return getSupplier.query(this);
	}

    @Override
    public int getIdentifier()
	{
	return getIdentifier.query(this);
	}

    private static Method<String> getName = new Method<String>(0, StringFactory.factory);
    private static Method<Boolean> setVisibility = new Method<Boolean>(1, BooleanFactory.factory);
    /**
     * Each EnumFactory here is created once, at class initialization, from a fresh values() array
     * of its enum.
     */
    private static Method<NK_Visibility> getVisibility = new Method<NK_Visibility>(2, new EnumFactory<NK_Visibility>(NK_Visibility.values()));
    private static Method<Image> getIcon = new Method<Image>(3, Image.factory);
    private static Method<NK_PoicatSupplier> getSupplier = new Method<NK_PoicatSupplier>(4, new EnumFactory<NK_PoicatSupplier>(NK_PoicatSupplier.values()));
    private static Method<Integer> getIdentifier = new Method<Integer>(5, IntegerFactory.factory);

    private static class Factory extends ObjectFactory<PoiCategory>
	{
	@Override
	public PoiCategory create()
	    {
	    return new PoiCategory();
	    }
	}

    private static class ArrayFactory extends ObjectFactory<ObjectArray<NK_IPoiCategory>>
	{
	@Override
	public ObjectArray<NK_IPoiCategory> create()
	    {
	    // create reads the static field factory when an array is made, not when ArrayFactory is
	    // constructed, so the order of the static fields above does not matter.
	    return new ObjectArray<NK_IPoiCategory>(factory);
	    }
	}

    private static class IteratorFactory extends ObjectFactory<ObjectIterator<NK_IPoiCategory>>
	{
	@Override
	public ObjectIterator<NK_IPoiCategory> create()
	    {
	    return new ObjectIterator<NK_IPoiCategory>(factory);
	    }
	}
    }
