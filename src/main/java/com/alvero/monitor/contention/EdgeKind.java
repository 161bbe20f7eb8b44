/*
 * Kind of edge endpoint: BLOCKER owns the monitor, BLOCKED waits on another thread, WAITING marks
 * a self-loop.
 */
package com.alvero.monitor.contention;

public enum EdgeKind {
    BLOCKER,
    BLOCKED,
    WAITING
}
