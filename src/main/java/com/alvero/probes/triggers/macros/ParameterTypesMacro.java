/*
 * Expands PARAM_TYPES into the parameter type list passed to the call, written exactly as
 * received. As a MethodContextMacro, it expands only when a signature is present.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

@JavaOnly
final class ParameterTypesMacro extends MethodContextMacro {
    static final String NAME = "PARAM_TYPES";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        writer.write(paramTypes);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "List of method parameter types")
    };
}
