/*
 * Callback with one method, invoked when settings have changed.
 */
package com.alvero.n.calltree2;

public interface SettingsListener {
    void settingsChanged();
}
