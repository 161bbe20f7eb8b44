/*
 * Expands USED_NON_HEAP into a single value, the total used non-heap memory, formatted by a
 * MemoryFormatter built from the unit option. The current used value and the non-heap maximum are
 * both read from TelemetryValues at expansion time.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.TelemetryValues;

@JavaOnly
final class UsedNonHeapMacro extends Macro {
  static final String NAME = "USED_NON_HEAP";
  /**
   * Unlike the per-pool macros, this one also lists a "%" option, and its formatter receives both
   * the used and the maximum non-heap value.
   */
  static final MacroOption[] OPTIONS = new MacroOption[] {
    new MacroOption("", "Used non-heap memory in bytes"),
    new MacroOption("KB", "Used non-heap memory in KB"),
    new MacroOption("MB", "Used non-heap memory in MB"),
    new MacroOption("GB", "Used non-heap memory in GB"),
    new MacroOption("%", "Used non-heap memory in %"),
  };

  private final MemoryFormatter myFormatter;

  public UsedNonHeapMacro(final String unit) {
    myFormatter = new MemoryFormatter(unit);
  }

  @Override
  public final void expand(
    final Writer writer,
    final Object trigger,
    final Class trigger_class,
    final String trigger_method,
    final String trigger_method_sig,
    final String receiver_class_name,
    final Object[] params,
    final Object return_value,
    final Throwable exception)
  {
    myFormatter.format(
      writer, TelemetryValues.ourNonHeapMemoryUsed, TelemetryValues.ourNonHeapMemoryMax);
  }
}
