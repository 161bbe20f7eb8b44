/*
 * Swing panel that shows a build's events as a tree table and hands that table out as its tab
 * content context. The constructor wires a table model, which receives this panel, to a tree table
 * whose tree column is the model's name column, turns on automatic expansion, and puts it in a
 * scroll pane.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.Build;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class EventLogPanel extends JPanel implements TabContentSource<Event> {

    final Build build;
    final DisplayMode options;
    final long buildNumber;
    final TreeTable<Event> eventTable;

    final EventTimeProvider<Event> eventSelector = new ListTimeProvider(this);

    public EventLogPanel(Build build, DisplayMode options) {
        super(new GridBagLayout());
        this.build = build;
        this.options = options;

        // The value stored as buildNumber is the build's duration, not a separate number.
        buildNumber = build.getDuration();

        EventTableModel tableModel = new EventTableModel(this);
        eventTable = new TreeTable<Event>(
                tableModel,
                null,
                "Nothing to show",
                new ExportName("Event log"));
        eventTable.setTreeColumn(tableModel.nameColumn);
        TreeAutoExpander.install(eventTable);

        // Weights of 1.0 with Fill.BOTH let the table take all spare space in the panel.
        add(new TableScrollPane(eventTable), new LayoutConstraints(0, 3, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    }

    @Override
    public JComponent createComponent() {
        return this;
    }

    @Override
    public TreeTable<Event> getContext() {
        return eventTable;
    }
}
