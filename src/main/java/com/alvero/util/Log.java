/*
 * Static facade over the root java.util.logging logger. Each entry is prefixed with a level tag
 * and the name of the calling class, found from the stack trace. All overloads end in log2.
 */
package com.alvero.util;

import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("SameParameterValue")
public final class Log {
  public static void error(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    error(text, null);
  }

  public static void error(Throwable e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The empty text leaves only the prefix and the stack trace of e in the entry.
    error("", e);
  }

  public static void error(String text, Throwable e) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // No separator follows the caller name here, unlike warn and info: the text is appended
    // directly after "[error] " and the class name.
    log2(Level.SEVERE, "[error] " + callerName() + text, e);
  }

  public static void warn(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    log2(Level.WARNING, "[warning] " + callerName() + ": " + text, null);
  }

  public static void warn(String text, Throwable e) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    log2(Level.WARNING, "[warning] " + callerName() + ": " + text, e);
  }

  public static void info(String text) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    info(text, null);
  }

  public static void info(Throwable e) {
    if (e == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    info("", e);
  }

  public static void info(String text, Throwable e) {
    if (text == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    log2(Level.INFO, callerName() + ": " + text, e);
  }

  /**
   * Logs on the root logger named "", so handlers installed there receive every entry. Calling it
   * directly skips the caller prefix.
   */
  public static void log2(Level level, String text, Throwable throwable) {
    if (level == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (text == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    Logger.getLogger("").log(level, text, throwable);
  }

  private Log() {
  }

  /**
   * Takes the first stack frame whose class is not Log, which is the code that called into Log,
   * since callerName and the overloads all belong to Log. Only the class name is given, not the
   * method. The fallback covers a trace that has no such frame, such as an empty one.
   */
  private static String callerName() {
    StackTraceElement[] trace = new Exception().getStackTrace();
    String thisName = Log.class.getName();
    for (StackTraceElement e : trace) {
      String className = e.getClassName();
      if (!thisName.equals(className)) {
        return className;
      }
    }
    return "<unknown caller>";
  }
}
