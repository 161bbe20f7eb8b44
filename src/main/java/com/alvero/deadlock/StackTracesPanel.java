/*
 * Collects the snapshot's out-of-memory markers and sorts them by their owner thread's name,
 * ignoring case. Each marker then adds one thread node with its stack to a single stack trace
 * view, and that view fills the panel.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.OutOfMemoryMarker;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.timeline.StackTraceView;
import com.alvero.ui.timeline.ThreadNode2;

import java.awt.BorderLayout;
import java.util.ArrayList;

import javax.swing.JPanel;

/**
 * Threads tab of a plain HPROF snapshot, which has no thread telemetry: the stack of every thread
 * the heap dump recorded, by thread name.
 */
final class StackTracesPanel extends JPanel {
  StackTracesPanel(SnapshotDatabase snapshot) {
    super(new BorderLayout());
    // Copied into a list so it can be sorted without altering the snapshot's map.
    ArrayList<OutOfMemoryMarker> threads = new ArrayList<>(snapshot.outOfMemoryMarkers.valueCollection());
    threads.sort((a, b) -> String.CASE_INSENSITIVE_ORDER.compare(nameOf(snapshot, a), nameOf(snapshot, b)));
    StackTraceView view = new StackTraceView(snapshot, false);
    for (OutOfMemoryMarker thread : threads) {
      ThreadNode2 node = view.createThreadNode(thread);
      view.addStackChildren(thread.getDepth(), node);
    }
    add(view.createView(), BorderLayout.CENTER);
  }

  private static String nameOf(SnapshotDatabase snapshot, OutOfMemoryMarker thread) {
    String name = snapshot.getThreadName(thread.getOwnerId());
    // A thread with no name compares as the empty string, so unnamed threads sort before named
    // ones.
    return name != null ? name : "";
  }
}
