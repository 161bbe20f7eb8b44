/*
 * Expands DAEMON_THREAD_COUNT into the live daemon thread count held in TelemetryValues, written
 * as is. With no String constructor, any option text is dropped during parsing.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.TelemetryValues;

@JavaOnly
final class DaemonThreadCountMacro extends Macro {
    static final String NAME = "DAEMON_THREAD_COUNT";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        writer.write(TelemetryValues.ourDaemonThreadCount);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "The number of live daemon threads")
    };
}
