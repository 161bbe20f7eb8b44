/*
 * Expands CPU_TIME into the process CPU time held in TelemetryValues, using the shared HH_MM_SS_ms
 * duration formatter. With no String constructor, any option text is ignored.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.TelemetryValues;

final class CpuTimeMacro extends Macro {
    static final String NAME = "CPU_TIME";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        DurationFormatter.HH_MM_SS_ms.format(writer, TelemetryValues.ourCpuTimeMs);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Process CPU time")
    };
}
