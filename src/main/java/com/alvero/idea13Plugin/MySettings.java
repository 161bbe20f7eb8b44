/*
 * Run configuration settings whose options are kept as one externalized string field.
 */
package com.alvero.idea13Plugin;

import com.intellij.execution.configurations.RunnerSettings;

/** The profiler's settings of a run configuration, as com.alvero.d.RunSettings reads them. */
public final class MySettings implements RunnerSettings {
    public String myExternalizedOptions = "";
}
