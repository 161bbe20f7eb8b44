/*
 * Repaint scheduler for the live Events view; its refresh only asks the alarm notifier to check
 * alarms.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.deadlock.RepaintScheduler;

import javax.swing.JComponent;

class ProbeLoaderTask extends RepaintScheduler<SampleBlock> {
    final AlarmNotifier loader;
    final EventsPanel owner;

    ProbeLoaderTask(EventsPanel owner, RecordSource dataSource,
        JComponent componentToUpdate, AlarmNotifier loader)
    {
        super(dataSource, componentToUpdate);
        this.owner = owner;
        this.loader = loader;
    }

    /**
     * Reports the component as always showing, whatever its actual visibility.
     */
    @Override
    protected boolean isComponentShowing() {
        return true;
    }

    @Override
    protected void refresh() {
        loader.checkAlarms();
    }
}
