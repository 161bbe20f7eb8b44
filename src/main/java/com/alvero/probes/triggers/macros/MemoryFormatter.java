/*
 * Holds one unit chosen at construction and converts byte counts with integer division, so every
 * result rounds down.
 */
package com.alvero.probes.triggers.macros;

/**
 * Writes a memory size in the unit a macro option names: "" for bytes, "KB", "MB", "GB", or "%"
 * of a maximum. An unknown option means bytes.
 */
final class MemoryFormatter {
  private final String myUnit;

  MemoryFormatter(String unit) {
    // A null option is treated as the empty option, which means bytes.
    myUnit = unit == null ? "" : unit;
  }

  void format(Writer writer, long bytes, long max) {
    format(writer, bytes, max, false);
  }

  /** With withUnit set, the unit's name follows the number, e.g. "12 MB". */
  void format(Writer writer, long bytes, long max, boolean withUnit) {
    String text;
    String unit;
    if ("KB".equals(myUnit)) {
      text = Long.toString(bytes / 1024);
      unit = " KB";
    }
    else if ("MB".equals(myUnit)) {
      // Example: 5000000 bytes gives 4882 in KB, 4 in MB and 0 in GB.
      text = Long.toString(bytes / (1024 * 1024));
      unit = " MB";
    }
    else if ("GB".equals(myUnit)) {
      text = Long.toString(bytes / (1024 * 1024 * 1024));
      unit = " GB";
    }
    else if ("%".equals(myUnit)) {
      // an unknown maximum (0 or -1) gives 0%
      text = Long.toString(max > 0 ? bytes * 100 / max : 0);
      unit = "%";
    }
    else {
      text = Long.toString(bytes);
      unit = " bytes";
    }
    // Only the percent unit has no space before its name. For example, 5000000 of 8000000 bytes
    // gives "62%", while a size gives "4 MB".
    writer.write(withUnit ? text + unit : text);
  }
}
