/*
 * Writes the probed call's return value through MacroProcessor.toStringSafe. It extends
 * MethodContextMacro and overrides expandImpl, not expand.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;

/**
 * Expands ${RETURN_VALUE}: value returned by the call, as String.valueOf gives it.
 */
@JavaOnly
final class ReturnValueMacro extends MethodContextMacro {
  static final String NAME = "RETURN_VALUE";

  /**
   * There is a single empty-named option and no String constructor, so the macro is used without a
   * unit.
   */
  static final MacroOption[] OPTIONS = {
    new MacroOption("", "Value returned by the call")
  };

  @Override
  public final void expandImpl(final Writer writer, final Object thisObject, final Class clazz,
      final String methodName, final String methodSignature, final String paramTypes,
      final Object[] params, final Object retValue, final Throwable exception) {
    writer.write(MacroProcessor.toStringSafe(retValue));
  }
}
