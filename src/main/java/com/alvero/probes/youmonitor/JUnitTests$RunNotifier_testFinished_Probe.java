/*
 * Ends the current junitTest through JUnitTests.handleExit with no error. Nothing happens if
 * JUnitTests.exitTest() returns false, or if the display name lacks a "(" that comes before a ")".
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class JUnitTests$RunNotifier_testFinished_Probe {

  public static void onEnter(Object description) {
    if (!JUnitTests.exitTest()) {
      return;
    }
    String displayName = Assertions.invokeGetterString(description, "getDisplayName");
    int leftParens = displayName.indexOf('(');
    int rightParens = displayName.indexOf(')');
    if (leftParens == -1 || rightParens == -1 || leftParens > rightParens) {
      return;
    }
    JUnitTests.handleExit("junitTest", null);
  }
}
