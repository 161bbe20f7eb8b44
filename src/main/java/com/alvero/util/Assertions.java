package com.alvero.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Map;

/**
 * Small static helpers used all over the program: assertion markers, null-safe comparisons,
 * hashing, rounding, stack-trace texts, sleeping, and reflective calls used by probes on classes
 * that are not on the profiler's class path.
 */
public final class Assertions {
  /** The character that marks the mnemonic in an action's text, as in "_Close". */
  private static final char MNEMONIC_MARKER = '_';

  private Assertions() {
  }

  // ---- assertion markers ----

  /**
   * Marks a branch the code leaves as it is (a label painted unrotated, Escape with no search
   * popup, a group row with no annotation): nothing to do, unlike Asserts.fail, which throws.
   */
  public static void fail() {
    ignore();
  }

  public static void fail(String message) {
    throw new IllegalStateException(message);
  }

  /** Marks a branch where a known case needs no action. */
  public static void ignore() {
    // Nothing to do: the branch is expected and handled by doing nothing.
  }

  public static void noop() {
    ignore();
  }

  public static void doNothing() {
    ignore();
  }

  public static void mark() {
    ignore();
  }

  public static void check() {
    ignore();
  }

  public static void checkpoint() {
    ignore();
  }

  /** A branch the code survives as it is (a column with no preferred width, an empty value text). */
  public static void softFail() {
    ignore();
  }

  public static void unexpected() {
    softFail();
  }

  public static void unreachable() {
    softFail();
  }

  public static void reportUnexpected() {
    softFail();
  }

  public static void assertEventThread() {
    EdtCheck.check();
  }

  public static void checkState() {
    EdtCheck.check();
  }

  /** Throws CancelledException once the current thread has been interrupted to stop its work. */
  public static void checkCanceled() {
    if (Thread.currentThread().isInterrupted()) {
      throw new CancelledException();
    }
  }

  /** The value, which must be a real time span: not the overflow marker Long.MIN_VALUE or Long.MAX_VALUE. */
  public static long requireValid(long value) {
    if (value == Long.MIN_VALUE || value == Long.MAX_VALUE) {
      throw new IllegalArgumentException("invalid value: " + value);
    }
    return value;
  }

  public static String requireSingleLine(String text) {
    if (text.indexOf('\n') != -1 || text.indexOf('\r') != -1) {
      throw new IllegalArgumentException("must be a single line: " + text);
    }
    return text;
  }

  /** The value, or the default when the value is null. */
  public static <T> T orDefault(T value, T defaultValue) {
    return value != null ? value : defaultValue;
  }

  // ---- comparisons ----

  public static int compare(int a, int b) {
    return Integer.compare(a, b);
  }

  public static int compare(long a, long b) {
    return Long.compare(a, b);
  }

  public static int compare(double a, double b) {
    return Double.compare(a, b);
  }

  public static int compare(boolean a, boolean b) {
    return Boolean.compare(a, b);
  }

  /** Null-safe: null comes first. */
  public static <T extends Comparable<? super T>> int compare(T a, T b) {
    if (a == null || b == null) {
      return a == b ? 0 : a == null ? -1 : 1;
    }
    return a.compareTo(b);
  }

  public static int compareInts(int a, int b) {
    return compare(a, b);
  }

  public static int compareLongs(long a, long b) {
    return compare(a, b);
  }

  public static int compareDoubles(double a, double b) {
    return compare(a, b);
  }

  public static int compareStrings(String a, String b) {
    return compare(a, b);
  }

  // ---- hashing ----

  public static int hash(Object... values) {
    return Arrays.hashCode(values);
  }

  public static int combineHash(int first, int second) {
    return 31 * first + second;
  }

  public static int combineHashes(int... hashes) {
    return Arrays.hashCode(hashes);
  }

  // ---- numbers ----

  /** Rounded to the nearest int, halves up. */
  public static int round(double value) {
    return (int) Math.round(value);
  }

  public static int roundToInt(double value) {
    return round(value);
  }

  public static int toInt(double value) {
    return round(value);
  }

  public static int asInt(double value) {
    return round(value);
  }

  public static long roundToLong(double value) {
    return Math.round(value);
  }

  public static long toLong(double value) {
    return Math.round(value);
  }

  /** The smaller value, as an int (the callers use it for array lengths and counts). */
  public static int min(long a, long b) {
    return (int) Math.min(a, b);
  }

  /** The value clamped to at most max. */
  public static int limit(long value, int max) {
    return (int) Math.min(value, max);
  }

