/*
 * Carries download callbacks across processes over Binder. Stub.asInterface turns an IBinder into
 * a listener, returning the same-process object when one is registered and otherwise a Proxy. The
 * Proxy writes the interface token, an int and a byte array into a Parcel and sends transaction 1.
 * On the receiving side, Stub.onTransact checks the token and reads those fields back in the same
 * order before calling onDownloadData.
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
public interface DownloadFileListener extends IInterface {
	public static abstract class Stub extends Binder implements
			DownloadFileListener {
		public Stub() {
			// Registering the descriptor lets queryLocalInterface in asInterface return this
			// object directly to same-process callers.
			attachInterface(this,
					"com.rentatec.navigator_select.service.IDownloadFileListener");
		}

		public static DownloadFileListener asInterface(IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface localIInterface = iBinder
					.queryLocalInterface("com.rentatec.navigator_select.service.IDownloadFileListener");
			if ((localIInterface != null)
					&& ((localIInterface instanceof DownloadFileListener))) {
				return (DownloadFileListener) localIInterface;
			}
			return new Proxy(iBinder);
		}

		public IBinder asBinder() {
			return this;
		}

		public boolean onTransact(int paramInt1, Parcel parcelIn,
				Parcel parcelOut, int paramInt2) throws RemoteException {
			// Code 1 falls out of its empty case into the dispatch below; every code other than it
			// and the descriptor query goes to Binder's default handling.
			switch (paramInt1) {
			default:
				return super.onTransact(paramInt1, parcelIn, parcelOut,
						paramInt2);
			case 1598968902:
				parcelOut
						.writeString("com.rentatec.navigator_select.service.IDownloadFileListener");
				return true;
			case 1:
			}
			parcelIn.enforceInterface("com.rentatec.navigator_select.service.IDownloadFileListener");
			onDownloadData(parcelIn.readInt(),
					parcelIn.createByteArray());
			return true;
		}

		private static class Proxy implements DownloadFileListener {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public void onDownloadData(int paramInt,
					byte[] paramArrayOfByte) throws RemoteException {
				Parcel parcelObtain = Parcel.obtain();
				try {
					parcelObtain
							.writeInterfaceToken("com.rentatec.navigator_select.service.IDownloadFileListener");
					parcelObtain.writeInt(paramInt);
					parcelObtain.writeByteArray(paramArrayOfByte);
					// A null reply parcel means nothing is read back from the remote side.
					this.mRemote.transact(1, parcelObtain, null, 1);
					return;
				} finally {
					parcelObtain.recycle();
				}
			}
		}
	}

	public abstract void onDownloadData(int paramInt,
			byte[] paramArrayOfByte) throws RemoteException;
}
