package com.elrino.brightbooking.deviceowner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceAppCommunication extends IInterface {
    String DESCRIPTOR = "com.elrino.brightbooking.deviceowner.IDeviceAppCommunication";

    abstract class Stub extends Binder implements IDeviceAppCommunication {

        private static class Proxy implements IDeviceAppCommunication {
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public int getDeviceOwnerAppVersion() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Code 1 must equal TRANSACTION_getDeviceOwnerAppVersion and the case handled
                    // in onTransact. Flags 0 make this a blocking call that waits for the reply
                    // parcel.
                    this.mRemote.transact(1, obtain, obtain2, 0);
                    // This rethrows any exception written by the remote side before the int is
                    // read. It matches the stub writing writeNoException and then writeInt, in
                    // that order.
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        static final int TRANSACTION_getDeviceOwnerAppVersion = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IDeviceAppCommunication asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A binder from the same process hands back the local object directly, so no parcels
            // are used. Any other binder is wrapped in a Proxy.
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDeviceAppCommunication)) ? new Proxy(iBinder) : (IDeviceAppCommunication) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // Only user call codes (1 to 16777215) must carry the interface token written by
            // writeInterfaceToken. System codes such as INTERFACE_TRANSACTION skip this check.
            if (i >= 1 && i <= 16777215) {
                parcel.enforceInterface(DESCRIPTOR);
            }
            if (i == INTERFACE_TRANSACTION) {
                parcel2.writeString(DESCRIPTOR);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                i = getDeviceOwnerAppVersion();
                parcel2.writeNoException();
                parcel2.writeInt(i);
                return true;
            }
        }
    }

    int getDeviceOwnerAppVersion() throws RemoteException;

    class Default implements IDeviceAppCommunication {
        public IBinder asBinder() {
            return null;
        }

        /**
         * A fallback that reports version 0 and has no binder.
         */
        public int getDeviceOwnerAppVersion() throws RemoteException {
            return 0;
        }
    }
}
