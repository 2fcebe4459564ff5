/*
 * Receives the outcome of start-up and of the event connection, including disconnects.
 */
package com.obvenia.udi.sdk;

public interface IConnectCallback {

    void onSuccess();

    void onFailed();

    void onDisconnect(Exception e);

}
