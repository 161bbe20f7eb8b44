/*
 * Expands METHOD into the method name passed to the call, but only when a method signature is
 * present. Otherwise the base class writes its placeholder.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

@JavaOnly
final class MethodNameMacro extends MethodContextMacro {
    static final String NAME = "METHOD";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // The name is written exactly as received from the caller, with no formatting.
        writer.write(methodName);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Method name")
    };
}
