/*
 * Looks up each node's name in the panel's snapshot, using the node's methodId as the key, and
 * compares the names with the case-insensitive string order.
 */
package com.alvero.deadlock;

import com.alvero.snapshot.CallNode;

import java.util.Comparator;

/**
 * Orders the thread samples of a stack trace panel by thread name, ignoring case.
 */
final class ThreadNameComparator implements Comparator<CallNode> {
  private final StackTracePanel panel;

  ThreadNameComparator(StackTracePanel panel) {
    this.panel = panel;
  }

  @Override
  public int compare(CallNode a, CallNode b) {
    return String.CASE_INSENSITIVE_ORDER.compare(nameOf(a), nameOf(b));
  }

  private String nameOf(CallNode node) {
    String name = panel.snapshot.getThreadName(node.methodId);
    // A missing name compares as empty, so such nodes sort before every named one.
    return name != null ? name : "";
  }
}
