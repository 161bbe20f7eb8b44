/*
 * Starts a junitTest named by the runtime class and getName() when JUnitTests.enterTest() allows.
 * On exit it ends the test with the thrown error, if any, when JUnitTests.exitTest() allows.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;
import org.jetbrains.annotations.Nullable;

public final class JUnitTests$TestCase_run_Probe {

  public static void onEnter(Object self) {
    if (!JUnitTests.enterTest()) {
      return;
    }
    Class<?> testClass = self.getClass();
    JUnitTests.handleEnter(testClass.getName(), "junitTest", Assertions.invokeGetterString(self, "getName"));
  }

  public static void onExit(@Nullable Throwable error) {
    if (!JUnitTests.exitTest()) {
      return;
    }
    JUnitTests.handleExit("junitTest", error);
  }
}
