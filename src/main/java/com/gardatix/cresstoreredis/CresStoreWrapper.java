package com.gardatix.cresstoreredis;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * class that acts as a wrapper for the gardatix cresstore library, provides internal connections and interface to communicate
 */
public class CresStoreWrapper {

    //Maxmimum number of instances allowed to be created by the cresstore jar
    public static final int MAX_INSTANCE_AMOUNT = 4;

    /**
     * Null means this wrapper was disposed; every instance method checks it before calling native
     * code.
     */
    private Long cresStorePointer = null;
    private boolean ignoreOwnSets = false;
    private static final String TAG = "CresStoreWrapper";

    /**
     * list of all objects that were created via this wrapper that were successfully created with a valid pointer and were never disposed
     */
    private static ArrayList<CresStoreWrapper> cresStores;

    //try to get cresstore library instance
    static {
        // Runs once when the class loads, before any native method can be called; if the library
        // is missing, class initialisation fails.
        System.loadLibrary("cresstore_jsonJNI");
    }

    //these natives
    //need not be public
    //to be invoked
    //and used only by this class
    private native long cresstoreCreate();
    private native int cresstoreDestroy(long p);
    private native int setCall(long pointer, String key, boolean value);
    private native String getCall(long pointer, boolean isJSON, String key);
    private native int subscribeCall(long pointer, String filter, CresStoreClientCallback callback);
    private native int unsubscribeCall(long pointer, String filter);
    private native int ignoreOwnSetsCall(long pointer, boolean ignore);

