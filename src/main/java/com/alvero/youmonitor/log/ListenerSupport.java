/*
 * Keeps an ordered list of listeners beside an abstract list of builds, and sends each change
 * signal to every registered listener.
 */
package com.alvero.youmonitor.log;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public abstract class ListenerSupport {

    @NotNull
    public abstract List<? extends Build> getItems();

    public void addListener(final Listener listener) {
        if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Registering the same listener twice, or removing one that was never added, is reported
        // through Asserts.fail.
        if (listeners.contains(listener)) Asserts.fail();
        listeners.add(listener);
    }

    public void removeListener(final Listener listener) {
        if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (!listeners.remove(listener)) Asserts.fail();
    }

    protected final void notifyListeners() {
        // Listeners are called in registration order, on the calling thread.
        for (final Listener listener : listeners) {
            listener.onChange();
        }
    }

    private final ArrayList<Listener> listeners = new ArrayList<Listener>();

}
