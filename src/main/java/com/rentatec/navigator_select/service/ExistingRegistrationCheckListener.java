package com.rentatec.navigator_select.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * system class for propagating changes through services using aidl technology
 */
public interface ExistingRegistrationCheckListener extends IInterface {
	public abstract void onExistingRegistrationChecked(int paramInt,
			boolean paramBoolean) throws RemoteException;

	/**
	 * An abstract Stub class that must be used for subclasses that will use
	 * this interface
	 */
	public static abstract class Stub extends Binder implements
			ExistingRegistrationCheckListener {
		/**
		 * Returns the local implementation if the binder lives in the same
		 * process, otherwise a Proxy that forwards calls to the remote binder.
		 * 
		 * @param iBinder
		 *            is of IBinder type
		 * @return ExistingRegistrationCheckListener instance, or null if the
		 *         binder is null
		 */
		public static ExistingRegistrationCheckListener asInterface(
				IBinder iBinder) {
			if (iBinder == null) {
				return null;
			}
			IInterface localIInterface = iBinder
					.queryLocalInterface("com.rentatec.navigator_select.service.IExistingRegistrationCheckListener");
			if ((localIInterface != null)
					&& ((localIInterface instanceof ExistingRegistrationCheckListener))) {
				return (ExistingRegistrationCheckListener) localIInterface;
			}
			return new Proxy(iBinder);
		}

		/**
		 * Method used to process the incoming IPC requests
		 * 
		 * @param paramInt1
		 *            - int parameter
		 * @param parcelIn
		 *            - Parcel object to be used for IPC
		 * @param parcelOut
		 *            - Parcel object to be used for IPC
		 * @param paramInt2
		 *            - int parameter
		 */
		public boolean onTransact(int paramInt1, Parcel parcelIn,
				Parcel parcelOut, int paramInt2) throws RemoteException {
			switch (paramInt1) {
			default:
				return super.onTransact(paramInt1, parcelIn, parcelOut,
						paramInt2);
			case 1598968902:
				parcelOut
						.writeString("com.rentatec.navigator_select.service.IExistingRegistrationCheckListener");
				return true;
			case 1:
			}
			parcelIn.enforceInterface("com.rentatec.navigator_select.service.IExistingRegistrationCheckListener");
			onExistingRegistrationChecked(parcelIn.readInt(),
					parcelIn.readInt() != 0);
			return true;
		}

		/**
		 * Proxy class that implements this interface
		 */
		private static class Proxy implements ExistingRegistrationCheckListener {
			private IBinder mRemote;

			/**
			 * Constructor used for creating the Proxy implementation
			 * 
			 * @param remote
			 *            of IBinder type
			 */
			Proxy(IBinder remote) {
				mRemote = remote;
			}

			/**
			 * This method returns an IBinder instance.
			 */
			public IBinder asBinder() {
				return this.mRemote;
			}

			/**
			 * Sends the result of the registration check to the remote
			 * listener
			 * 
			 * @param paramInt1
			 *            int value
			 * 
			 * @param paramBoolean
			 *            boolean value
			 */
			public void onExistingRegistrationChecked(int paramInt1,
					boolean paramBoolean) throws RemoteException {
				Parcel parcelObtain = Parcel.obtain();
				try {
					parcelObtain
							.writeInterfaceToken("com.rentatec.navigator_select.service.IExistingRegistrationCheckListener");
					parcelObtain.writeInt(paramInt1);
					parcelObtain.writeInt(paramBoolean ? 1 : 0);
					this.mRemote.transact(1, parcelObtain, null, 1);
					return;
				} finally {
					parcelObtain.recycle();
				}
			}
		}
	}
}
