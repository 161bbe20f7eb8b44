/*
 * Once JUnitTests.enterTest() allows it, splits a display name such as "testFoo(a.FooTest)" into
 * method "testFoo" and class "a.FooTest" and hands them to JUnitTests.handleEnter. Names without
 * "(" before ")" are skipped.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class JUnitTests$RunNotifier_testStarted_Probe {

  public static void onReturn(Object description) {
    if (!JUnitTests.enterTest()) {
      return;
    }
    String displayName = Assertions.invokeGetterString(description, "getDisplayName");
    int paren1 = displayName.indexOf('(');
    int paren2 = displayName.indexOf(')');
    if (paren1 == -1 || paren2 == -1 || paren1 > paren2) {
      return;
    }
    String testName = displayName.substring(0, paren1);
    String testClass = displayName.substring(paren1 + 1, paren2);
    JUnitTests.handleEnter(testClass, "junitTest", testName);
  }
}
