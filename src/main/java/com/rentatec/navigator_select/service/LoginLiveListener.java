/*
 * Carries login status codes across processes over Binder: Stub.asInterface yields the
 * same-process object or a Proxy, the Proxy packs the interface token and one int into transaction
 * 1, and Stub.onTransact checks the token and passes that int to onLoginStatus.
 */
package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * system class for propagating changes through services using aidl technology
 */
public interface LoginLiveListener extends IInterface {
	public static abstract class Stub extends Binder implements
			LoginLiveListener {
		public static LoginLiveListener asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface localIInterface = iBinder
					.queryLocalInterface("com.rentatec.navigator_select.service.ILoginLiveListener");
			// The instanceof check sends a local interface of another type, registered under the
			// same descriptor, to the Proxy path instead of casting it.
			if ((localIInterface != null)
					&& ((localIInterface instanceof LoginLiveListener))) {
				return (LoginLiveListener) localIInterface;
			}
			return new Proxy(iBinder);
		}

		public boolean onTransact(int paramInt1, Parcel parcelIn,
				Parcel parcelOut, int paramInt2) throws RemoteException {
			switch (paramInt1) {
			default:
				return super.onTransact(paramInt1, parcelIn, parcelOut,
						paramInt2);
			case 1598968902:
				parcelOut
						.writeString("com.rentatec.navigator_select.service.ILoginLiveListener");
				return true;
			// Code 1 leaves the switch here and is the only code that reaches onLoginStatus.
			case 1:
			}
			parcelIn.enforceInterface("com.rentatec.navigator_select.service.ILoginLiveListener");
			onLoginStatus(parcelIn.readInt());
			return true;
		}

		private static class Proxy implements LoginLiveListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onLoginStatus(int paramInt) throws RemoteException {
				Parcel parcelObtain = Parcel.obtain();
				try {
					parcelObtain
							.writeInterfaceToken("com.rentatec.navigator_select.service.ILoginLiveListener");
					parcelObtain.writeInt(paramInt);
					// No reply parcel is passed, so the call returns without reading any result.
					this.mRemote.transact(1, parcelObtain, null, 1);
					return;
				} finally {
					parcelObtain.recycle();
				}
			}
		}
	}

	public abstract void onLoginStatus(int paramInt)
			throws RemoteException;
}
