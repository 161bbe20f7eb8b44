/*
 * Writes the used heap as last stored by TelemetryValues.update, formatted by a MemoryFormatter
 * that is built once from the macro option.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.TelemetryValues;

/**
 * Expands ${USED_HEAP} to the used heap size in the unit the option names.
 */
@JavaOnly
final class UsedHeapMacro extends Macro {
  static final String NAME = "USED_HEAP";

  static final MacroOption[] OPTIONS = {
    new MacroOption("", "Used heap memory in bytes"),
    new MacroOption("KB", "Used heap memory in KB"),
    new MacroOption("MB", "Used heap memory in MB"),
    new MacroOption("GB", "Used heap memory in GB"),
    new MacroOption("%", "Used heap memory in %"),
  };

  private final MemoryFormatter myFormatter;

  /**
   * An empty, null or unknown unit writes bytes.
   */
  public UsedHeapMacro(final String unit) {
    myFormatter = new MemoryFormatter(unit);
  }

  @Override
  public final void expand(final Writer writer, final Object thisObject, final Class clazz,
      final String methodName, final String methodSignature, final String paramTypes,
      final Object[] params, final Object retValue, final Throwable exception) {
    // The value dates from the last update, not from the moment of expansion. With the "%" option,
    // an unknown heap maximum writes 0.
    myFormatter.format(writer, TelemetryValues.ourHeapMemoryUsed, TelemetryValues.ourHeapMemoryMax);
  }
}
