/*
 * A proxy type exposing only its class id, the ordinal of IF_DATASENSOR; Factory creates the blank
 * instances behind the public factory field.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IDataSensor;

public class DataSensor extends ObjectBase implements NK_IDataSensor
    {
    public static ResultFactory<DataSensor> factory = new Factory();

    @Override
    public int getClassId()
	{
	return InterfaceId.IF_DATASENSOR.ordinal();
	}


    private static class Factory extends ObjectFactory<DataSensor>
	{
	@Override
	public DataSensor create()
	    {
	    return new DataSensor();
	    }
	}
    }
