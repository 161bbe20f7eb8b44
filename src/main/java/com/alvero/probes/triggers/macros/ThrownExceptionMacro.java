/*
 * Writes the call's throwable through MacroProcessor.toStringSafe from expandImpl. Like the other
 * call-context macros, it reads one argument and ignores the rest.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

/**
 * Expands ${EXCEPTION}: exception thrown by the call (null if none), as String.valueOf gives it.
 */
@JavaOnly
final class ThrownExceptionMacro extends MethodContextMacro {
  static final String NAME = "EXCEPTION";

  static final MacroOption[] OPTIONS = {
    new MacroOption("", "Exception thrown by the call (null if none)")
  };

  @Override
  public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
      final String methodName, final String methodSignature, final String paramTypes,
      final Object[] params, final Object retValue, final Throwable exception) {
    // exception is null for a normal return and is passed to toStringSafe as it is.
    writer.write(MacroProcessor.toStringSafe(exception));
  }
}
