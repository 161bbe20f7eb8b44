/*
 * One contention record between a waiting thread and the thread owning the monitor, with the
 * monitor's class, the back-trace frame, a time and a count. Its endpoints become tree grouping
 * keys through getEndpoint.
 */
package com.alvero.monitor.contention;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileThread;
import com.alvero.heap.model.ClassName;
import com.alvero.util.UnexpectedValueException;

public final class ContentionEdge {
    final ThreadMonitorNode waiter;
    private final ThreadMonitorNode owner;
    private final ClassName classRef;
    final CallFrame backTrace;
    final long time;
    final long count;

    public ContentionEdge(final ProfileThread waiter, final ProfileThread owner, final com.alvero.deobfuscator.ClassName classSymbol, final CallFrame backTrace, final long time, final long count) {
        if (waiter == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (owner == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
        // A null class symbol leaves the class endpoint null.
        this.classRef = (classSymbol == null) ? null : ClassName.of(classSymbol);
        this.backTrace = backTrace;
        this.time = time;
        this.count = count;
        // Equal threads share one WAITING node as both endpoints, which isSelfLoop detects by
        // identity. Otherwise the waiter is BLOCKED and the owner is BLOCKER, so one thread in the
        // two roles gives unequal keys.
        if (waiter.equals(owner)) {
            this.waiter = new ThreadMonitorNode(waiter, EdgeKind.WAITING);
            this.owner = this.waiter;
        }
        else {
            this.waiter = new ThreadMonitorNode(waiter, EdgeKind.BLOCKED);
            this.owner = new ThreadMonitorNode(owner, EdgeKind.BLOCKER);
        }
    }

    public boolean isSelfLoop() {
        return this.waiter == this.owner;
    }

    public Object getEndpoint(final ThreadRole role) {
        switch (role) {
            case WAITER: {
                return this.waiter;
            }
            case OWNER: {
                return this.owner;
            }
            case CLASS: {
                return this.classRef;
            }
            // Any role not handled above throws instead of returning null.
            default: {
                throw new UnexpectedValueException(role);
            }
        }
    }
}
