// Stand-in for the Obvenia UDI SDK's binder transport (com.obvenia.udi.sdk.binderhttpd), which no registry
// serves: a plain replacement so the app's code runs. A list whose element added last by addToLast stays last:
// add() puts later elements before it.
package com.obvenia.udi.sdk.binderhttpd;

import java.util.ArrayList;

public class FixLastArrayList<E> extends ArrayList<E> {
    private boolean lastFixed;

    public void addToLast(E element) {
        super.add(element);
        lastFixed = true;
    }

    @Override
    public boolean add(E element) {
        if (lastFixed && !isEmpty()) {
            super.add(size() - 1, element);
            return true;
        }
        return super.add(element);
    }
}
