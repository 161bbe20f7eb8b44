/*
 * Part of the profiler agent stand-in (see AgentMain): runs the triggers set on the agent, with the
 * profiler's trigger classes (com.alvero.probes.triggers), which must be on the profiled JVM's class
 * path. Once a second it refreshes TelemetryValues and runs the actions of each timer, CPU and
 * memory trigger whose event has occurred; the actions reach the agent through CallbackProxy.
 * Method triggers need bytecode instrumentation, which the stand-in does not do: they stay idle.
 */
package stubs.agent;

import com.alvero.probes.triggers.EventListener;
import com.alvero.probes.triggers.TelemetryValues;
import com.alvero.probes.triggers.TimerListener;
import com.alvero.probes.triggers.UsageListener;
import com.alvero.probes.triggers.actions.Action;

import java.lang.management.ManagementFactory;

public final class TriggerRunner {
  private static volatile EventListener[] ourListeners = new EventListener[0];
  private static Thread ourThread;

  private TriggerRunner() {
  }

  /** Replaces the running triggers by those of the text; an empty text stops them. */
  public static synchronized void apply(String text) {
    ourListeners = EventListener.parse(text == null ? "" : text);
    if (ourThread == null) {
      ourThread = new Thread(TriggerRunner::run, "Profiler agent stand-in triggers");
      ourThread.setDaemon(true);
      ourThread.start();
    }
  }

  private static void run() {
    while (true) {
      try {
        Thread.sleep(1000);
      }
      catch (InterruptedException e) {
        return;
      }
      TelemetryValues.update();
      long uptimeMs = ManagementFactory.getRuntimeMXBean().getUptime();
      for (EventListener listener : ourListeners) {
        boolean fire = listener instanceof TimerListener ? ((TimerListener)listener).shouldTrigger(uptimeMs)
                     : listener instanceof UsageListener && ((UsageListener)listener).shouldTrigger(uptimeMs);
        if (!fire) continue;
        for (Action action : listener.getActions()) {
          Action.performSafe(action, null, null, null, null, null, null, null, null);
        }
        listener.onActionsCompleted();
      }
    }
  }
}
