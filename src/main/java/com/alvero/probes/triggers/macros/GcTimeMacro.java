/*
 * Expands GC_TIME into the total garbage collection time held in TelemetryValues, in milliseconds,
 * formatted by the shared HH_MM_SS_ms duration formatter. Any option text is ignored.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.TelemetryValues;

@JavaOnly
final class GcTimeMacro extends Macro {
    static final String NAME = "GC_TIME";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        DurationFormatter.HH_MM_SS_ms.format(writer, TelemetryValues.ourGcTotalCollectionTimeMs);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Time elapsed in garbage collection")
    };
}
