/*
 * Shows one or more thread stacks in a copyable view above an Apply filters checkbox. Callers fill
 * entries and then call rebuild, which builds a fresh StackTraceView with one thread node per
 * entry and swaps it in place of the previous view.
 */
package com.alvero.n.allocations;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.settings.BooleanPreference;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.timeline.StackTraceView;
import com.alvero.ui.timeline.ThreadNode2;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

class StackTracePanel extends JPanel {
  public StackTracePanel(SnapshotDatabase names) {
    super(new BorderLayout());
    this.names = names;

    // The checkbox state persists as a preference, and toggling it rebuilds the view with or
    // without filters.
    applyFiltersBox =
      new BooleanPreference("quickinfo.stack_trace.apply_filters", true).bindCheckBox(
        SwingUtil.checkBox("_Apply filters"), c -> rebuild());
    add(applyFiltersBox, BorderLayout.SOUTH);
  }

  final void rebuild() {
    StackTraceView table = new StackTraceView(names, applyFiltersBox.isSelected());
    table.setTreeVisible(false);
    for (StackEntry entry : entries) {
      ThreadNode2 node = new ThreadNode2(entry.label, entry.stackTraceId, false);
      table.addNode(node);
      node.setChildren(table.buildStackFrames(entry.depth, entry.refs));
    }
    // Removing the old view first leaves only the new one in the center.
    if (resultComponent != null) remove(resultComponent);
    resultComponent = table.createCopyablePanel();
    add(resultComponent, BorderLayout.CENTER);
    revalidate();
    repaint();
  }

  final ArrayList<StackEntry> entries = new ArrayList<>();
  JComponent resultComponent;
  private final SnapshotDatabase names;
  JCheckBox applyFiltersBox;
}
