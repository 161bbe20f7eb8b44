/*
 * Base class for macros that need a method context. expand checks for a method signature and, only
 * when one is present, hands every argument unchanged to the subclass's expandImpl.
 */
package com.alvero.probes.triggers.macros;

import java.lang.reflect.Field;

public abstract class MethodContextMacro extends Macro {
    public MethodContextMacro() {
    }

    @Override
    public final void expand(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // A null signature means there is no method context. Instead of expanding, the macro
        // writes a placeholder that names it, for example "<macro CLASS is undefined outside
        // method call>".
        if (methodSignature == null) {
            String macroName;
            try {
                // NAME is read by reflection from the concrete subclass. If that fails, the fully
                // qualified class name goes into the placeholder instead.
                final Field field = getClass().getDeclaredField("NAME");
                field.setAccessible(true);
                macroName = (String) field.get(null);
            } catch (Exception e) {
                macroName = getClass().getName();
            }
            writer.write("<macro ");
            writer.write(macroName);
            writer.write(" is undefined outside method call>");
            return;
        }
        expandImpl(writer, thisObject, clazz, methodName, methodSignature, paramTypes, params,
            retValue, exception);
    }

    public abstract void expandImpl(Writer writer, Object thisObject, Class clazz, String methodName,
        String methodSignature, String paramTypes, Object[] params, Object retValue, Throwable exception);
}
