/*
 * A callback with no arguments, invoked by ListenerSupport on a change.
 */
package com.alvero.youmonitor.log;

public interface Listener {
    void onChange();
}
