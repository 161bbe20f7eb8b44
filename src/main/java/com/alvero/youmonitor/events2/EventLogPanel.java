/*
 * Swing panel that shows one session's events as a tree table in the chosen view mode. The
 * constructor stores the session and mode, then builds an EventTableModel that reads those fields
 * back from this panel. It makes the model's name column the tree column, installs the
 * auto-expander and fills the panel with the table inside a scroll pane. The panel serves as its
 * own tab component and exposes the table as its context.
 */
package com.alvero.youmonitor.events2;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.deadlock.Formats;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.NotNull;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventLogPanel extends JPanel implements TabContentSource<ProfileNode> {

    @NotNull
    final ViewMode mode;
    final long sessionStart;

    /**
     * Initialized before the constructor body runs, so the model built there can already ask it
     * for comparators, cell renderers and isPlainList.
     */
    final EventTimeProvider<ProfileNode> modeFilter = new FlatListRule(this);

    final TreeTable<ProfileNode> table;

    @NotNull
    final Build session;

    public EventLogPanel(@NotNull Build session, @NotNull ViewMode mode) {
        super(new GridBagLayout());
        this.session = session;
        this.mode = mode;
        // The Maven duration, read once here and passed to the duration column as the full scale
        // of its percent bar. Later changes to the session's time range are not picked up.
        this.sessionStart = session.getStatus().getMavenTrend().getDuration();


        // Must come after session and mode are assigned, because the model reads session, mode,
        // modeFilter and sessionStart from this panel while building its columns.
        EventTableModel model = new EventTableModel(this);
        this.table = new TreeTable<>(model, null, "Nothing to show", new ExportName("Event log"));
        table.setTreeColumn(model.nameColumn);

        TreeAutoExpander.install(table);
        add(new TableScrollPane(table), new LayoutConstraints(0, 3, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    }

    @NotNull
    @Override
    public JComponent createComponent() {
        return this;
    }

    @NotNull
    @Override
    public TreeTable<ProfileNode> getContext() {
        return table;
    }

    @NotNull
    final String formatEventCount(int count) {
        // Wraps the unit-formatted count in parentheses; used as the secondary text beside event
        // and group names.
        return "(" + Formats.formatCountWithUnit(count, "event") + ')';
    }
}
