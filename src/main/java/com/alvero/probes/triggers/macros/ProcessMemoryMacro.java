/*
 * Expands PROCESS_MEMORY into the used process memory from TelemetryValues. It always uses a
 * MemoryFormatter fixed to MB.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.TelemetryValues;

final class ProcessMemoryMacro extends Macro {
    static final String NAME = "PROCESS_MEMORY";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // Zero is passed in the position where the heap macros pass a maximum.
        myFormatter.format(writer, TelemetryValues.ourProcessMemoryUsed, 0L);
    }

    /**
     * With no String constructor, parseMacro falls back to this constructor, so any option text is
     * ignored.
     */
    public ProcessMemoryMacro() {
    }

    private final MemoryFormatter myFormatter = new MemoryFormatter("MB");

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Used process memory in MB")
    };
}
