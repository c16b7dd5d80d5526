/*
 * Defines a Binder IPC interface with one call, sendBillingRequest, which takes and returns a
 * Bundle. The stub's asInterface gives back the local object when one is attached to the binder,
 * and otherwise wraps the binder in a proxy that marshals the call into Parcels. On the receiving
 * side, onTransact unmarshals the same layout and calls the implementation. Both sides must agree
 * on the descriptor string, on transaction code 1, and on a leading int flag that says whether a
 * Bundle follows.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;


public interface MarketBillingService extends IInterface
{
    
    Bundle sendBillingRequest( Bundle paramBundle ) throws RemoteException;

    public static abstract class MarketBillingStub extends Binder implements MarketBillingService
    {
        public static MarketBillingService asInterface( IBinder obj )
        {
            if ( obj == null )
            {
                return null;
            }

            // A non-null result means a local object is attached under this descriptor, so it can
            // be called directly without marshalling.
            IInterface iin = obj.queryLocalInterface( "com.android.vending.billing.IMarketBillingService" );
            if ( ( iin != null ) && ( iin instanceof MarketBillingService ) )
            {
                return (MarketBillingService) iin;
            }

            return new MarketBillingProxy( obj );
        }

        private static class MarketBillingProxy implements MarketBillingService
        {

            private IBinder remote;

            MarketBillingProxy( IBinder remote )
            {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder()
            {
                return remote;
            }

            @Override
            public Bundle sendBillingRequest( Bundle request ) throws RemoteException
            {

                Bundle _result;
                // Parcels come from a pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try
                {
                    _data.writeInterfaceToken( "com.android.vending.billing.IMarketBillingService" );
                    if ( request != null )
                    {
                        // Flag 1 tells the receiver that a Bundle follows; 0 encodes a null
                        // request, matching the readInt check in onTransact.
                        _data.writeInt( 1 );
                        request.writeToParcel( _data, 0 );
                    }
                    else
                    {
                        _data.writeInt( 0 );
                    }

                    remote.transact( 1, _data, _reply, 0 );
                    // Rethrows an exception that the remote side wrote in place of
                    // writeNoException, before any result is read.
                    _reply.readException();
                    if ( 0 != _reply.readInt() )
                    {
                        _result = Bundle.CREATOR.createFromParcel( _reply );
                    }
                    else
                    {
                        _result = null;
                    }

                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

        }

        @Override
        public boolean onTransact( int code, Parcel data, Parcel reply, int flags ) throws RemoteException
        {
            switch ( code )
            {
            // Answers the framework's descriptor query so callers can check which interface this
            // binder implements.
            case INTERFACE_TRANSACTION:
                reply.writeString( "com.android.vending.billing.IMarketBillingService" );
                return true;
            case 1:
            {
                // Throws SecurityException if the token written by the caller differs from this
                // descriptor.
                data.enforceInterface( "com.android.vending.billing.IMarketBillingService" );
                Bundle _arg0;
                if ( 0 != data.readInt() )
                {
                    _arg0 = Bundle.CREATOR.createFromParcel( data );
                }
                else
                {
                    _arg0 = null;
                }
                Bundle _result = this.sendBillingRequest( _arg0 );
                reply.writeNoException();
                if ( _result != null )
                {
                    reply.writeInt( 1 );
                    _result.writeToParcel( reply, 1 );
                }
                else
                {
                    reply.writeInt( 0 );
                }
                return true;
            }
            default:
                return super.onTransact( code, data, reply, flags );
            }
        }
    }
}
