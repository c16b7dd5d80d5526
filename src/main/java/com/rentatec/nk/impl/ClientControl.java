package com.rentatec.nk.impl;

import android.util.Log;

import com.rentatec.nk.iface.NK_IListenerBase;
import com.rentatec.nk.server.Dispatcher;
import com.rentatec.nk.server.Server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The client side of the kernel protocol over a Server. A request is
 * [sequence, class id, object id, method number, arguments]; the kernel answers through
 * dispatch with [REPLY, sequence, status, result], where a failed call carries [error kind, rc,
 * message] in place of the result, or sends [EVENT, listener handle, callback
 * name, argument count, object ids] for a listener. Events are delivered on their own thread, so
 * a listener may call the kernel again.
 */
public class ClientControl implements Dispatcher
    {
    private static final String TAG = "ClientControl";

    /** Class id of the calls addressed to the connection itself rather than to an object. */
    public static final int CONTROL_CLASS = -1;
    public static final int CREATE_KERNEL = 0;
    public static final int RELEASE = 1;

    public static final byte REPLY = 0;
    public static final byte EVENT = 1;
    public static final byte STATUS_OK = 0;

    private static final Map<NK_IListenerBase, Integer> handles = new IdentityHashMap<NK_IListenerBase, Integer>();
    private static final Map<Integer, NK_IListenerBase> listeners = new HashMap<Integer, NK_IListenerBase>();

    private final Server server;
    private final Object replyLock = new Object();
    private int sequence;
    private byte[] reply;
    private final ExecutorService events = Executors.newSingleThreadExecutor(new ThreadFactory()
	{
	@Override
	public Thread newThread(Runnable runnable)
	    {
	    Thread thread = new Thread(runnable, "NK events");
	    thread.setDaemon(true);
	    return thread;
	    }
	});

    public ClientControl(Server server)
	{
	this.server = server;
	}

    /** Connects to the server; false if it refuses. */
    public boolean open()
	{
	return server.open(this);
	}

    /** The handle under which a listener is known to the kernel; 0 for null. */
    static synchronized int handleOf(NK_IListenerBase listener)
	{
	if (listener == null)
	    return 0;
	Integer handle = handles.get(listener);
	if (handle == null)
	    {
	    handle = handles.size() + 1;
	    handles.put(listener, handle);
	    listeners.put(handle, listener);
	    }
	return handle;
	}

    private static synchronized NK_IListenerBase listenerOf(int handle)
	{
	return listeners.get(handle);
	}

    <T> T call(ObjectBase target, int method, ArgumentList arguments, ResultFactory<T> factory)
	{
	try
	    {
	    DataInputStream in = request(target.getClassId(), target.getObjectId(), method, arguments);
	    if (in.readByte() == STATUS_OK)
		return factory.create(this, in);
	    in.readInt();
	    in.readInt();
	    Log.w(TAG, "Call " + method + " of class " + target.getClassId() + " failed: " + StringFactory.factory.create(this, in));
	    }
	catch (IOException e)
	    {
	    Log.e(TAG, "Malformed reply to call " + method + " of class " + target.getClassId(), e);
	    }
	return factory.defaultValue();
	}

    void release(int objectId)
	{
	ArgumentList arguments = new ArgumentList();
	arguments.add(objectId);
	request(CONTROL_CLASS, 0, RELEASE, arguments);
	}

    /**
     * Sends one request and waits for its reply; the stream returned starts at the status byte.
     */
    public synchronized DataInputStream request(int classId, int objectId, int method, ArgumentList arguments)
	{
	ByteArrayOutputStream packet = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(packet);
	int expected;
	synchronized (replyLock)
	    {
	    reply = null;
	    expected = ++sequence;
	    }
	try
	    {
	    out.writeInt(expected);
	    out.writeInt(classId);
	    out.writeInt(objectId);
	    out.writeInt(method);
	    if (arguments != null)
		out.write(arguments.toByteArray());
	    }
	catch (IOException e)
	    {
	    throw new IllegalStateException(e);
	    }
	if (!server.input(packet.toByteArray(), packet.size()))
	    return failed();
	synchronized (replyLock)
	    {
	    while (reply == null)
		{
		try
		    {
		    replyLock.wait();
		    }
		catch (InterruptedException e)
		    {
		    Thread.currentThread().interrupt();
		    return failed();
		    }
		}
	    return new DataInputStream(new ByteArrayInputStream(reply, 5, reply.length - 5));
	    }
	}

    /** The reply to a request the server did not take: status, error kind, rc, empty message. */
    private static DataInputStream failed()
	{
	return new DataInputStream(new ByteArrayInputStream(new byte[] { 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }));
	}

    @Override
    public boolean dispatch(byte[] message)
	{
	try
	    {
	    DataInputStream in = new DataInputStream(new ByteArrayInputStream(message));
	    if (in.readByte() == EVENT)
		{
		deliver(in);
		return true;
		}
	    synchronized (replyLock)
		{
		if (in.readInt() != sequence)
		    return false;
		reply = message;
		replyLock.notifyAll();
		}
	    return true;
	    }
	catch (IOException e)
	    {
	    Log.e(TAG, "Malformed message from the kernel", e);
	    return false;
	    }
	}

    private void deliver(DataInputStream in) throws IOException
	{
	final NK_IListenerBase listener = listenerOf(in.readInt());
	final String callback = StringFactory.factory.create(this, in);
	final int[] objectIds = new int[in.readInt()];
	for (int i = 0; i < objectIds.length; i++)
	    objectIds[i] = in.readInt();
	if (listener == null)
	    return;
	events.execute(new Runnable()
	    {
	    @Override
	    public void run()
		{
		invoke(listener, callback, objectIds);
		}
	    });
	}

    /** Calls the listener's callback with a proxy for each object argument. */
    private void invoke(NK_IListenerBase listener, String callback, int[] objectIds)
	{
	for (java.lang.reflect.Method method : listener.getClass().getMethods())
	    {
	    Class<?>[] types = method.getParameterTypes();
	    if (!method.getName().equals(callback) || types.length != objectIds.length)
		continue;
	    try
		{
		Object[] arguments = new Object[types.length];
		for (int i = 0; i < types.length; i++)
		    arguments[i] = proxy(types[i], objectIds[i]);
		method.setAccessible(true);
		method.invoke(listener, arguments);
		}
	    catch (Exception e)
		{
		Log.e(TAG, "Listener callback " + callback + " failed", e);
		}
	    return;
	    }
	}

    /** A proxy of the impl class that stands for the given kernel interface (NK_IFoo: Foo). */
    private Object proxy(Class<?> type, int objectId) throws Exception
	{
	String name = ClientControl.class.getPackage().getName() + "." + type.getSimpleName().substring(4);
	Field factory = Class.forName(name).getField("factory");
	return ((ObjectFactory<?>) factory.get(null)).bind(this, objectId);
	}
    }
