/*
 * Records whether a call failed, through a throwable or a message. Each fail overload sets only
 * its own field, and failed is true once either is set.
 */
package com.alvero.probes;

public class CallStatus {
  private Throwable myThrowable = null;
  private String myFailureMessage;

  public void fail(Throwable throwable) {
    myThrowable = throwable;
  }

  public void fail(String message) {
    myFailureMessage = message;
  }

  public Throwable getThrowable() {
    return myThrowable;
  }

  public boolean failed() {
    return myThrowable != null || myFailureMessage != null;
  }

  @Override
  public String toString() {
    return "CallStatus{" + myFailureMessage + ";" + myThrowable + "}";
  }
}
