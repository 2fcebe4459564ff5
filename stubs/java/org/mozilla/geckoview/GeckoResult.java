// Stand-in for the GeckoView browser engine (org.mozilla.geckoview), which no registry serves: a plain
// replacement so the app's code runs. A result that completes with a value or an exception once, and hands it
// to the consumers given to accept.
package org.mozilla.geckoview;

import java.util.ArrayList;
import java.util.List;

public class GeckoResult<T> {
    public interface Consumer<V> {
        void accept(V value);
    }

    private boolean completed;
    private T value;
    private Throwable exception;
    private final List<Consumer<T>> valueConsumers = new ArrayList<>();
    private final List<Consumer<Throwable>> exceptionConsumers = new ArrayList<>();

    synchronized void complete(T value) {
        if (completed) {
            return;
        }
        this.completed = true;
        this.value = value;
        for (Consumer<T> consumer : valueConsumers) {
            consumer.accept(value);
        }
        valueConsumers.clear();
        exceptionConsumers.clear();
    }

    synchronized void completeExceptionally(Throwable exception) {
        if (completed) {
            return;
        }
        this.completed = true;
        this.exception = exception;
        for (Consumer<Throwable> consumer : exceptionConsumers) {
            consumer.accept(exception);
        }
        valueConsumers.clear();
        exceptionConsumers.clear();
    }

    public synchronized void accept(Consumer<T> onValue, Consumer<Throwable> onException) {
        if (!completed) {
            if (onValue != null) {
                valueConsumers.add(onValue);
            }
            if (onException != null) {
                exceptionConsumers.add(onException);
            }
        } else if (exception == null) {
            if (onValue != null) {
                onValue.accept(value);
            }
        } else if (onException != null) {
            onException.accept(exception);
        }
    }
}
