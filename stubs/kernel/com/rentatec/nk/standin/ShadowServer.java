/*
 * STAND-IN host for the native kernel library: a Robolectric shadow of the natives of
 * com.rentatec.nk.server.Server (its Java code runs unchanged), which hands the packets to the
 * Java KernelEngine. Registered for every test and the start runner in robolectric.properties.
 */
package com.rentatec.nk.standin;

import android.content.Context;

import com.rentatec.nk.server.Dispatcher;
import com.rentatec.nk.server.Image;
import com.rentatec.nk.server.Server;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Server.class)
public class ShadowServer {
	private KernelEngine engine;

	@Implementation
	protected boolean init(Context context) {
		return true;
	}

	@Implementation
	protected boolean open(int port) {
		return false;
	}

	@Implementation
	protected boolean open(Dispatcher dispatcher) {
		engine = new KernelEngine(dispatcher);
		return true;
	}

	@Implementation
	protected boolean input(byte[] packet, int length) {
		return engine != null && engine.input(packet, length);
	}

	@Implementation
	protected Image getMapImage() throws IOException, ReflectiveOperationException {
		return engine == null ? null : engine.mapImage();
	}

	@Implementation
	protected void close() {
		engine = null;
	}
}
