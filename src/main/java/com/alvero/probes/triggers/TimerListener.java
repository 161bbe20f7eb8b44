/*
 * Listener whose first shouldTrigger call arms a deadline at uptime plus myDelay and returns
 * false. Later calls report whether that deadline is reached, and onActionsCompleted re-arms it
 * from the current uptime.
 */
package com.alvero.probes.triggers;

import com.alvero.runtime.CallbackProxy;

@UILabel("Timer")
public final class TimerListener extends EventListener {

    @UILabel("Delay")
    public Duration myDelay = new Duration(1L, Duration.Unit.HOURS);

    private long myUptimeToTriggerMs;

    public boolean shouldTrigger(long uptimeMs) {
        if (isTriggerCountExceeded()) {
            return false;
        }

        // Zero means the deadline is not yet armed.
        if (myUptimeToTriggerMs != 0) {
            return uptimeMs >= myUptimeToTriggerMs;
        } else {
            myUptimeToTriggerMs = uptimeMs + myDelay.getMilliseconds();
            return false;
        }
    }

    @Override
    public void onActionsCompleted() {
        super.onActionsCompleted();
        myUptimeToTriggerMs = CallbackProxy.getInstance().getUptimeMs() + myDelay.getMilliseconds();
    }
}
