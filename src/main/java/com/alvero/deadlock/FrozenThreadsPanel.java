/*
 * Builds one stack trace view for a set of frozen threads and lets it fill the panel. Each thread
 * becomes a node labeled with its name from the session, and the stack from its frame is attached
 * beneath that node.
 */
package com.alvero.deadlock;

import com.alvero.runtime.FrozenThreadInfo;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.timeline.StackTraceView;
import com.alvero.ui.timeline.ThreadNode2;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * The frozen threads of a deadlock report: one row per thread, named from the live database, with
 * the stack of the frame it stays at below it.
 */
final class FrozenThreadsPanel extends JPanel {
  FrozenThreadsPanel(SnapshotDatabase session, FrozenThreadInfo[] threads) {
    super(new BorderLayout());
    StackTraceView view = new StackTraceView(session, false);
    view.setTreeVisible(false);
    for (FrozenThreadInfo thread : threads) {
      // The thread id myTrn is both the key for the name lookup and the id given to the node.
      ThreadNode2 node = new ThreadNode2(session.getThreadName(thread.myTrn), thread.myTrn, false);
      view.addNode(node);
      view.addStackChildren(thread.myFrame, node);
    }
    add(view.createView(), BorderLayout.CENTER);
  }
}
