/*
 * Event connection contract: start it, set its token, subscribe or unsubscribe hosts per handler,
 * and read the handler-to-hosts map.
 */
package com.obvenia.udi.sdk;

import java.util.Map;
import java.util.Set;

public interface IEventHelper {

    void destroy();

    void unregisterEvents(IEventHandler handler);

    void unregisterEvents(Set<String> hosts, IEventHandler handler);

    void registerEvents(Set<String> hosts, IEventHandler handler);

    void start();

    void setToken(String token);

    Map<IEventHandler, Set<String>> getHandlerMap();

}
