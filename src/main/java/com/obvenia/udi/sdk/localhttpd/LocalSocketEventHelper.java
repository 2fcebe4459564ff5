/*
 * Keeps a server-sent-events subscription open over HTTP and routes its events to registered
 * handlers. One random id, created lazily by getSseId, ties the long-lived GET on the subscribe
 * path to every add and remove request, so registrations made before start use the same stream.
 * registerEvents and unregisterEvents keep an event-to-handlers map, a handler-to-events map and a
 * set for the "*" wildcard in step, and ask the server to add an event only when its first handler
 * arrives and to remove it when its last one leaves. start runs the stream loop on its own thread,
 * which parses events and dispatches them under the same lock, while add requests answered with
 * 503 are retried once a second from the main looper. destroy deletes the subscription and waits
 * for the stream thread.
 */
package com.obvenia.udi.sdk.localhttpd;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.obvenia.udi.sdk.AddEventResponse;
import com.obvenia.udi.sdk.IConnectCallback;
import com.obvenia.udi.sdk.IEventHandler;
import com.obvenia.udi.sdk.IEventHelper;
import com.obvenia.udi.sdk.UdiSdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LocalSocketEventHelper implements IEventHelper {

    private static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * Registering or unregistering this name changes mAllEventHandler, whose handlers receive
     * every dispatched event.
     */
    private static final String ALL_EVENT_FILTER = "*";
    private static final String EVENT_DATA_PART = "data";
    private static final String EVENT_EVENT_PART = "event";
    private static final String EVENT_SEPARATOR = ":";

    private static final String SUBSCRIBE_URI_PREFIX = "/v1/udi/events/subscribe/";
    private static final String URI_EVENTS_ADD = "/v1/udi/events/add";
    private static final String URI_EVENTS_REMOVE = "/v1/udi/events/remove";
    /**
     * Used for fire-and-forget requests: failures are ignored and the body is read only so it can
     * be logged when UdiSdk.isDebug is set.
     */
    private static final Callback EMPTY_CALLBACK = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) {
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }

            try {
                // string() consumes the whole body, which also releases the response.
                String data = body.string();
                if (data != null && !data.isEmpty() && UdiSdk.isDebug()) {
                    Log.d("UdiSdk", call.request().url() + " response : " + response.code() + ", " + data);
                }
            } catch (IOException exception) {
                Log.e("UdiSdk", "read body failed", exception);
            }
        }
    };

    /**
     * Runs on the main looper, and each MSG_RETRY_ADD_EVENT sends one add request for every event
     * still pending in mEventToRetry, not just the ones named by the last 503.
     */
    private class RetryHandler extends android.os.Handler {

        static final int MSG_RETRY_ADD_EVENT = 1;

        RetryHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_RETRY_ADD_EVENT) {
                Log.d("UdiSdk", "retry add event");
                sendAddEventRequest(mEventToRetry.keySet());
            }
        }
    }

    /**
     * Events the server accepted leave the retry map. A 503 with a non-empty retry list schedules
     * another attempt, and any other outcome schedules nothing.
     */
    private final Callback mAddEventCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {

        }

        @Override
        public void onResponse(Call call, Response response) {
            ResponseBody body = response.body();
            if (body == null) {
                return;
            }

            try {
                // Parse errors are caught below as Throwable, so malformed JSON from the server is
                // logged instead of escaping the callback.
                AddEventResponse addEventResponse = mGson.fromJson(body.string(), AddEventResponse.class);
                if (addEventResponse == null) {
                    return;
                }

                if (addEventResponse.success != null) {
                    for (String event : addEventResponse.success) {
                        mEventToRetry.remove(event);
                    }
                }

                if (response.code() == 503 && addEventResponse.retry != null && !addEventResponse.retry.isEmpty()) {
                    retryAddEvent(addEventResponse.retry);
                }
            } catch (Throwable exception) {
                Log.e("UdiSdk", "read body failed", exception);
            }
        }
    };

    /**
     * Maps each event name except "*" to its handlers. A set left empty after its last handler is
     * removed counts as not yet added on the server when registerEvents runs.
     */
    private final Map<String, Set<IEventHandler>> mEventMap = new HashMap<>();
    /**
     * Maps each handler to the events it registered, "*" included, so all of a handler's
     * registrations can be undone at once.
     */
    private final Map<IEventHandler, Set<String>> mHandlerMap = new HashMap<>();
    private final Gson mGson = new Gson();
    private final Set<IEventHandler> mAllEventHandler = new HashSet<>();
    /**
     * Volatile because the stream thread polls it while destroy clears it from another thread;
     * null also means no subscription id exists yet.
     */
    private volatile String mSseId = null;
    private final OkHttpClient mOkHttpClient;
    /**
     * One limit serves both stream reconnect attempts and per-event add retries, one second apart,
     * defaulting to 180.
     */
    private int mRetryLimit = DEFAULT_RETRY_LIMIT;
    private final Thread mSseThread;
    private static final int DEFAULT_RETRY_LIMIT = 180;
    private static final int RETRY_DELAY = 1000;

    /**
     * Posting to the main looper puts retries and onDisconnect on the main thread, while onSuccess
     * and onFailed are called on the stream thread.
     */
    private final android.os.Handler mHandler = new RetryHandler(Looper.getMainLooper());
    /**
     * Maps each event to the number of retries counted so far. It is concurrent because OkHttp
     * callbacks, the main looper and the synchronized methods all touch it.
     */
    private final Map<String, Integer> mEventToRetry = new ConcurrentHashMap<>();

    public LocalSocketEventHelper(IConnectCallback callback) {
        // The read timeout is effectively unlimited because readLine on the event stream waits for
        // the next event for as long as the subscription lasts.
        mOkHttpClient = UdiSdk.newOkHttpClientBuilder()
            .readTimeout(Integer.MAX_VALUE, TimeUnit.MILLISECONDS)
            .build();

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // Only an IOException, such as the stream ending, reaches onDisconnect, while
                    // a connect that never succeeds reports onFailed instead.
                    doSseConnect(callback);
                } catch (IOException e) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDisconnect(e);
                        }
                    });
                }
            }
        };
        // Created here but started only by start, so the constructor makes no network call.
        mSseThread = new Thread(runnable);
    }

    @Override
    public Map<IEventHandler, Set<String>> getHandlerMap() {
        return mHandlerMap;
    }

    @Override
    public void start() {
        mSseThread.start();
    }

    @Override
    public void setToken(String token) {

    }

    public void setRetryLimit(int limit) {
        mRetryLimit = limit;
    }

    @Override
    public void destroy() {
        // If no id was ever created there is nothing to delete; otherwise the id that getSseId
        // handed out is deleted on the server.
        if (mSseId != null) {
            String uri = SUBSCRIBE_URI_PREFIX + getSseId();
            Request request = new Request.Builder()
                .url(UdiSdk.getFullUrl(uri))
                .delete().build();
            mOkHttpClient.newCall(request).enqueue(EMPTY_CALLBACK);
            // Clearing the id lets the stream loop end once its current read returns or throws,
            // and a later getSseId would create a fresh id.
            mSseId = null;

            try {
                // Waits for the stream thread to finish, and an interrupt simply ends the wait.
                mSseThread.join();
            } catch (InterruptedException exception) {

            }
        }
    }

    @Override
    public synchronized void unregisterEvents(Set<String> events, IEventHandler handler) {
        Set<String> removeEventSet = new HashSet<>();

        // A specific event is removed from the server only when its last handler goes; for
        // example, with A and B on "x", dropping A leaves "x" registered.
        for (String event : events) {
            if (event.equals(ALL_EVENT_FILTER)) {
                if (mAllEventHandler.contains(handler)) {
                    mAllEventHandler.remove(handler);
                    removeEventSet.add(event);
                }
                continue;
            }

            Set<IEventHandler> handlers = mEventMap.get(event);
            if (handlers != null && handlers.contains(handler)) {
                handlers.remove(handler);
                if (handlers.isEmpty()) {
                    removeEventSet.add(event);
                }
            }
        }

        // The handler's reverse entry loses the given events and is removed once empty, so a later
        // unregisterEvents(handler) sees only what remains.
        Set<String> handlerEvents = mHandlerMap.get(handler);
        if (handlerEvents != null) {
            handlerEvents.removeAll(events);
            if (handlerEvents.isEmpty()) {
                mHandlerMap.remove(handler);
            }
        }

        // Pending retries are dropped only for events the server is asked to remove.
        mEventToRetry.keySet().removeAll(removeEventSet);
        sendRemoveEventRequest(removeEventSet);
    }

    @Override
    public synchronized void unregisterEvents(IEventHandler handler) {
        // Removing the entry first hands this method the handler's own set, which it may extend
        // with "*" without touching shared state.
        Set<String> events = mHandlerMap.get(handler);
        mHandlerMap.remove(handler);
        if (mAllEventHandler.contains(handler)) {
            mAllEventHandler.remove(handler);
            if (events == null) {
                events = new HashSet<>();
            }
            events.add(ALL_EVENT_FILTER);
        }

        if (events == null) {
            return;
        }

        Set<String> removeEventSet = new HashSet<>();

        for (String event : events) {
            // "*" entries map to the wildcard set, and events with no entry in mEventMap are
            // skipped.
            Set<IEventHandler> handlers = event.equals(ALL_EVENT_FILTER) ? mAllEventHandler : mEventMap.get(event);
            if (handlers == null) {
                continue;
            }

            handlers.remove(handler);
            if (handlers.isEmpty()) {
                removeEventSet.add(event);
            }
        }

        sendRemoveEventRequest(removeEventSet);
    }

    /**
     * Posts the id and events as JSON to the remove endpoint; an empty set sends nothing.
     */
    private void sendRemoveEventRequest(Set<String> events) {
        if (events.isEmpty()) {
            return;
        }

        EventRequest eventRequest = new EventRequest(getSseId(), events);
        if (UdiSdk.isDebug()) {
            Log.d("UdiSdk", eventRequest.uuid + " listener event:");
            for (String event : eventRequest.events) {
                Log.d("UdiSdk", event);
            }
        }

        Request request = new Request.Builder()
            .url(UdiSdk.getFullUrl(URI_EVENTS_REMOVE))
            .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(eventRequest)))
            .build();
        mOkHttpClient.newCall(request).enqueue(EMPTY_CALLBACK);
    }

    @Override
    public synchronized void registerEvents(Set<String> events, IEventHandler handler) {
        // An empty set returns before the handler gets an entry in mHandlerMap.
        if (events.isEmpty()) {
            return;
        }

        Set<String> needAddEvents = new HashSet<>();
        Set<String> handlerEvents = getEventsForHandler(handler);
        handlerEvents.addAll(events);
        // Only events with no handler before this call go to the server; for example, A
        // registering {"x"} and then B registering {"x","y"} sends only "y".
        for (String event : events) {
            Set<IEventHandler> handlers = getHandlersForEvent(event);
            if (handlers.isEmpty()) {
                needAddEvents.add(event);
            }
            handlers.add(handler);
        }

        if (!needAddEvents.isEmpty()) {
            sendAddEventRequest(needAddEvents);
        }
    }

    private void sendAddEventRequest(Set<String> events) {
        // getSseId creates the subscription id if the stream has not done so yet, so the stream
        // later subscribes under the same id.
        EventRequest eventRequest = new EventRequest(getSseId(), events);
        Request request = new Request.Builder()
            .url(UdiSdk.getFullUrl(URI_EVENTS_ADD))
            .post(RequestBody.create(MEDIA_TYPE_JSON, mGson.toJson(eventRequest)))
            .build();

        if (UdiSdk.isDebug()) {
            Log.d("UdiSdk", eventRequest.uuid + " listener event:");
            for (String event : eventRequest.events) {
                Log.d("UdiSdk", event);
            }
        }

        // The response goes to mAddEventCallback, and events enter mEventToRetry only once a 503
        // response names them for retry.
        mOkHttpClient.newCall(request).enqueue(mAddEventCallback);
    }

    private Set<IEventHandler> getHandlersForEvent(String event) {
        if (event.equals(ALL_EVENT_FILTER)) {
            return mAllEventHandler;
        }

        if (!mEventMap.containsKey(event)) {
            mEventMap.put(event, new HashSet<>());
        }

        return mEventMap.get(event);
    }

    private Set<String> getEventsForHandler(IEventHandler handler) {
        if (!mHandlerMap.containsKey(handler)) {
            mHandlerMap.put(handler, new HashSet<>());
        }

        return mHandlerMap.get(handler);
    }

    /**
     * New events start at 0. Entries above mRetryLimit are dropped with a log and the rest are
     * incremented, so with the default 180 an event stops being retried at the first pass that
     * finds its count at 181.
     */
    private void retryAddEvent(List<String> events) {
        Iterator<Map.Entry<String, Integer>> iterator = mEventToRetry.entrySet().iterator();
        for (String item : events) {
            if (!mEventToRetry.containsKey(item)) {
                mEventToRetry.put(item, 0);
            }
        }

        while (iterator.hasNext()) {
            Map.Entry<String, Integer> entry = iterator.next();
            if (entry.getValue() > mRetryLimit) {
                Log.d("UdiSdk", entry.getKey() + " add failed, retry " + mRetryLimit + " times");
                iterator.remove();
                continue;
            }

            entry.setValue(entry.getValue() + 1);
        }

        // Removing any pending message first keeps at most one retry queued, so several 503
        // responses within a second produce a single resend.
        mHandler.removeMessages(RetryHandler.MSG_RETRY_ADD_EVENT);
        mHandler.sendEmptyMessageDelayed(RetryHandler.MSG_RETRY_ADD_EVENT, RETRY_DELAY);
    }

    private void doSseConnect(IConnectCallback callback) throws IOException {
        Log.d("UdiSdk", "start connect sse");
        // Uses the id already created by an earlier register call, or creates one now.
        String uri = SUBSCRIBE_URI_PREFIX + getSseId();
        Request request = new Request.Builder()
            .url(UdiSdk.getFullUrl(uri))
            .get().build();
        ResponseBody body = tryCreateSseConnect(request);
        // One first attempt plus up to mRetryLimit retries a second apart; null means the call
        // threw or got an error status. With 180, onFailed follows the 181st failure.
        int timeout = 0;
        while (body == null) {
            timeout += 1;
            Log.d("UdiSdk", "retry connect sse, time " + timeout);
            try {
                Thread.sleep(RETRY_DELAY);
            } catch (InterruptedException exception) {

            }

            body = tryCreateSseConnect(request);
            if (body == null && timeout >= mRetryLimit) {
                if (callback != null) {
                    callback.onFailed();
                }
                return;
            }
        }
        // onSuccess fires only after a successful status and before any event is read.
        InputStream stream = body.byteStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        if (callback != null) {
            callback.onSuccess();
        }
        try {
            // The id is checked only between events, so a blocked read ends the loop only by
            // returning or by throwing through the finally and the thread's catch.
            while (mSseId != null) {
                Map<String, String> data = readEvent(reader);
                dispatchEvent(data);
            }
        } finally {
            // Closing the body releases the connection on both normal exit and exceptions.
            body.close();
        }
    }

    /**
     * Returns the open body of a successful response, or null after closing an error response or
     * catching any exception, so the caller needs only a null check.
     */
    private ResponseBody tryCreateSseConnect(Request request) {
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            return response.body();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Synchronized with register and unregister so the handler sets cannot change mid-iteration;
     * handlers run on the stream thread while the lock is held. A handler registered for both the
     * event and "*" receives it twice.
     */
    private synchronized void dispatchEvent(Map<String, String> data) {
        if (data == null) {
            return;
        }

        String event = data.get(EVENT_EVENT_PART);
        String content = data.get(EVENT_DATA_PART);

        Set<IEventHandler> registerEvent = mEventMap.get(event);
        if (registerEvent != null && !registerEvent.isEmpty()) {
            for (IEventHandler handler : registerEvent) {
                handler.onEvent(event, content);
            }
        }

        for (IEventHandler handler : mAllEventHandler) {
            handler.onEvent(event, content);
        }
    }

    private void printSseData(String data) {
        if (UdiSdk.isDebug()) {
            Log.d("UdiSdk", "read sse data: " + data);
        }
    }

    /**
     * Returns null for a block lacking either an event or a data field, which dispatchEvent
     * ignores before the stream loop reads the next block.
     */
    private Map<String, String> readEvent(BufferedReader reader) throws IOException {
        Map<String, String> data = new HashMap<>();

        String line = reader.readLine();
        if (line == null) {
            // End of stream at the start of an event becomes an IOException, which ends the stream
            // loop.
            throw new IOException("sse 连接已断开");
        }

        printSseData(line);

        // Reads "key: value" lines until an empty line ends the event
        while (line != null && !line.isEmpty()) {
            int index = line.indexOf(EVENT_SEPARATOR);
            // Lines without a separator, or starting with one as SSE comment lines do, are
            // skipped; for example, "event: update" gives key "event" and value "update".
            if (index <= 0) {
                line = reader.readLine();
                printSseData(line);
                continue;
            }

            String key = line.substring(0, index).trim();
            String value = line.substring(index + EVENT_SEPARATOR.length()).trim();
            // A repeated key replaces the earlier value, so multi-line data keeps only its last
            // line.
            data.put(key, value);
            line = reader.readLine();
            printSseData(line);
        }

        if (data.containsKey(EVENT_EVENT_PART) && data.containsKey(EVENT_DATA_PART)) {
            return data;
        }

        return null;
    }

    /**
     * Synchronized so concurrent first callers share one id instead of each creating their own.
     */
    private synchronized String getSseId() {
        if (mSseId == null) {
            mSseId = createSubscribeSseId();
        }

        return mSseId;
    }

    private synchronized String createSubscribeSseId() {
        // A random UUID with its dashes removed, leaving 32 hex characters.
        return UUID.randomUUID().toString().replaceAll("-", "");
    }

    /**
     * Gson serializes this as the body of add and remove requests, for example
     * {"uuid":"…","events":["x"]}.
     */
    private static class EventRequest {

        @SerializedName("uuid")
        String uuid;

        @SerializedName("events")
        Set<String> events;

        EventRequest(String uuid, Set<String> events) {
            this.uuid = uuid;
            this.events = events;
        }
    }
}