  /** A time, clamped to Long.MAX_VALUE when the sum that made it overflowed. */
  public static long toDeadline(long time) {
    return time < 0 ? Long.MAX_VALUE : time;
  }

  /** The first fraction digit of the value, e.g. "5" for 2.54; shown after the integer part. */
  public static String formatFraction(double value) {
    return Integer.toString((int) (Math.abs(value) * 10) % 10);
  }

  public static String formatRatio(double value) {
    return formatFraction(value);
  }

  public static String fractionText(double value) {
    return formatFraction(value);
  }

  // ---- text ----

  /** Index of the mnemonic marker in the text, or -1. */
  public static int findMnemonicIndex(String text) {
    return text.indexOf(MNEMONIC_MARKER);
  }

  /** Adds the "key=value" line to the map; a line without '=' is skipped. */
  public static void parseLine(Map<String, String> map, String line) {
    int i = line.indexOf('=');
    if (i > 0) {
      map.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
    }
  }

  /** The command line as one text, arguments separated by spaces and quoted when they hold blanks. */
  public static String joinCommandLine(String[] commandLine) {
    StringBuilder b = new StringBuilder();
    for (String arg : commandLine) {
      StringUtils.appendWithSeparator(b, StringUtils.quoteArgument(arg), " ");
    }
    return b.toString();
  }

  /** True when the output of "java -version" names a 64-bit VM. */
  public static boolean isJava64Bit(String javaVersionOutput) {
    return javaVersionOutput.contains("64-Bit");
  }

  // ---- throwables ----

  public static String stackTraceOf(Throwable t) {
    StringWriter out = new StringWriter();
    t.printStackTrace(new PrintWriter(out));
    return out.toString();
  }

  public static String getStackTrace(Throwable t) {
    return stackTraceOf(t);
  }

  public static String throwableToString(Throwable t) {
    return stackTraceOf(t);
  }

  public static String messageWithStack(String message, Throwable t) {
    return message + "\n" + stackTraceOf(t);
  }

  /** The stack of the calling thread, skipping this method, the caller's frame and the given count of frames. */
  public static String currentStackTrace(int skip) {
    StackTraceElement[] trace = new Throwable().getStackTrace();
    StringBuilder b = new StringBuilder();
    for (int i = 2 + skip; i < trace.length; i++) {
      b.append("\tat ").append(trace[i]).append('\n');
    }
    return b.toString();
  }

  /** The class name and message of the throwable, e.g. "java.io.IOException: no space". */
  public static String describe(Throwable t) {
    return t.getMessage() == null ? t.getClass().getName() : t.getClass().getName() + ": " + t.getMessage();
  }

  // ---- sleeping ----

  /** Sleeps, returning early with the interrupt flag set when interrupted. */
  public static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      Thread.currentThread().interrupt();
    }
  }

  public static void pause(int millis) {
    sleep(millis);
  }

  // ---- reflection (probes call into classes of the profiled application) ----

  /** Calls the public no-argument method by name; null when the object is null. */
  @SuppressWarnings("unchecked")
  public static <T> T invoke(Object target, String methodName) {
    if (target == null) return null;
    try {
      Method method = target.getClass().getMethod(methodName);
      method.setAccessible(true);
      return (T) method.invoke(target);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException("cannot call " + methodName + " on " + target.getClass().getName(), e);
    }
  }

  public static <T> T invokeGetter(Object target, String methodName) {
    return invoke(target, methodName);
  }

  public static <T> T callObject(Object target, String methodName) {
    return invoke(target, methodName);
  }

  /** The text of the method's result; "" for null. */
  public static String invokeForText(Object target, String methodName) {
    return stringify(invoke(target, methodName));
  }

  public static String invokeGetterString(Object target, String methodName) {
    return invokeForText(target, methodName);
  }

  public static String callString(Object target, String methodName) {
    return invokeForText(target, methodName);
  }

  /** The value of the field, declared in the object's class or a superclass. */
  public static Object getField(Object target, String fieldName) {
    for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
      try {
        Field field = c.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(target);
      } catch (NoSuchFieldException e) {
        // look in the superclass
      } catch (IllegalAccessException e) {
        throw new IllegalStateException(e);
      }
    }
    throw new IllegalStateException("no field " + fieldName + " in " + target.getClass().getName());
  }

  public static Object readField(Object target, String fieldName) {
    return getField(target, fieldName);
  }

  /** The value's text; "" for null. */
  public static String stringify(Object value) {
    return value == null ? "" : value.toString();
  }

  public static String asString(Object value) {
    return stringify(value);
  }
}
