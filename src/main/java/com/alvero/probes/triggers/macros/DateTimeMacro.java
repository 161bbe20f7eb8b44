/*
 * Expands DATE_TIME into the current time, formatted by a SimpleDateFormat that is built once from
 * the macro option and reused on every expansion.
 */
package com.alvero.probes.triggers.macros;

import java.text.SimpleDateFormat;
import java.util.Date;

final class DateTimeMacro extends Macro {
    static final String NAME = "DATE_TIME";
    private static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    @Override
    public void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        writer.write(myDateFormat.format(new Date()));
    }

    public DateTimeMacro(final String format) {
        // The option is the pattern, so "${DATE_TIME HH:mm}" prints hours and minutes. An empty
        // option uses the default pattern. An invalid pattern throws here, and because there is no
        // no-arg constructor, template parsing fails.
        myDateFormat = new SimpleDateFormat(format.isEmpty() ? DEFAULT_FORMAT : format);
    }

    private final SimpleDateFormat myDateFormat;

    static final MacroOption[] OPTIONS = {
            new MacroOption(DEFAULT_FORMAT, "Current date and time")
    };
}
