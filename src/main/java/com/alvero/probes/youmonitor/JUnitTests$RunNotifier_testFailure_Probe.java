/*
 * Writes a junitTest modify event whose error is the exception of the reported failure.
 */
package com.alvero.probes.youmonitor;

import com.alvero.util.Assertions;

public final class JUnitTests$RunNotifier_testFailure_Probe {

  public static void onEnter(Object failure) {
    Throwable error = (Throwable) Assertions.invokeGetter(failure, "getException");
    EventWriter.getInstance().modifyEvent("junitTest", error).flush();
  }
}
