/*
 * Sidebar entry used when a snapshot has call counts but no timed CPU data. Each createContent
 * call builds a new call-counting panel with the minimalistic popup actions and a message for a
 * pattern that matches nothing.
 */
package com.alvero.actions;

import javax.swing.JComponent;

import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.actions.ActionGroups;
import com.alvero.calltree.CallCountingPanel;
import com.alvero.export.ExportName;
import com.alvero.snapshot.SnapshotDatabase;
import org.jetbrains.annotations.NotNull;

final class CallCountingNode extends NamedItem {
  final SnapshotDatabase session;

  public CallCountingNode(final String title, final SnapshotDatabase session) {
    super(title);
    this.session = session;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    final CallCountingPanel panel = new CallCountingPanel(session, "call-counting", new ExportName("Call counting"), ActionGroups.minimalisticPopupGroup(), "Nothing matches the pattern");
    return panel;
  }
}
