package com.alvero.prefs;

/**
 * Callback for settings changes; onChanged does nothing unless an implementer overrides it.
 */
public interface SettingsListener {
    default void onChanged() {
    }
}
