package com.rentatec.nk.iface;

import android.content.Context;

import com.rentatec.nk.impl.ArgumentList;
import com.rentatec.nk.impl.ClientControl;
import com.rentatec.nk.impl.NaviKernel;
import com.rentatec.nk.impl.StringFactory;
import com.rentatec.nk.server.Server;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Creates the kernel. The local instance runs the kernel library in this process through Server;
 * without the library getInstance still answers, and createNaviKernel then fails with a
 * GenericException.
 */
public class NK_Factory {
	/** Error kinds of a refused createNaviKernel, as the kernel reports them. */
	public static final int ERROR_GENERIC = 0;
	public static final int ERROR_REGISTRATION = 1;
	public static final int ERROR_INCOMPATIBLE_DATA = 2;
	public static final int ERROR_LACKING_DATA = 3;
	public static final int ERROR_INCONSISTENT_MAPS = 4;
	public static final int ERROR_LACKING_MAPS = 5;

	private static NK_Factory instance;

	private final ClientControl control;

	private NK_Factory(ClientControl control) {
		this.control = control;
	}

	/** The factory over the in-process kernel; null when its library can't be loaded or opened. */
	public static synchronized NK_Factory createLocalInstance(Context context, int glesVersion) {
		Server server = Server.createInstance(context, glesVersion);
		if (server == null) {
			return null;
		}
		if (instance == null || instance.control == null) {
			ClientControl control = new ClientControl(server);
			if (!control.open()) {
				return null;
			}
			instance = new NK_Factory(control);
		}
		return instance;
	}

	public static synchronized NK_Factory getInstance() {
		if (instance == null) {
			instance = new NK_Factory(null);
		}
		return instance;
	}

	/**
	 * Starts the kernel with the given connection string ("<config file>?ID=<kernel id>...").
	 */
	public NK_INaviKernel createNaviKernel(String url) throws GenericException {
		if (control == null) {
			throw new GenericException("NaviKernel library not available");
		}
		ArgumentList arguments = new ArgumentList();
		arguments.add(url);
		DataInputStream reply = control.request(ClientControl.CONTROL_CLASS, 0, ClientControl.CREATE_KERNEL, arguments);
		try {
			if (reply.readByte() == ClientControl.STATUS_OK) {
				NK_INaviKernel kernel = NaviKernel.factory.create(control, reply);
				if (kernel != null) {
					return kernel;
				}
				throw new GenericException("No kernel");
			}
			int kind = reply.readInt();
			int rc = reply.readInt();
			String message = StringFactory.factory.create(control, reply);
			switch (kind) {
			case ERROR_REGISTRATION:
				throw new RegistrationException(message, rc);
			case ERROR_INCOMPATIBLE_DATA:
				throw new IncompatibleDataException(message);
			case ERROR_LACKING_DATA:
				throw new LackingDataException(message);
			case ERROR_INCONSISTENT_MAPS:
				throw new InconsistentMapsException(message);
			case ERROR_LACKING_MAPS:
				throw new LackingMapsException(message);
			default:
				throw new GenericException(message);
			}
		} catch (IOException e) {
			throw new GenericException("Malformed kernel reply: " + e.getMessage());
		}
	}

	public static class GenericException extends Exception {
		public GenericException(String message) {
			super(message);
		}
	}

	/** The kernel ID of the connection string was not accepted; getRC tells why. */
	public static class RegistrationException extends GenericException {
		private final int rc;

		public RegistrationException(String message, int rc) {
			super(message);
			this.rc = rc;
		}

		public int getRC() {
			return rc;
		}
	}

	public static class IncompatibleDataException extends GenericException {
		public IncompatibleDataException(String message) {
			super(message);
		}
	}

	public static class LackingDataException extends GenericException {
		public LackingDataException(String message) {
			super(message);
		}
	}

	public static class InconsistentMapsException extends GenericException {
		public InconsistentMapsException(String message) {
			super(message);
		}
	}

	public static class LackingMapsException extends GenericException {
		public LackingMapsException(String message) {
			super(message);
		}
	}
}
