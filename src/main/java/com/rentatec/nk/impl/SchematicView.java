/*
 * Acts as the client proxy for a schematic view. It returns the view's type as an enum constant
 * and its branches as an ObjectArray.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IBranch;
import com.rentatec.nk.iface.NK_IObjectArray;
import com.rentatec.nk.iface.NK_ISchematicView;
import com.rentatec.nk.iface.NK_SchematicViewType;

public class SchematicView extends ObjectBase implements NK_ISchematicView
    {
    public static ResultFactory<SchematicView> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SCHEMATICVIEW.ordinal();
	}

    @Override
    public NK_SchematicViewType getType()
	{
	return getType.query(this);
	}

    @Override
    public NK_IObjectArray<NK_IBranch> getBranches()
	{
	return getBranches.query(this);
	}

    private static Method<NK_SchematicViewType> getType = new Method<NK_SchematicViewType>(0, new EnumFactory<NK_SchematicViewType>(NK_SchematicViewType.values()));
    /**
     * Branches decode through Branch.arrayFactory, an array of NK_IBranch elements.
     */
    private static Method<ObjectArray<NK_IBranch>> getBranches = new Method<ObjectArray<NK_IBranch>>(1, Branch.arrayFactory);

    private static class Factory extends ObjectFactory<SchematicView>
	{
	@Override
	public SchematicView create()
	    {
	    return new SchematicView();
	    }
	}
    }
