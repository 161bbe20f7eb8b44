/*
 * Trigger action holding a maximum wait time, a Duration built from 30 by default, whose label
 * says -1 means no limit; its actionPerformed makes no calls.
 */
package com.alvero.probes.triggers.actions;

import com.alvero.probes.triggers.Duration;
import com.alvero.probes.triggers.UILabel;

public final class WaitForEventToFinishAction extends Action {
  @UILabel("Maximum time to wait for the event to finish (-1 for infinite)")
  public Duration myMaxTimeToWait = new Duration(30L);

  @Override
  public void actionPerformed(Object object, Class typed, String symbol, String unstripped, String signature, Object[] parameters, Object value, Throwable exception) {
  }
}
