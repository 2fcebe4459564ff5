/*
 * Receives each delivered event as its name and data strings.
 */
package com.obvenia.udi.sdk;

public interface IEventHandler {
    void onEvent(String event, String data);
}
