/*
 * A binder interface with one call, startKernel(mode), which returns a boolean. asInterface
 * returns the Stub itself when the binder is in the same process, and otherwise a Proxy. The Proxy
 * marshals the call as transaction 1, writing the interface token and then the mode. The Stub's
 * onTransact checks the token, calls startKernel and replies with no exception and 1 or 0.
 */
package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of the service that hosts the navigation kernel, written as the aidl tool writes it.
 */
public interface RemoteKernelService extends IInterface {
	public static abstract class Stub extends Binder implements
			RemoteKernelService {
		/**
		 * Both sides must use the same descriptor, because enforceInterface rejects a parcel
		 * written with any other token.
		 */
		private static final String DESCRIPTOR = "com.rentatec.navigator_select.service.IRemoteKernelService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static RemoteKernelService asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface localIInterface = iBinder.queryLocalInterface(DESCRIPTOR);
			if ((localIInterface != null)
					&& ((localIInterface instanceof RemoteKernelService))) {
				return (RemoteKernelService) localIInterface;
			}
			return new Proxy(iBinder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int paramInt1, Parcel parcelIn,
				Parcel parcelOut, int paramInt2) throws RemoteException {
			// Codes other than INTERFACE_TRANSACTION and 1 get Binder's default handling; case 1
			// falls out of the switch to the code below it.
			switch (paramInt1) {
			default:
				return super.onTransact(paramInt1, parcelIn, parcelOut,
						paramInt2);
			case INTERFACE_TRANSACTION:
				parcelOut.writeString(DESCRIPTOR);
				return true;
			case 1:
			}
			parcelIn.enforceInterface(DESCRIPTOR);
			boolean started = startKernel(parcelIn.readInt());
			parcelOut.writeNoException();
			parcelOut.writeInt(started ? 1 : 0);
			return true;
		}

		private static class Proxy implements RemoteKernelService {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public boolean startKernel(int mode) throws RemoteException {
				Parcel parcelObtain = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					parcelObtain.writeInterfaceToken(DESCRIPTOR);
					parcelObtain.writeInt(mode);
					this.mRemote.transact(1, parcelObtain, reply, 0);
					// Rethrows an exception that the remote side wrote into the reply, before the
					// result int is read.
					reply.readException();
					return reply.readInt() != 0;
				} finally {
					reply.recycle();
					parcelObtain.recycle();
				}
			}
		}
	}

	public abstract boolean startKernel(int mode) throws RemoteException;
}
