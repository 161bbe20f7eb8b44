/*
 * Spin lock built on an AtomicBoolean: lock retries a compare-and-set every 100 ms until it wins,
 * and unlock flips the flag back. The lock is not tied to a thread, so any thread may unlock it,
 * and a second lock call from the holder waits until someone else unlocks. Debug tracing goes
 * through the shared Log facade.
 */
package com.alvero.util;

import com.alvero.snapshot.ConfigProperties;
import java.util.concurrent.atomic.AtomicBoolean;

public class DebugLock {
  /**
   * Read once when the class loads, so changing the property later has no effect on tracing.
   */
  private static final boolean debug = ConfigProperties.getBoolean("yjp.mutex.debug", false);
  private final AtomicBoolean locked = new AtomicBoolean();

  /**
   * Logs only when the debug property is on; failures in unlock use logMessage directly so they
   * are never hidden.
   */
  private void logDebug(String logMessage, String debugContext) {
    if (logMessage == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (debugContext == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (debug) {
      logMessage(logMessage, debugContext);
    }
  }

  private void logMessage(String logMessage, String debugContext) {
    if (logMessage == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (debugContext == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    // The hashCode tells apart messages from different lock instances, and the thread name shows
    // who waited or held the lock.
    Log.info("mutex:" + hashCode() + " @" + debugContext + " " + Thread.currentThread().getName() + ": " + logMessage);
  }

  public void lock(String debugContext) {
    if (debugContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Logs only on the first failed attempt, so a long wait produces a single "trying" line
    // instead of one every 100 ms.
    boolean shouldLockMessage = true;
    while (!locked.compareAndSet(false, true)) {
      if (shouldLockMessage) {
        shouldLockMessage = false;
        logDebug("trying to lock...", debugContext);
      }
      Assertions.sleep(100L);
    }
    logDebug("locked", debugContext);
  }

  public void unlock(String debugContext) {
    if (debugContext == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Succeeds only if the lock was held; unlocking a free lock is logged as an error and then
    // reported through Asserts.fail.
    final boolean unlocked = locked.compareAndSet(true, false);
    if (unlocked) {
      logDebug("unlocked", debugContext);
    } else {
      logMessage("error: unlock failed", debugContext);
    }
    if (!unlocked) {
      Asserts.fail();
    }
  }
}
