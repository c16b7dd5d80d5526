/*
 * Moves targets, the user profile and the navigation state between caller-supplied byte streams
 * and the object behind this proxy. Each store method fetches a byte array through a query and
 * writes it to the stream unchanged, returning false when the query yields null. Each restore
 * method first reads a 6-byte header and checks the two-letter magic. It then decodes the payload
 * length, reads exactly that many bytes and passes only the payload on. If any step fails, the
 * result stays at its default of null or false.
 */
package com.rentatec.nk.impl;

import com.rentatec.nk.iface.NK_IInputStream;
import com.rentatec.nk.iface.NK_IOutputStream;
import com.rentatec.nk.iface.NK_ISerializer;
import com.rentatec.nk.iface.NK_ITarget;
import com.rentatec.nk.iface.NK_Moto;

public class Serializer extends ObjectBase implements NK_ISerializer
    {
    public static ResultFactory<Serializer> factory = new Factory();
    
    @Override
    public int getClassId()
	{
	return InterfaceId.IF_SERIALIZER.ordinal();
	}
    
    @Override
    public boolean storeTarget(NK_ITarget t, NK_IOutputStream stream)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(t);
	// A null chunk means there is nothing to write, so the stream is left untouched and false is
	// returned.
	byte[] chunk = storeTarget.query(this, arguments);
	if (chunk != null)
	    return stream.write(chunk);
	return false;
	}

    @Override
    public NK_ITarget restoreTarget(NK_IInputStream stream)
	{
	NK_ITarget result = null;
	byte[] header = new byte[6];
	// header: "NK" magic followed by a 4-byte big-endian payload size
	if (stream.read(header) && header[0] == 'N' && header[1] == 'K')
	    {
	    // Because + binds tighter than <<, each shift applies to the running sum, giving a
	    // big-endian value. For example, bytes 00 00 01 02 yield ((0*256+0)*256+1)*256+2 = 258.
	    int size = ((((header[2] & 0xFF) << 8) + (header[3] & 0xFF) << 8) + (header[4] & 0xFF) << 8) + (header[5] & 0xFF);
	    // If the first size byte is 0x80 or more, the int is negative; no buffer is allocated and
	    // null is returned without reading further.
	    byte[] chunk = size >= 0 ? new byte[size] : null;
	    if (chunk != null && stream.read(chunk))
		{
		ArgumentList arguments = new ArgumentList();
		arguments.add(chunk);
		// Only the payload goes into the arguments; the six header bytes are not included.
		result = restoreTarget.query(this, arguments);
		}
	    }
	return result;
	}
    
    @Override
    public boolean storeUserProfile(NK_IOutputStream stream)
	{
	byte[] chunk = storeUserProfile.query(this);
	if (chunk != null)
	    return stream.write(chunk);
	return false;
	}

    @Override
    public boolean restoreUserProfile(NK_IInputStream stream)
	{
	boolean result = false;
	byte[] header = new byte[6];
	// header: "NK" magic followed by a 4-byte big-endian payload size
	if (stream.read(header) && header[0] == 'N' && header[1] == 'K')
	    {
	    // Same header decoding as restoreTarget.
	    int size = ((((header[2] & 0xFF) << 8) + (header[3] & 0xFF) << 8) + (header[4] & 0xFF) << 8) + (header[5] & 0xFF);
	    byte[] chunk = size >= 0 ? new byte[size] : null;
	    if (chunk != null && stream.read(chunk))
		{
		ArgumentList arguments = new ArgumentList();
		arguments.add(chunk);
		// The outcome comes from the query, so even a complete read from the stream can still end
		// in false.
		result = restoreUserProfile.query(this, arguments);
		}
	    }
	return result;
	}

    @Override
    public boolean storeNavigationState(NK_IOutputStream stream)
	{
	byte[] chunk = storeNavigationState.query(this);
	if (chunk != null)
	    return stream.write(chunk);
	return false;
	}

    @Override
    public boolean restoreNavigationState(NK_IInputStream stream)
	{
	boolean result = false;
	byte[] header = new byte[6];
	// header: "NK" magic followed by a 4-byte big-endian payload size
	if (stream.read(header) && header[0] == 'N' && header[1] == 'K')
	    {
	    int size = ((((header[2] & 0xFF) << 8) + (header[3] & 0xFF) << 8) + (header[4] & 0xFF) << 8) + (header[5] & 0xFF);
	    byte[] chunk = size >= 0 ? new byte[size] : null;
	    if (chunk != null && stream.read(chunk))
		{
		ArgumentList arguments = new ArgumentList();
		arguments.add(chunk);
		result = restoreNavigationState.query(this, arguments);
		}
	    }
	return result;
	}
    
    @Override
    public boolean setRestoreMotoSettings(NK_Moto value)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(value);
	return setRestoreMotoSettings.query(this, arguments);
	}

    private static class Factory extends ObjectFactory<Serializer>
	{
	@Override
	public Serializer create()
	    {
	    return new Serializer();
	    }
	}
    
    /**
     * Store descriptors decode into raw byte arrays through BufferFactory, while restoreTarget
     * decodes straight into a Target proxy.
     */
    private static Method<byte[]> storeTarget = new Method<byte[]>(0, BufferFactory.factory);
    private static Method<Target> restoreTarget = new Method<Target>(1, Target.factory);
    private static Method<byte[]> storeUserProfile = new Method<byte[]>(2, BufferFactory.factory);
    private static Method<Boolean> restoreUserProfile = new Method<Boolean>(3, BooleanFactory.factory);
    private static Method<byte[]> storeNavigationState = new Method<byte[]>(4, BufferFactory.factory);
    private static Method<Boolean> restoreNavigationState = new Method<Boolean>(5, BooleanFactory.factory);
    private static Method<Boolean> setRestoreMotoSettings = new Method<Boolean>(6, BooleanFactory.factory);
    }
