package com.gardatix.securestorage;

import android.content.Context;
import android.util.Log;

/**
 * class that acts as a wrapper for the gardatix secure storage library, provides internal connections and interface to communicate
 */
public class SecureStorageWrapper {

    //private so objects cant be created
    private SecureStorageWrapper(){}

    private static final String TAG = "SecureStorageWrapper";

    //try to get secure storage library instance
    static {
        // Runs once when the class loads; every native method below depends on this library.
        System.loadLibrary("SecureStorageJNI");
    }

    //these natives
    //while public
    //should only be used inside this class
    //do not use externally
    public static native String readApkCall(String packageName, String tag);
    /**
     * Calling these directly skips the tag check that the read and write wrappers perform.
     */
    public static native String readCall(String tag);
    private static native int writeApkCall(String packageName, String tag, String value);
    private static native int writeCall(String tag, String value);
    private static native int deleteApkCall(String packageName, String alias);
    private static native int deleteCall(String tag);


    /**
     * Java Wrapper function for read API of SecureStorage
     * @param appContext - ApplicationContext
     * @param tag - name/tag of the file you want to read
     * @return Return the string content of the file tag.
     */
    public static String read(Context appContext, String tag)
    {
        if(!isValidFileName(tag)) {
            // A rejected tag is only logged; the caller gets an empty string, not an exception.
            Log.e(TAG, "Invalid tag, needs to be a valid filename, not reading, returning empty string");
            return "";
        }
        // The tag is checked before the context is used; the app's package name goes to native
        // code together with the tag.
        String packageName = appContext.getApplicationInfo().packageName;
        return readApkCall(packageName,tag);
    }

    /**
     * Java Wrapper function for read API of SecureStorage
     * @param tag - name/tag of the file you want to read
     * @return Return the string content of the file tag.
     */
    @Deprecated
    public static String read(String tag)
    {
        if(!isValidFileName(tag)) {
            Log.e(TAG, "Invalid tag, needs to be a valid filename, not reading, returning empty string");
            return "";
        }
        return readCall(tag);
    }

    /**
     * Java Wrapper function for write API of SecureStorage
     * @param appContext - ApplicationContext
     * @param tag - tag/name of the new file you are creating
     * @param value - value of the new file
     * @return Returns a status of the Secure action
     */
    public static SecureStorageStatus write(Context appContext, String tag, String value)
    {
        if(!isValidFileName(tag)) {
            // A rejected tag returns SS_WRITEERROR without reaching native code.
            Log.e(TAG, "Invalid tag, needs to be a valid filename");
            return SecureStorageStatus.SS_WRITEERROR;
        }
        String packageName = appContext.getApplicationInfo().packageName;
        return SecureStorageStatus.getEnum(writeApkCall(packageName,tag,value));
    }

    /**
     * Java Wrapper function for write API of SecureStorage
     * @param tag - tag/name of the new file you are creating
     * @param value - value of the new file
     * @return Returns a status of the Secure action
     */
    @Deprecated
    public static SecureStorageStatus write(String tag, String value)
    {
        if(!isValidFileName(tag)) {
            Log.e(TAG, "Invalid tag, needs to be a valid filename");
            return SecureStorageStatus.SS_WRITEERROR;
        }
        return SecureStorageStatus.getEnum(writeCall(tag,value));
    }

    /**
     * Java Wrapper function for delete API of SecureStorage
     * @param appContext - ApplicationContext
     * @param tag The file tag/name you wish to delete
     * @return Returns a status of the Secure action
     */
    public static SecureStorageStatus delete(Context appContext, String tag)
    {
        if(!isValidFileName(tag)) {
            Log.e(TAG, "Invalid tag, needs to be a valid filename, not deleting");
            return SecureStorageStatus.SS_WRITEERROR;
        }
        String packageName = appContext.getApplicationInfo().packageName;
        return SecureStorageStatus.getEnum(deleteApkCall(packageName, tag));
    }

    /**
     * Java Wrapper function for delete API of SecureStorage
     * @param tag The file tag/name you wish to delete
     * @return Returns a status of the Secure action
     */
    @Deprecated
    public static SecureStorageStatus delete(String tag)
    {
        if(!isValidFileName(tag)) {
            Log.e(TAG, "Invalid tag, needs to be a valid filename, not deleting");
            return SecureStorageStatus.SS_WRITEERROR;
        }
        return SecureStorageStatus.getEnum(deleteCall(tag));
    }

    /**
     * internal method to determine if alias is a valid filename
     * @param alias to check if its valid
     * @return true if alias contains none of the disallowed characters
     */
    private static boolean isValidFileName(String alias) {
        // Rejects any tag containing a dot, a slash, a backslash, control characters, wildcards or
        // shell and path punctuation. A null alias throws NullPointerException.
        return !(alias.contains(".") || alias.contains("/") || alias.contains("\n") || alias.contains("\r")
                || alias.contains("\t") || alias.contains("\0") || alias.contains("\f") || alias.contains("`")
                || alias.contains("?") || alias.contains("*") || alias.contains("\\") || alias.contains("<")
                || alias.contains(">") || alias.contains("|") || alias.contains("\"") || alias.contains(":"));
    }
}
