/*
 * Ties one repository's log source to its event-group index and trend view. The constructor
 * creates the source from the descriptor and loads it, or synchronizes it when it is a MasterSync
 * and autoConnect is set. It then builds the index from the entries and only afterwards registers
 * the listener that forwards later changes, so no change reaches an unbuilt index. dispose unloads
 * the source, detaches the listener and clears the trends.
 */
package com.alvero.youmonitor.log;

import com.alvero.report.UsageStatistics;
import com.alvero.util.Digests;
import com.alvero.youmonitor.repository.Repository;
import com.alvero.youmonitor.metrics2.TrendManager;
import org.jetbrains.annotations.NotNull;

import java.util.List;

import javax.swing.Icon;

public final class LogSourceModel {

    private final LogSource source;
    private final LogChangeListener listener;
    private final TrendManager view;

    final EventGroupIndex index;

    public LogSourceModel(@NotNull Repository descriptor, boolean autoConnect) {
        this.source = descriptor.createRoot();
        listener = new SourceChangeForwarder();
        view = new TrendManager(this);

        if (source instanceof MasterSync && autoConnect) {
            ((MasterSync) source).synchronize();
        }
        else {
            source.load();
        }

        index = new EventGroupIndex(source);
        source.addListener(listener);

        view.loadTrends();
    }

    @NotNull
    public String getName() {
        return getDescriptor().getId();
    }

    @NotNull
    public TrendManager getView() {
        return view;
    }

    public final void dispose() {
        source.unload();
        synchronized (this) {
            source.removeListener(listener);
            view.clearTrends();
        }
    }

    @NotNull
    public final LogSource getSource() {
        return source;
    }

    @NotNull
    public final List<? extends Build> getEvents() {
        List list = index.snapshotGroups();
        // Records the largest build count seen for this repository under a SHA-256 digest of its
        // name rather than the name itself.
        UsageStatistics.recordMax("buildCount", Digests.sha256(getName()), list.size());
        return list;
    }

    @NotNull
    public final Repository getDescriptor() {
        return getSource().getDescriptor();
    }

    @NotNull
    public final String getTitle() {
        return getDescriptor().getDisplayName();
    }

    @NotNull
    public final Icon getIcon() {
        return getDescriptor().getIcon();
    }

    private final class SourceChangeForwarder implements LogChangeListener {

        @Override
        public void onChanged(@NotNull List<LogEntry> added, @NotNull List<LogEntry> removed, @NotNull List<LogEntry> changed) {
            index.updateEntries(added, removed, changed);
        }
    }
}
