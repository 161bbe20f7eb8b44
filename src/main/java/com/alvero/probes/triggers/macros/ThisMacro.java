/*
 * Writes the call's receiver through MacroProcessor.toStringSafe from expandImpl, the hook that
 * MethodContextMacro subclasses override. clazz, params and the other arguments are ignored.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

/**
 * Expands ${THIS}: object 'this' of the call (null for static methods), as String.valueOf gives it.
 */
@JavaOnly
final class ThisMacro extends MethodContextMacro {
  static final String NAME = "THIS";

  static final MacroOption[] OPTIONS = {
    new MacroOption("", "Object 'this' of the call (null for static methods)")
  };

  @Override
  public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
      final String methodName, final String methodSignature, final String paramTypes,
      final Object[] params, final Object retValue, final Throwable exception) {
    // A static call passes thisObject as null, and toStringSafe receives it unchanged.
    writer.write(MacroProcessor.toStringSafe(thisObject));
  }
}
