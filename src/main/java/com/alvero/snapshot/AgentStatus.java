/*
 * Reports whether an agent is active, plus an integer level.
 */
package com.alvero.snapshot;

public interface AgentStatus {
    public boolean isActive();
    public int getLevel();
}
