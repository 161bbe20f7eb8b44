/*
 * Checks DeadlockDetector.findDeadlocks on made-up ThreadInfoRes records: it groups a lock cycle,
 * keeps threads flagged deadlocked outside any cycle as their own group, and skips plain waiters,
 * whatever order the threads come in.
 */
package com.alvero.deadlock;

import com.alvero.runtime.StackTraceElementRes;
import com.alvero.runtime.ThreadInfoRes;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The Deadlocks tab's search on a thread dump the test makes. */
class DeadlockDetectorTest {
  private static final int BLOCKED = Thread.State.BLOCKED.ordinal();

  /**
   * Every thread is BLOCKED with an empty stack. Its lock name comes from the owner id, and -1
   * marks no owner.
   */
  private static ThreadInfoRes thread(long id, long lockOwner, boolean deadlocked) {
    return new ThreadInfoRes(id, "t" + id, BLOCKED, "lock" + lockOwner, lockOwner, deadlocked, new StackTraceElementRes[0]);
  }

  @Test
  void findsTheLockCycleAndThreadsTheJvmFlagsAlone() {
    ThreadInfoRes running = thread(1, -1, false);
    ThreadInfoRes a = thread(2, 3, true);
    ThreadInfoRes b = thread(3, 2, true);
    ThreadInfoRes waiter = thread(4, 1, false);
    ThreadInfoRes flagged = thread(5, -1, true);

    // Threads 2 and 3 wait for each other. Thread 4 waits for thread 1, which waits for no one.
    // Thread 5 has no owner but carries the deadlocked flag.
    ArrayList<ThreadInfoRes[]> deadlocks = DeadlockDetector.findDeadlocks(running, a, b, waiter, flagged);

    assertEquals(2, deadlocks.size());
    assertArrayEquals(new ThreadInfoRes[]{a, b}, deadlocks.get(0));
    // A thread the JVM reports as deadlocked outside any cycle found stands alone.
    assertEquals(1, deadlocks.get(1).length);
    assertSame(flagged, deadlocks.get(1)[0]);
    // With no cycle and no flag, the result is empty rather than null.
    assertEquals(0, DeadlockDetector.findDeadlocks(running, waiter).size());
    // A waiter met first, whose owner waits for no one, does not end the search for the cycle.
    assertArrayEquals(new ThreadInfoRes[]{a, b}, DeadlockDetector.findDeadlocks(waiter, running, a, b).get(0));
  }
}
