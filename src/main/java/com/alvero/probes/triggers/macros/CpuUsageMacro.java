/*
 * Expands CPU_USAGE into the CPU usage percentage held in TelemetryValues, written unformatted.
 * The class has no String constructor, so any option after the macro name is dropped during
 * parsing.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.TelemetryValues;

final class CpuUsageMacro extends Macro {
    static final String NAME = "CPU_USAGE";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        writer.write(TelemetryValues.ourCpuUsagePercent);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "CPU usage in %")
    };
}
