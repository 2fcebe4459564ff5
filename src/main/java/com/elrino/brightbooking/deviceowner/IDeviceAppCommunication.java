/*
 * Defines a Binder IPC contract with a single call that returns the device-owner app's version as
 * an int. The serving side extends Stub, whose onTransact checks the interface token, dispatches
 * code 1 to getDeviceOwnerAppVersion and writes a no-exception marker followed by the int. Clients
 * pass an IBinder to Stub.asInterface, which returns the local object in the same process or wraps
 * the binder in Proxy to marshal the call. Proxy and Stub must agree on the descriptor, the code
 * and the reply order. Default answers 0 and has no binder.
 */
package com.elrino.brightbooking.deviceowner;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IDeviceAppCommunication extends IInterface {
    /**
     * Written as the interface token by Proxy and checked by Stub; if the two strings differ,
     * enforceInterface throws SecurityException.
     */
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
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flags 0 make this a blocking call that waits for the reply parcel.
                    this.mRemote.transact(Stub.TRANSACTION_getDeviceOwnerAppVersion, data, reply, 0);
                    // Rethrows any exception the server wrote in place of a result, so it must
                    // come before readInt to match writeNoException then writeInt on the server.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    // Runs in finally so both parcels go back to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }
        }

        /**
         * Equals FIRST_CALL_TRANSACTION, so it falls inside the range where onTransact enforces
         * the token.
         */
        static final int TRANSACTION_getDeviceOwnerAppVersion = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so queryLocalInterface can return it to
            // same-process callers.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Null in gives null out; a same-process Stub is returned directly with no marshalling,
         * any other binder is wrapped in a Proxy.
         */
        public static IDeviceAppCommunication asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            return (queryLocalInterface == null || !(queryLocalInterface instanceof IDeviceAppCommunication)) ? new Proxy(iBinder) : (IDeviceAppCommunication) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only user call codes must carry the interface token written by
            // writeInterfaceToken. System codes such as INTERFACE_TRANSACTION skip this check.
            if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != TRANSACTION_getDeviceOwnerAppVersion) {
                // Unknown codes go to Binder's default handling, which returns false for codes it
                // does not know.
                return super.onTransact(code, data, reply, flags);
            } else {
                int version = getDeviceOwnerAppVersion();
                reply.writeNoException();
                reply.writeInt(version);
                return true;
            }
        }
    }

    int getDeviceOwnerAppVersion() throws RemoteException;

    class Default implements IDeviceAppCommunication {
        public IBinder asBinder() {
            return null;
        }

        public int getDeviceOwnerAppVersion() throws RemoteException {
            return 0;
        }
    }
}
