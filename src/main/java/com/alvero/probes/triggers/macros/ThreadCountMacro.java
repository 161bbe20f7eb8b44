/*
 * Expands THREAD_COUNT into the live thread count held in TelemetryValues, written as is. It has
 * no String constructor, so any option is dropped.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.TelemetryValues;

final class ThreadCountMacro extends Macro {
    static final String NAME = "THREAD_COUNT";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        writer.write(TelemetryValues.ourLiveThreadCount);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "The number of live threads")
    };
}
