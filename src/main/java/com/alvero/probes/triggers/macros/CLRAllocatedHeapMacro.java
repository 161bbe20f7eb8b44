/*
 * Declares the CLR-scoped ALLOCATED_HEAP macro and its option list. It has no String constructor,
 * so parsing builds it with the default constructor and drops any option text.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.CLROnly;

@CLROnly
final class CLRAllocatedHeapMacro extends Macro {
    static final String NAME = "ALLOCATED_HEAP";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
    }

    /**
     * Unlike the Java heap macro, the empty option is described here as KB.
     */
    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Allocated CLR heap memory in KB"),
            new MacroOption("MB", "Allocated CLR heap memory in MB"),
            new MacroOption("GB", "Allocated CLR heap memory in GB"),
    };
}
