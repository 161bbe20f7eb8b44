/*
 * Expands SIGNATURE into the method signature string passed to the call, written exactly as
 * received. The base class only lets this run when the signature is non-null.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

@JavaOnly
final class MethodSignatureMacro extends MethodContextMacro {
    static final String NAME = "SIGNATURE";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        writer.write(methodSignature);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Method signature in JVM format")
    };
}
