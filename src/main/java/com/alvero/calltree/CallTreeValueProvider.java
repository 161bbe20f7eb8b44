/*
 * Answers context queries from the tree table's single selected row, so actions can read the
 * selected call frame, method, source point or thread. Each key is resolved from the selection on
 * every call, and a key without a branch or a selection of the wrong kind yields null.
 */
package com.alvero.calltree;

import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodProbe;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;
import com.alvero.treetable.TreeTable;

public class CallTreeValueProvider extends UiContext{
 
  private final TreeTable node;

  public CallTreeValueProvider(TreeTable node0) {
    if (node0 == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.node = node0;
  }
  
  @Override
  public Object getValue(ContextKey key) {
    if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (ContextKey.CALL_FRAME == key) {
      RowData nv = currentCallNode();
      if (nv == null) return null;
      if (nv.data instanceof CallFrame) {
        return nv.data;
      }
      return null;
      
    } else if (ContextKey.METHOD == key) {
      MethodProbe method = currentMethod();
      if (method != null) return method;
      RowData nv = currentCallNode();
      if (nv == null) return null;
      if (nv.data instanceof SourcePoint) {
        return ((SourcePoint)nv.data).method;
      }
      return null;
      
    } else if (ContextKey.SOURCE_POINT == key) {
      RowData nv = currentCallNode();
      if (nv == null) return null;
      if (nv.data instanceof SourcePoint) {
        return nv.data;
      }
      return null;
      
    } else if (ContextKey.THREAD == key) {
      // Any RowData gives its source thread, whatever its data.
      RowData nv = currentCallNode();
      if (nv == null) return null;
      return nv.source;

    }
    return null;
  }
  
  /**
   * Null unless the single selection is a RowData.
   */
  protected final RowData currentCallNode() {
    Object selection = node.getSingleSelected();
    if (selection instanceof RowData) return (RowData)selection;
    return null;
  }
  
  protected final MethodProbe currentMethod() {
    Object selection = node.getSingleSelected();
    if (selection instanceof MethodProbe) return (MethodProbe)selection;
    return null;
  }
  
}
