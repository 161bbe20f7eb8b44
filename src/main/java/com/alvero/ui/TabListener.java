/*
 * Keeps the TabsPanel in step with snapshot lifecycle events. When a snapshot opens, a new tab is
 * created and selected; when one closes, its tab is removed.
 */
package com.alvero.ui;

import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.SnapshotListener;
import com.alvero.util.UnexpectedValueException;

import javax.swing.JComponent;

final class TabListener extends SnapshotListener {
  final TabsPanel owner;

  TabListener(TabsPanel owner) {
    this.owner = owner;
  }

  @Override
  public void onOpened(final SnapshotDatabase b) {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Tab creation and selection are deferred to the event dispatch thread.
    SwingUtils.runOnEdt(() -> {
      JComponent c = owner.openSnapshotTab(b);
      owner.select(c);
    });
  }

  @Override
  public void onClosed(final SnapshotDatabase b) {
    if (b == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    // Scans the tabs for the TabbedPane whose clearFocusTarget equals the snapshot and removes
    // only the first match. If there is no match, UnexpectedValueException is thrown.
    for (int i = 0; i < owner.getTabCount(); i++) {
      final JComponent c = owner.getTab(i);
      if (c instanceof TabbedPane) {
        final TabbedPane tabbedPane = (TabbedPane) c;
        if (tabbedPane.clearFocusTarget().equals(b)) {
          owner.removeTab(tabbedPane);
          return;
        }
      }
    }
    throw new UnexpectedValueException(b);
  }
}
