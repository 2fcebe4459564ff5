package com.gardatix.signal_transport;

import android.content.Context;
import android.util.Log;

import com.gardatix.cip.ConnectionMgrIplink;
import com.gardatix.cresstore.CresStoreClientInterface;
import com.gardatix.cresstore.CresStoreLibraryNotFoundException;
import com.gardatix.cresstore.CresStoreManager;
import com.gardatix.cresstoreredis.CresStoreException;
import com.gardatix.secure_storage.SecureStorageClientInterface;
import com.gardatix.secure_storage.SecureStorageLibraryNotFoundException;
import com.gardatix.secure_storage.SecureStorageManager;

import java.io.IOException;

/**
 * Class that returns an instance to the signal transport
 * Only one instance should be used and returned
 */
public class SignalTransportFactory {
    private static final String TAG = "com.gardatix.signal_transport.SignalTransportFactory";
    private static SignalTransport mSignalTransport;

    /**
     * Private constructor, should not create instances of this class
     */
    private SignalTransportFactory() {}

    /**
     * Create and return an instance to the signal transport
     * This is an advanced usage, and should only be used if you know what you are doing
     * @param context Application context
     * @param iplinkPort port number of the connectionmgr server
     * @param enableLogging flag to enable and disable logs
     * @param initSecureStorage flag to determine if secure storage should be initialized
     * @param initRegisterDevice flag passed to the connection manager iplink init
     * @return SignalTransport object
     */
    public static SignalTransportInterface createSignalTransport(Context context, int iplinkPort, boolean enableLogging, boolean initSecureStorage, boolean initRegisterDevice) throws CresStoreLibraryNotFoundException, SecureStorageLibraryNotFoundException {
        // Only the first call builds the transport; later calls return the cached instance and
        // ignore all of their arguments.
        if(mSignalTransport == null) {
            ConnectionMgrIplink connectionMgrIplinkInterface = new ConnectionMgrIplink();
            // The link is initialised here and only connected further down, after the transport
            // has been set up.
            connectionMgrIplinkInterface.init(initRegisterDevice);
            CresStoreClientInterface csci = new CresStoreManager();
            csci.init();
            SecureStorageClientInterface secureStorageManager = new SecureStorageManager(context);
            SignalMappingProviderFromResource signalMappingProviderFromResource = new SignalMappingProviderFromResource(context);
            mSignalTransport = new SignalTransport(signalMappingProviderFromResource, connectionMgrIplinkInterface, csci, secureStorageManager);
            mSignalTransport.enableLogging(enableLogging);
            try {
            // An init failure is logged; the transport is returned but not cached or connected, so a later call tries again.
            mSignalTransport.init();
            }catch(IOException e)
            {
                Log.e(TAG,"Signal Transport init error",e);
                SignalTransport uninitialised = mSignalTransport;
                mSignalTransport = null;
                return uninitialised;
            }

            // Always connects to the local host; only the port can be chosen.
            connectionMgrIplinkInterface.connect("127.0.0.1", iplinkPort);
            try {
                // A failed subscription is logged and does not stop creation.
                csci.subscribe("{\"Device\":{}}"); //subscribe to all devices
            } catch(CresStoreException exception) {
                Log.e(TAG,"Subscribing to default filter failed",exception);
            }
            if(initSecureStorage) {
                // This overload is the only path that can initialise secure storage; the shorter
                // overloads always pass false.
                secureStorageManager.init();
            }
        }
        return mSignalTransport;
    }

    /**
     * Create and return an instance to the signal transport
     * This is an advanced usage, and should only be used if you know what you are doing
     * @param context Application context
     * @param iplink_port port number of the connectionmgr server
     * @param mFlag flag to enable and disable logs
     * @return SignalTransport object
     */
    public static SignalTransportInterface createSignalTransport(Context context, int iplink_port, boolean mFlag) throws CresStoreLibraryNotFoundException {
        try {
            // Secure storage is skipped, and device registration is requested.
            return createSignalTransport(context, iplink_port, mFlag, false, true);
        } catch(SecureStorageLibraryNotFoundException exception) {
            Log.e(TAG,"SecureStorage Library Not Found",exception);
        }
        // Reached only after the exception was caught; the result is null if the exception came
        // before the transport was stored.
        return mSignalTransport;
    }

    /**
     * Create and return an instance to the signal transport
     * @param context Application context
     * @return SignalTransport object
     */
    public static SignalTransportInterface createSignalTransport(Context context) throws CresStoreLibraryNotFoundException {
        // Uses the default port 42872 with logging off.
        return createSignalTransport(context, 42872, false);
    }
}
