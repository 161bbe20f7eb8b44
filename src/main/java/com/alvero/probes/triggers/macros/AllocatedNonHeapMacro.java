/*
 * Expands the ALLOCATED_NON_HEAP macro into the committed non-heap size from TelemetryValues. The
 * size is rendered by a MemoryFormatter that is built once, in the constructor, from the macro
 * option. MacroProcessor finds this class by its NAME field.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.TelemetryValues;

@JavaOnly
final class AllocatedNonHeapMacro extends Macro {
    static final String NAME = "ALLOCATED_NON_HEAP";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // The non-heap maximum travels with the committed size. Only the option chosen at
        // construction decides the printed unit or form.
        myFormatter.format(writer, TelemetryValues.ourNonHeapMemoryCommitted,
            TelemetryValues.ourNonHeapMemoryMax);
    }

    public AllocatedNonHeapMacro(final String option) {
        myFormatter = new MemoryFormatter(option);
    }

    private final MemoryFormatter myFormatter;

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Allocated non-heap memory in bytes"),
            new MacroOption("KB", "Allocated non-heap memory in KB"),
            new MacroOption("MB", "Allocated non-heap memory in MB"),
            new MacroOption("GB", "Allocated non-heap memory in GB"),
            new MacroOption("%", "Allocated non-heap memory in %")
    };
}
