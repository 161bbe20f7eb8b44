/*
 * Keeps a nesting depth per thread, which enterTest and exitTest raise and lower around each test
 * hook. handleEnter and handleExit write the start and end events through EventWriter and flush
 * each one at once.
 */
package com.alvero.probes.youmonitor;

import org.jetbrains.annotations.Nullable;

/**
 * Shared by the JUnit probes. A test can be seen by several hooks at once (the JUnit 4 notifier
 * and a JUnit 3 test case run inside it); only the outermost writes its events.
 */
public final class JUnitTests {
  /**
   * A one-element array lets the count change in place without boxing a new Integer for each test.
   */
  private static final ThreadLocal<int[]> ourDepth = ThreadLocal.withInitial(() -> new int[1]);

  private JUnitTests() {
  }

  /** True when this is the outermost test start on the thread. */
  static boolean enterTest() {
    // A change from depth 0 to 1 returns true; a nested start, from 1 to 2, returns false.
    return ourDepth.get()[0]++ == 0;
  }

  /** True when this ends the outermost test on the thread. */
  static boolean exitTest() {
    int[] depth = ourDepth.get();
    // An exit without a matching enter leaves the depth at 0, so the depth never goes negative.
    if (depth[0] == 0) {
      return false;
    }
    return --depth[0] == 0;
  }

  static void handleEnter(String className, String type, String methodName) {
    EventWriter.getInstance().startEvent(type)
      .append("class", className)
      .append("method", methodName)
      .flush();
  }

  static void handleExit(String type, @Nullable Throwable error) {
    EventWriter.getInstance().endEvent(type, error).flush();
  }
}
