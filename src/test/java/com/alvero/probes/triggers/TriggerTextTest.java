/*
 * Round-trips a MethodListener and a TimerListener through serializeListeners and parse, checks
 * how Duration text is parsed and printed, and steps a CpuUsageListener through shouldTrigger with
 * hand-set CPU usage and times.
 */
package com.alvero.probes.triggers;

import com.alvero.probes.triggers.actions.CaptureHprofSnapshotAction;
import com.alvero.probes.triggers.actions.PrintMessageAction;
import com.alvero.probes.triggers.actions.RecordMethodInvocationAction;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The text form of triggers as the editor writes it and the agent reads it.
 */
class TriggerTextTest {
  @Test
  void triggersSurviveTheirTextForm() {
    MethodListener method = new MethodListener();
    method.myMethodPattern = "java.util.ArrayList : add(*)";
    method.getOnEnterActions().add(new PrintMessageAction("entered ${METHOD_NAME} with a b"));
    method.getOnReturnActions().add(new RecordMethodInvocationAction());
    method.getOnExceptionActions().add(new CaptureHprofSnapshotAction());
    TimerListener timer = new TimerListener();
    timer.myDelay = new Duration(250L, Duration.Unit.MILLISECONDS);
    timer.myMaxTriggerCount = 2;
    // In the text form \s stands for a space, so the parsed file name reads "on timer".
    timer.addAction("CaptureHprofSnapshot fileName=on\\stimer");

    String text = EventListener.serializeListeners(new EventListener[]{method, timer});
    // The comment, the unknown listener with its indented action and the blank line are all
    // dropped; only the two serialized listeners come back, and they print to the same text.
    EventListener[] parsed = EventListener.parse("# comment\nUnknownListener x=1\n  PrintMessage message=lost\n\n" + text);

    assertEquals(2, parsed.length);
    assertEquals(text, EventListener.serializeListeners(parsed));
    MethodListener m = (MethodListener)parsed[0];
    assertEquals("java.util.ArrayList : add(*)", m.myMethodPattern);
    assertEquals("entered ${METHOD_NAME} with a b", ((PrintMessageAction)m.getOnEnterActions().get(0)).myMessage);
    assertTrue(m.hasRecordMethodInvocationActions());
    // The action is at index 0 in the return actions; removing it leaves the exception action in
    // place.
    assertEquals(0, MethodListener.findRecordMethodInvocationAction(m.getOnReturnActions()));
    m.removeRecordMethodInvocationActions();
    assertFalse(m.hasRecordMethodInvocationActions());
    assertEquals(1, m.getOnExceptionActions().size());

    TimerListener t = (TimerListener)parsed[1];
    assertEquals(250L, t.myDelay.getMilliseconds());
    assertEquals("on timer", ((CaptureHprofSnapshotAction)t.getActions().get(0)).myFileName);
    // With myMaxTriggerCount 2, the count is exceeded only after the second completed run.
    t.onActionsCompleted();
    assertFalse(t.isTriggerCountExceeded());
    t.onActionsCompleted();
    assertTrue(t.isTriggerCountExceeded());
  }

  @Test
  void durationTextNamesItsUnit() {
    assertEquals(300000L, new Duration("5m").getMilliseconds());
    assertEquals(250L, new Duration("250ms").getMilliseconds());
    // A bare number is read in seconds.
    assertEquals(Duration.Unit.SECONDS, new Duration("30").myUnit);
    assertEquals(-1000L, new Duration("-1s").getMilliseconds());
    assertEquals("2h", new Duration(2L, Duration.Unit.HOURS).getSerialized());
    assertThrows(NumberFormatException.class, () -> new Duration("x5s"));
  }

  @Test
  void usageTriggerWaitsForTheMinimumTimeAboveThreshold() {
    CpuUsageListener listener = new CpuUsageListener();
    listener.myUsageThresholdPercent = 50;
    // Two seconds: at 80 percent, above the 50 threshold, timing starts at 1000, so the listener
    // does not fire at 2500 and fires at 3000.
    listener.myMinimumTimeToActivate = new Duration(2L);
    TelemetryValues.ourCpuUsagePercent = 80;
    assertFalse(listener.shouldTrigger(1000));
    assertFalse(listener.shouldTrigger(2500));
    assertTrue(listener.shouldTrigger(3000));
    // the time restarts after firing and when the usage drops
    assertFalse(listener.shouldTrigger(3500));
    // Dropping to 10 percent resets the clock; once usage is back at 80 from 6500, it fires only
    // at 8500, 2000 later.
    TelemetryValues.ourCpuUsagePercent = 10;
    assertFalse(listener.shouldTrigger(6000));
    TelemetryValues.ourCpuUsagePercent = 80;
    assertFalse(listener.shouldTrigger(6500));
    assertTrue(listener.shouldTrigger(8500));
  }
}
