/*
 * Deduplicating logger bounded by a count of distinct messages.
 */
package com.alvero.util;

import java.util.HashSet;

public class LimitedLogger {
  private final HashSet<String> logged = new HashSet<String>();
  private final int limit;

  public LimitedLogger(int limit) {
    this.limit = limit;
  }

  /**
   * With limit 2: "a" logs, a repeated "a" is skipped, "b" logs with the skip note, and "c" is
   * dropped. A limit of 0 drops everything, and Integer.MAX_VALUE logs everything without
   * remembering it.
   */
  public synchronized void log(String text) {
    if (limit == Integer.MAX_VALUE) {
      Log.info(text);
      return;
    }
    if (logged.size() == limit) {
      return;
    }
    if (!logged.add(text)) {
      return;
    }
    if (logged.size() == limit) {
      Log.info(text + "\n    (further similar messages will be skipped...)");
    } else {
      Log.info(text);
    }
  }
}
