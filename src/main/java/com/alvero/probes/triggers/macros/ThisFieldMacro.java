/*
 * Expands EVAL_FIELD into the value of a named field on the call's this object. The field is found
 * by searching the given class and then its superclasses, and the option is the field name, as in
 * "${EVAL_FIELD count}".
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

import java.lang.reflect.Field;

@JavaOnly
final class ThisFieldMacro extends MethodContextMacro {
    static final String NAME = "EVAL_FIELD";

    @Override
    public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
        final String methodName, final String methodSignature, final String paramTypes,
        final Object[] params, final Object retValue, final Throwable exception) {
        // Static calls have no this object, so nothing is written.
        if (thisObject == null) {
            return;
        }
        Field field = null;
        // The search starts at clazz, not at thisObject's runtime class, and stops at the first
        // class that declares the name. A field in a subclass therefore hides a superclass field
        // of the same name.
        for (Class c = clazz; c != null; c = c.getSuperclass()) {
            try {
                field = c.getDeclaredField(myFieldName);
                break;
            } catch (NoSuchFieldException ignored) {
            }
        }
        // An empty option or a misspelled name ends up here.
        if (field == null) {
            writer.write("<no such field>");
            return;
        }
        // If the field cannot be made accessible or read, the Throwable is caught and nothing is
        // written.
        try {
            field.setAccessible(true);
            final Object o = field.get(thisObject);
            writer.write(MacroProcessor.toStringSafe(o));
        } catch (Throwable ignored) {
        }
    }

    public ThisFieldMacro(final String option) {
        myFieldName = option;
    }

    final String myFieldName;

    static final MacroOption[] OPTIONS = {
            new MacroOption("field_name", "Value of instance field")
    };
}
