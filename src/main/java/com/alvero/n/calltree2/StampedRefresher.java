/*
 * Repaint scheduler that allows a refresh only when the session's modification stamp has moved
 * past the last stamp seen. It forwards refresh to the subclass through refresh2.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.deadlock.RepaintScheduler;
import org.jetbrains.annotations.NotNull;

import javax.swing.JComponent;

public abstract class StampedRefresher extends RepaintScheduler<SampleBlock> {
    private final SnapshotDatabase session;
    /**
     * Starts at -1, so the first stamp of zero or more always allows scheduling.
     */
    private int lastStamp = -1;

    protected StampedRefresher(@NotNull SnapshotDatabase session, @NotNull JComponent componentToUpdate) {
        super(session, componentToUpdate);
        this.session = session;

        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        if (componentToUpdate == null) {
            throw new IllegalArgumentException("Parameter 2 must not be null");
        }
    }

    @Override
    final protected boolean canSchedule() {
        // Example: with lastStamp 7, a stamp of 7 returns false, while a stamp of 9 returns true
        // and stores 9.
        int stamp = session.getModificationStamp(15);
        if (stamp <= lastStamp) {
            return false;
        }
        lastStamp = stamp;
        return true;
    }

    /**
     * Final, so subclasses can hook in only through refresh2.
     */
    @Override
    final protected void refresh() {
        refresh2();
    }

    protected abstract void refresh2();
}
