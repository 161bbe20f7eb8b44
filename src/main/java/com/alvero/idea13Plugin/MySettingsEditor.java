package com.alvero.idea13Plugin;

import com.intellij.openapi.options.SettingsEditor;

/** The IDE's editor of the profiler's settings of a run configuration. */
public final class MySettingsEditor extends SettingsEditor<MySettings> {
}
