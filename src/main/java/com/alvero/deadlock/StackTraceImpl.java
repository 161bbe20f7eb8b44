/*
 * Holds one view at a time and places it either inside its own scroll pane or directly in the
 * center, depending on the scroll pane's visibility flag. Changing that flag re-adds the current
 * view in the other mode. A time point can be stored alongside the view.
 */
package com.alvero.deadlock;

import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.scroll.ContentScrollPane;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Body of a stack trace panel: the thread tree in a scroll pane, or a message shown without it.
 */
final class StackTraceImpl extends JPanel {
  private final SnapshotDatabase snapshot;
  private final ContentScrollPane scrollPane = new ContentScrollPane();
  private JComponent view;
  private TimePoint time;

  StackTraceImpl(SnapshotDatabase snapshot) {
    super(new BorderLayout());
    this.snapshot = snapshot;
  }

  void setView(JComponent view) {
    this.view = view;
    // Everything is removed first, so neither the old view nor the scroll pane is left beside the
    // new one.
    removeAll();
    if (scrollPane.isVisible()) {
      scrollPane.setViewportView(view);
      add(scrollPane, BorderLayout.CENTER);
    } else {
      add(view, BorderLayout.CENTER);
    }
    revalidate();
    repaint();
  }

  /** The point of time the shown stacks belong to. */
  void setFilter(TimePoint time) {
    this.time = time;
  }

  void setScrollPaneVisible(boolean visible) {
    // Nothing happens when the flag is unchanged. Before any view is set, only the flag changes.
    if (scrollPane.isVisible() != visible) {
      scrollPane.setVisible(visible);
      if (view != null) {
        setView(view);
      }
    }
  }
}
