/*
 * Passes action events on to a listener held only weakly, so that listener can be collected even
 * while an event source still holds this wrapper; afterwards events are dropped.
 */
package com.alvero.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.ref.WeakReference;

/**
 * Action listener with weak referenced target.
 */
public final class WeakActionListener implements ActionListener {

    private final WeakReference<ActionListener> target;

    public WeakActionListener(ActionListener listener) {
        target = new WeakReference<ActionListener>(listener);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Read once into a local so the target cannot be cleared between the null check and the
        // call.
        ActionListener listener = target.get();
        if (null != listener) listener.actionPerformed(e);
    }
}
