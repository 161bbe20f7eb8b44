/*
 * Expands the USED_NON_HEAP_BY_POOL macro into one line per non-heap memory pool, each holding the
 * pool name and its used bytes in the constructor's unit. The values are read from TelemetryValues
 * when the macro is expanded, and each pool is formatted against the overall non-heap maximum.
 */
package com.alvero.probes.triggers.macros;

import com.alvero.probes.triggers.JavaOnly;
import com.alvero.probes.triggers.TelemetryValues;

import java.util.Map;

@JavaOnly
final class UsedNonHeapByPoolMacro extends Macro {
  static final String NAME = "USED_NON_HEAP_BY_POOL";
  /**
   * Only byte units are offered, with "" meaning plain bytes; there is no "%" entry, unlike the
   * total USED_NON_HEAP macro.
   */
  static final MacroOption[] OPTIONS = new MacroOption[] {
    new MacroOption("", "Used non-heap memory by each pool in bytes"),
    new MacroOption("KB", "Used non-heap memory by pool, in KB"),
    new MacroOption("MB", "Used non-heap memory by pool, in MB"),
    new MacroOption("GB", "Used non-heap memory by pool, in GB"),
  };

  private final MemoryFormatter myFormatter;

  public UsedNonHeapByPoolMacro(final String unit) {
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
    // The flag puts "\n" between pools only, never after the last one; with no pools in the map
    // the output stays empty.
    boolean  first_line = true;
    for (Map.Entry <String, Long> entry : TelemetryValues.ourNonHeapMemoryPoolName2UsedBytes.entrySet()) {
      String pool_name = entry.getKey();
      long pool_used = entry.getValue();
      if (!first_line) {
        writer.write("\n");
      }
      writer.write(pool_name);
      writer.write(": ");
      myFormatter.format(writer, pool_used, TelemetryValues.ourNonHeapMemoryMax, true);
      first_line = false;
    }
  }
}
