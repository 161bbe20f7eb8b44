/*
 * Expands CURRENT_THREAD_NAME into the name of the thread that performs the expansion, but only
 * inside a method call.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

@JavaOnly
final class CurrentThreadNameMacro extends MethodContextMacro {
    static final String NAME = "CURRENT_THREAD_NAME";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        String out;
        // Any Throwable raised while reading the name is caught and replaced by <unknown>, so this
        // macro never throws from the lookup.
        try {
            out = Thread.currentThread().getName();
        } catch (Throwable e) {
            out = "<unknown>";
        }
        writer.write(out);
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Current thread name")
    };
}
