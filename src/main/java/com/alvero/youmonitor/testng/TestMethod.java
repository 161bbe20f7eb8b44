/*
 * The concrete TestNG test event. Its filter matches only this final class, so the test-only
 * grouping mode leaves out other AbstractTestMethod kinds.
 */
package com.alvero.youmonitor.testng;

import com.alvero.youmonitor.EventFilter;

/**
 * A TestNG test method ("testngMethod").
 */
public final class TestMethod extends AbstractTestMethod {
  public static final EventFilter methodMatcher = event -> event instanceof TestMethod;

  public TestMethod(long timestamp, String className, String methodName) {
    super(timestamp, className, methodName);
  }

  @Override
  public String describe() {
    return "TestNG test";
  }
}
