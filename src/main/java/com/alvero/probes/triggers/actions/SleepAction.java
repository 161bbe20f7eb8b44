/*
 * Trigger action that blocks the calling thread for myDuration in milliseconds, a Duration built
 * from 30 by default; an interrupt ends the sleep early.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.UILabel;

public final class SleepAction extends Action {
  @UILabel("Time to sleep")
  public Duration myDuration = new Duration(30L);

  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
    try {
      Thread.sleep(myDuration.getMilliseconds());
    } catch (InterruptedException ignored) {}
  }
}
