/*
 * Holds two boolean UI preferences in static BooleanPreference objects shared by every UiSettings
 * instance, plus a per-instance list of change listeners. Only setHelpbarShown notifies those
 * listeners; setExitConfirmation writes without notifying. SettingsRegistry is declared as a
 * lifecycle dependency.
 */
package com.alvero.prefs;

import com.alvero.settings.BooleanPreference;
import com.alvero.settings.Lifecycle;
import com.alvero.settings.SettingsRegistry;
import com.alvero.util.Asserts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UiSettings implements Lifecycle {
    private final ArrayList<SettingsListener> listeners = new ArrayList<>();
    /**
     * Static, so every instance reads and writes the same preference object.
     */
    private static final BooleanPreference helpbarShown = new BooleanPreference("helpbar-shown", true);
    private static final BooleanPreference exitConfirmation = new BooleanPreference("show-exit-confirmation", true);

    public void addListener(SettingsListener listener) {
        if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // A listener that is already registered, compared with equals, is reported through
        // Asserts.fail before the add.
        if (this.listeners.contains(listener)) Asserts.fail();
        this.listeners.add(listener);
    }

    public void removeListener(SettingsListener listener) {
        if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        // Removes the first equal entry; removing a listener that was never added changes nothing.
        this.listeners.remove(listener);
    }

    @Override
    public List<Class<? extends Lifecycle>> getDependencies() {
        return Collections.singletonList(SettingsRegistry.class);
    }

    public final boolean isHelpbarShown() {
        return UiSettings.helpbarShown.getValue();
    }

    public void setHelpbarShown(boolean shown) {
        // This early return fires listeners only on a real change: calling setHelpbarShown(true)
        // while it is already true notifies no one.
        if (this.isHelpbarShown() == shown) return;
        UiSettings.helpbarShown.setValue(shown);
        this.notifyListeners();
    }

    private void notifyListeners() {
        // Iterates the live list, which ArrayList's iterator checks for changes, so a listener
        // must not add or remove listeners from inside onChanged.
        for (SettingsListener listener : this.listeners) {
            listener.onChanged();
        }
    }

    public boolean isExitConfirmation() {
        return UiSettings.exitConfirmation.getValue();
    }

    public void setExitConfirmation(boolean enabled) {
        // Writes without an equality check and without notifying listeners, unlike
        // setHelpbarShown.
        UiSettings.exitConfirmation.setValue(enabled);
    }
}
