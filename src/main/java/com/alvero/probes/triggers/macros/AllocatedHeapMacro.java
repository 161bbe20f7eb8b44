/*
 * Expands the ALLOCATED_HEAP macro into the committed heap size from TelemetryValues. The size is
 * rendered by a MemoryFormatter that is built once, in the constructor, from the macro option.
 * MacroProcessor finds this class by its NAME field and passes in the option text.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.TelemetryValues;

@JavaOnly
final class AllocatedHeapMacro extends Macro {
    static final String NAME = "ALLOCATED_HEAP";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // The heap maximum is passed along with the committed size. The option the formatter was
        // built from decides how the pair is printed.
        myFormatter.format(writer, TelemetryValues.ourHeapMemoryCommitted,
            TelemetryValues.ourHeapMemoryMax);
    }

    public AllocatedHeapMacro(final String option) {
        myFormatter = new MemoryFormatter(option);
    }

    private final MemoryFormatter myFormatter;

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Allocated heap memory in bytes"),
            new MacroOption("KB", "Allocated heap memory in KB"),
            new MacroOption("MB", "Allocated heap memory in MB"),
            new MacroOption("GB", "Allocated heap memory in GB"),
            new MacroOption("%", "Allocated heap memory in %")
    };
}
