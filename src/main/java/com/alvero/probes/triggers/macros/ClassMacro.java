/*
 * Expands CLASS into the name of the class passed to the call. As a MethodContextMacro, it expands
 * only when a method signature is present.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

@JavaOnly
final class ClassMacro extends MethodContextMacro {
    public static final String NAME = "CLASS";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // getName returns the binary name, so a nested class prints as, for example,
        // java.util.Map$Entry.
        writer.write(clazz.getName());
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Class name")
    };
}
