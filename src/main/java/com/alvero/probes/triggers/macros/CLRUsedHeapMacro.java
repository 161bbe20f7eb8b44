/*
 * Supplies NAME and one empty-named option for the CLR used-heap macro; expand leaves the writer
 * untouched.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.CLROnly;

/**
 * ${USED_HEAP} of a .NET agent. Only a CLR agent expands it; a Java agent does not register it.
 */
@CLROnly
final class CLRUsedHeapMacro extends Macro {
  /**
   * This is the same name that UsedHeapMacro declares, with its own unit options, for a Java
   * agent.
   */
  static final String NAME = "USED_HEAP";

  static final MacroOption[] OPTIONS = {
    new MacroOption("", "Used CLR heap memory in KB")
  };

  @Override
  public final void expand(final Writer writer, final Object thisObject, final Class clazz,
      final String methodName, final String methodSignature, final String paramTypes,
      final Object[] params, final Object retValue, final Throwable exception) {
  }
}
