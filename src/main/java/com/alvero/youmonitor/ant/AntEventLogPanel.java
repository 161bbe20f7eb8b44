/*
 * Tab that shows a build's Ant events in a tree table filling a scroll pane; the tab host gets the
 * panel itself as its component and the table as its context.
 */
package com.alvero.youmonitor.ant;

import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.views.TabContentSource;
import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.log.Build;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Tab listing a session's Ant targets and tasks in a tree table, laid out by mode.
 */
public final class AntEventLogPanel extends JPanel implements TabContentSource<ProfileNode> {
  final TreeTable<ProfileNode> list;
  final Build context;
  final EventMode mode;
  final long startTime;
  /** Both list modes take times from the task group rows; the timeline takes each event's own. */
  final EventTimeProvider<ProfileNode> filter = new EventTimeProvider<ProfileNode>() {
    @Override
    public boolean isPlainList() {
      return mode != EventMode.TIMELINE;
    }
  };

  public AntEventLogPanel(Build context, EventMode mode) {
    super(new GridBagLayout());
    // Null arguments are refused up front, before any field or child component is set.
    if (context == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (mode == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.context = context;
    this.mode = mode;
    // The same Ant duration that AntSummaryPanel shows.
    startTime = context.getStatus().getAntTrend().getDuration();

    // The model is built from this panel, so context, mode and startTime are assigned before it.
    EventTableModel model = new EventTableModel(this);
    list = new TreeTable<>(model, null, "Nothing to show", new ExportName("Event log"));
    // Expand handles go in the Name column, whose index the model exposes as nameColumn.
    list.setTreeColumn(model.nameColumn);
    TreeAutoExpander.install(list);

    // Weights of 1.0 with Fill.BOTH let the scroll pane take all of the panel's spare space.
    add(new TableScrollPane(list), new LayoutConstraints(0, 3, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
  }

  /** For example, 1 gives "(1 call)" and 3 gives "(3 calls)". */
  String formatCallCount(int count) {
    return "(" + count + (count == 1 ? " call)" : " calls)");
  }

  @Override
  public JComponent createComponent() {
    return this;
  }

  @Override
  public TreeTable<ProfileNode> getContext() {
    return list;
  }
}
