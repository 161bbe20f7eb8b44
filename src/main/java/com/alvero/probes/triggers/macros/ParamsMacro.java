/*
 * Expands PARAMS into the method arguments, one per line, each line indented by four spaces and
 * ending in a newline. The option chosen at parsing decides between a short form and
 * String.valueOf on every argument.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

@JavaOnly
final class ParamsMacro extends MethodContextMacro {
    static final String NAME = "PARAMS";
    private static final String TO_STRING = "TO_STRING";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // A null argument array writes nothing, and so does an empty one.
        if (params != null) {
            final boolean toString = myToString;
            // Verbose form: every argument goes through toStringSafe, so a toString that throws
            // prints <unknown> rather than failing the message.
            if (toString) {
                for (final Object o : params) {
                    writer.write("    ");
                    writer.write(MacroProcessor.toStringSafe(o));
                    writer.write("\n");
                }
            } else {
                for (final Object o : params) {
                    writer.write("    ");
                    if (o != null) {
                        final Class<?> type = o.getClass();
                        // Short form: boxed primitives and Strings print by value, so an Integer
                        // gives "    42". Other objects print as class name, '@' and identity hash
                        // in hex, for example java.util.ArrayList@ followed by the hex digits. The
                        // object's own toString is never called.
                        if (MacroProcessor.isSimpleType(type)) {
                            writer.write(MacroProcessor.toStringSafe(o));
                        } else {
                            writer.write(type.getName());
                            writer.write("@");
                            writer.write(Integer.toHexString(System.identityHashCode(o)));
                        }
                    } else {
                        writer.write("null");
                    }
                    writer.write("\n");
                }
            }
        }
    }

    public ParamsMacro(final String option) {
        // Exact, case-sensitive match, so only TO_STRING selects the verbose form. An empty or any
        // other option selects the short form.
        myToString = TO_STRING.equals(option);
    }

    private final boolean myToString;

    static final MacroOption[] OPTIONS = {
            new MacroOption("", "Method parameters in short form: primitive values as string, others as 'class@identity_hashcode'"),
            new MacroOption(TO_STRING, "Method parameters in verbose form: all values as String.valueOf()")
    };
}
