/*
 * Supplies the NAME and the single empty-named OPTIONS entry of the per-generation heap macro. Its
 * expand leaves the writer untouched, so nothing in this class reads any telemetry.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.CLROnly;

/**
 * ${USED_HEAP_BY_GENERATION} of a .NET agent. Only a CLR agent expands it; a Java agent does not register it.
 */
@CLROnly
final class CLRUsedHeapByGenerationMacro extends Macro {
  static final String NAME = "USED_HEAP_BY_GENERATION";

  static final MacroOption[] OPTIONS = {
    new MacroOption("", "Used CLR heap memory by generation in KB")
  };

  @Override
  public final void expand(final Writer writer, final Object thisObject, final Class clazz,
      final String methodName, final String methodSignature, final String paramTypes,
      final Object[] params, final Object retValue, final Throwable exception) {
  }
}
