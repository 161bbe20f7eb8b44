/*
 * Expands CURRENT_THREAD_DUMP into the dump text that CallbackProxy returns for the current
 * thread. Outside a method call, the MethodContextMacro base writes its placeholder instead.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.runtime.CallbackProxy;

@JavaOnly
final class CurrentThreadDumpMacro extends MethodContextMacro {
    static final String NAME = "CURRENT_THREAD_DUMP";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // The text is fetched on every expansion, so each message shows the thread's state at that
        // moment.
        writer.write(CallbackProxy.getInstance().getCurrentThreadDump());
    }

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Dump current thread (name, ID, state, stack trace)")
    };
}
