/*
 * Event filters test either a timestamp alone or a timestamp together with a thread id.
 */
package com.alvero.snapshot;

public abstract class TimeFilter {
    public abstract boolean matchesTime(long time);

    public abstract boolean matches(long time, int threadId);
}
