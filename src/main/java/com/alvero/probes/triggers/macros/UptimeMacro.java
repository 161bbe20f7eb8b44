/*
 * Expands UPTIME into the uptime in milliseconds reported by CallbackProxy. The value is formatted
 * by a DurationFormatter chosen once from the option.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.runtime.CallbackProxy;

final class UptimeMacro extends Macro {
    static final String NAME = "UPTIME";

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // The uptime is fetched on every expansion, so repeated messages show growing values.
        myFormatter.format(writer, CallbackProxy.getInstance().getUptimeMs());
    }

    public UptimeMacro(final String option) {
        // Only the exact option "ms" gives raw milliseconds. Anything else, including no option or
        // "MS", gives the hh:mm:ss form.
        if ("ms".equals(option)) {
            myFormatter = DurationFormatter.RAW_MS;
        } else {
            myFormatter = DurationFormatter.HH_MM_SS;
        }
    }

    private final DurationFormatter myFormatter;

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Time elapsed since JVM start (hh:mm:ss)"),
            new MacroOption("ms", "Time elapsed since JVM start (ms)")
    };
}
