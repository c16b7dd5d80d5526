/*
 * A binder callback with one one-way call, onRoutesReceived(result, routes). The Proxy writes the
 * token, the result int and the typed route list as transaction 1 with FLAG_ONEWAY, so the caller
 * does not wait and no reply parcel is used. The Stub's onTransact reads these values back in the
 * same order, rebuilding the list with Route.CREATOR, and calls the implementation. asInterface
 * skips the proxy when the binder is local.
 */
package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.rentatec.navigator_select.hmi.mmr.Route;

import java.util.List;

/**
 * Callback of a multi-modal route request (ChromiumServiceApi.requestRoutes), passed through the
 * service binder like the other listeners of this package.
 */
public interface RouteCallback extends IInterface {
	String DESCRIPTOR = "com.rentatec.navigator_select.service.IRouteCallback";

	public static abstract class RouteCallbackStub extends Binder implements RouteCallback {
		public RouteCallbackStub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static RouteCallback asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface localIInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			// instanceof is false for null, so a binder with no local interface falls through to
			// the Proxy.
			if (localIInterface instanceof RouteCallback) {
				return (RouteCallback) localIInterface;
			}
			return new Proxy(iBinder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int code, Parcel parcelIn, Parcel parcelOut, int flags)
				throws RemoteException {
			if (code == INTERFACE_TRANSACTION) {
				parcelOut.writeString(DESCRIPTOR);
				return true;
			}
			if (code != 1) {
				return super.onTransact(code, parcelIn, parcelOut, flags);
			}
			parcelIn.enforceInterface(DESCRIPTOR);
			// The read order must match the write order in Proxy.onRoutesReceived: first the int,
			// then the typed list.
			onRoutesReceived(parcelIn.readInt(), parcelIn.createTypedArrayList(Route.CREATOR));
			// Nothing is written to parcelOut, which matches the one-way call that supplies no
			// reply parcel.
			return true;
		}

		private static class Proxy implements RouteCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onRoutesReceived(int result, List<Route> routes) throws RemoteException {
				Parcel parcelObtain = Parcel.obtain();
				try {
					parcelObtain.writeInterfaceToken(DESCRIPTOR);
					parcelObtain.writeInt(result);
					parcelObtain.writeTypedList(routes);
					mRemote.transact(1, parcelObtain, null, FLAG_ONEWAY);
				} finally {
					parcelObtain.recycle();
				}
			}
		}
	}

	/**
	 * @param result 100 when routes were found; 66666 a server error, 66667 no multi-modal
	 *               routing for the area
	 */
	public abstract void onRoutesReceived(int result, List<Route> routes) throws RemoteException;
}
