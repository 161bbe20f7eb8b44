/*
 * Immutable holder for one thread's dump data, set once by the constructor and read through public
 * final fields. The stack array reference is stored as passed, so the caller and this object share
 * the same array.
 */
package com.alvero.runtime;

/**
 * One thread of a JVM thread dump as the agent reports it. myStateOrdinal is a Thread.State
 * ordinal, myLockOwnerId is -1 when no thread owns the lock the thread waits for.
 */
public final class ThreadInfoRes {
  public final long myThreadId;
  public final String myThreadName;
  /**
   * Map this back with Thread.State.values()[myStateOrdinal]; an ordinal outside that range throws
   * at that lookup.
   */
  public final int myStateOrdinal;
  public final String myLockName;
  public final long myLockOwnerId;
  public final boolean myIsDeadlocked;
  public final StackTraceElementRes[] myStackTraceElements;

  public ThreadInfoRes(long threadId, String threadName, int stateOrdinal, String lockName, long lockOwnerId,
                       boolean deadlocked, StackTraceElementRes[] stackTraceElements) {
    myThreadId = threadId;
    myThreadName = threadName;
    myStateOrdinal = stateOrdinal;
    myLockName = lockName;
    myLockOwnerId = lockOwnerId;
    myIsDeadlocked = deadlocked;
    myStackTraceElements = stackTraceElements;
  }
}