    /**
     * constructor that creates a CresStoreWrapper object
     * @throws CresStoreException if the cresstore library instance cant be created or if this instance failed to be created
     */
    private CresStoreWrapper() throws CresStoreException {
        cresStorePointer = cresstoreCreate();
        if(cresStorePointer == null) {
            Log.e(TAG, "FAILED TO CREATE CRESSTORE CLIENT! VERY BAD");
            throw new CresStoreException("Failed to create cresstore client");
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // Releases the native instance of a wrapper that was dropped without dispose; once the
        // pointer is null, dispose does nothing.
        dispose();
        super.finalize();
    }

    /**
     * dispose the cresstore instance, will delete this object(if exists) from the library list of instances and will free the pointer in the cresstore library
     */
    public void dispose() {
        if(cresStorePointer != null) {
            //if this instance was partially successful in creating, then try to remove it
            if(cresStores != null) {
                // The entry leaves the list before the native destroy runs, so it is gone from the
                // list even if the destroy then fails.
                Iterator<CresStoreWrapper> iterator = cresStores.iterator();
                while(iterator.hasNext()) {
                    if(iterator.next().cresStorePointer == cresStorePointer) {
                        Log.d(TAG, "successfully removed object");
                        iterator.remove();
                        break;
                    }
                }
            }
            // The pointer is cleared only on success, so after a failed destroy the wrapper keeps
            // its pointer and a later dispose or finalize tries again.
            int result = cresstoreDestroy(cresStorePointer);
            //if it was successfully disposed
            if(result == CresStoreResult.CRESSTORE_SUCCESS.getValue()) {
                cresStorePointer = null;
            } else {
                Log.e(TAG, "cresstore_destroy failed with error code: "+result);
            }
        }
    }

    /**
     * try to set a key value pair on cresstore
     * @param key name of the value
     * @param value value to be set for the key
     * @return the CresStoreResult of this operation
     */
    public CresStoreResult set(String key, boolean value) {
        if(cresStorePointer != null) {
            // Only boolean values can be written through this wrapper.
            return CresStoreResult.getEnum(setCall(cresStorePointer,key,value));
        }
        Log.e(TAG,"current object is disposed or failed to be created, please recreate new object");
        return CresStoreResult.CRESSTORE_FAILURE_NULL_OBJECT;
    }

    /**
     * try to get all keys and values from cresstore based on a JSON filter
     * @param isJSON if the filter type is json
     * @param filter the filter string
     * @return a json formatted string that contains all key value pairs that are in this filter
     * @throws CresStoreException if this object is disposed or no results were returned
     */
    public String get(boolean isJSON, String filter) throws CresStoreException {
        if(cresStorePointer != null) {
            String returnString = getCall(cresStorePointer,isJSON,filter);
            // A null from native code becomes an exception, so this method never returns null.
            if(returnString == null) {
                throw new CresStoreException("Failed to get results");
            }
            return returnString;
        }
        Log.e(TAG,"current object is disposed or failed to be created, please recreate new object. Returning null.");
        // A disposed wrapper throws the same exception as a failed lookup, so callers cannot tell
        // the two apart.
        throw new CresStoreException("Failed to get results");
    }

    /**
     * subscribe this jar to cresstore. When cresstore is updated this jar will receive an updated in the provided cresStoreClientCallback
     * @param filter a string in json format
     * @param cCb the cresstore callback to be associated with this filter
     * @return CresStoreResult value of the results of this subscribe call
     */
    public CresStoreResult subscribeCallback(String filter, CresStoreClientCallback cCb) {
        if(cresStorePointer != null) {
            return CresStoreResult.getEnum(subscribeCall(cresStorePointer,filter,cCb));
        }
        Log.e(TAG,"current object is disposed or failed to be created, please recreate new object");
        return CresStoreResult.CRESSTORE_FAILURE_NULL_OBJECT;
    }

    /**
     * unsubscribe from cresstore based on a filter
     * @param filter the string filter to be unsubscribed
     * @return CresStoreResult of the results of this unsubscribe call
     */
    public CresStoreResult unsubscribe(String filter) {
        if(cresStorePointer != null) {
            return CresStoreResult.getEnum(unsubscribeCall(cresStorePointer,filter));
        }
        Log.e(TAG,"current object is disposed or failed to be created, please recreate new object");
        return CresStoreResult.CRESSTORE_FAILURE_NULL_OBJECT;
    }

    /**
     * defines whether subcription event callbacks should notify registered callbacks of Sets that were invoked by the same client
     * ie (if a set was invoked by client id=5 and client 5 has a callback registered for this key, it will not be notified of it)
     * @param ignore boolean to define wether to enable or disable this feature
     * @return CresStoreResult of the results of this ignoreOwnSets call
     */
    public CresStoreResult setIgnoreOwnSets(boolean ignore) {
        if(cresStorePointer != null) {
            CresStoreResult ignoreOwnSetsResult = CresStoreResult.getEnum(ignoreOwnSetsCall(cresStorePointer, ignore));
            // The cached flag changes only when native code accepts the value, so getIgnoreOwnSets
            // reports the last accepted setting, which starts as false.
            if(ignoreOwnSetsResult == CresStoreResult.CRESSTORE_SUCCESS) {
                ignoreOwnSets = ignore;
            }
            return ignoreOwnSetsResult;
        }
        Log.e(TAG,"current object is disposed or failed to be created, please recreate new object");
        return CresStoreResult.CRESSTORE_FAILURE_NULL_OBJECT;
    }

    /**
     * get the defines value for ignoreOwnSets
     * @return whether this object will call Sets that were made by itself
     */
    public boolean getIgnoreOwnSets() {
        // Returns the cached value without asking native code, so this still works after dispose.
        return ignoreOwnSets;
    }

    /**
     * builder static method that should be used instead of the already private default constructor to create a new instance of this class
     * it registers objects in the list of active instances
     * @return a CresStoreWrapper that was properly created
     * @throws CresStoreException if too many instances were created or the client could not be created
     */
    public static CresStoreWrapper createInstance() throws CresStoreException {
        if(cresStores == null) {
            cresStores = new ArrayList<CresStoreWrapper>(MAX_INSTANCE_AMOUNT);
        }

        // Only live registered wrappers count toward the limit; disposing one frees a slot.
        if(cresStores.size() < MAX_INSTANCE_AMOUNT) {
            int count = 0;
            CresStoreWrapper object = null;
            //try 20 times to create a new wrapper
            while(object == null) {
                try {
                    object = new CresStoreWrapper();
                } catch(CresStoreException exception) {
                    Log.e(TAG, "Failed to create cresstore pointer, tried: "+(count+1),exception);
                    try {
                        // An interrupt only cuts the pause short; the loop keeps retrying.
                        Thread.sleep(500);
                    } catch(InterruptedException exception2) {
                        //ignore interruption
                    }
                }
                //if pointer is invalid
                if(object.cresStorePointer == 0) {
                    // A zero pointer counts as a failed attempt, and the loop retries at once
                    // without pausing.
                    object = null;
                }
                //if it still cant connect
                //throw exception
                if(++count >= 20) {
                    throw new CresStoreException("Failed to connect to server, Please check server");
                }
            }
            //if pointer is valid and object did not previously exist
            if(object.cresStorePointer != 0 && !cresStores.contains(object)) {
                cresStores.add(object);
                return object;
            } else {
                throw new CresStoreException("Failed to connect to server, Please wait and try again");
            }
        } else {
            throw new CresStoreException("Can not create new client. Please dispose instance, max limit of clients reached");
        }
    }

    /**
     * return how many cresstore instances are currently ready to access
     * @return size of elements in cresStores
     */
    public static int getSize() {
        if(cresStores != null) {
            return cresStores.size();
        }
        // Zero is returned before the first createInstance call.
        return 0;
    }

    /**
     * overriden instance equals methods, this instance is considered equal to another if both point to the same cresstore pointer
     * @param object other object to compare this pointer with
     * @return if this object has the same internal cresStorePointer
     */
    @Override
    public boolean equals(Object object) {
        if(!(object instanceof CresStoreWrapper)) {
            return false;
        }
        Long pointer = ((CresStoreWrapper)object).cresStorePointer;
        // A disposed wrapper has a null pointer, so it equals nothing, not even itself.
        return cresStorePointer != null && cresStorePointer.equals(pointer);
    }
}
