/*
 * Tree walker that looks for the row of a given thread whose call frame index equals frameId,
 * storing the matching row in result. Threads are compared by identity.
 */
package com.alvero.calltree;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileThread;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeWalker;
import com.alvero.util.ObjectRef;

final class NodeFinder extends TreeWalker {
  
  final ProfileThread thread;
  
  final int frameId;
  
  final ObjectRef result;

  public NodeFinder(FilteredTreeModel model0, ProfileThread thread0, int frameId0, ObjectRef result0) {
	super(model0);
    this.thread = thread0;
    this.frameId = frameId0;
    this.result = result0;
  }

  /**
   * Returns false only for the matching row, after storing it; every other row, including
   * non-RowData rows, other threads and other data, returns true.
   */
  protected boolean matchesTarget(Row object) {
    if (object == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (!(object instanceof RowData)) {
      return true;
    }

    RowData nv = (RowData)object;
    if (nv.source != thread) {
      return true;
    }
    Object data = nv.data;
    if (!(data instanceof CallFrame)) {
      return true;
    }
    if (((CallFrame)data).getIndex() == frameId) {
      result.setValue(object);
      return false;
    }

    return true;
  }

  @Override
  protected boolean accept(Object node) {
    if (node == null) throw new IllegalArgumentException("Parameter 1 must not be null");

	Row validNode = (Row)node;
    return matchesTarget(validNode);
  }

}
