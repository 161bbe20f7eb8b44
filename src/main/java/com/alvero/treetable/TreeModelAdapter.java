/*
 * Presents a FilteredTreeModel to JTree as a raw TreeModel. The root is the model's rootMarker
 * object, and each incoming parent or node passes through model.unwrap before child, count, leaf
 * and index queries. Listeners are kept in a plain list that TreeModelEventRelay reads to forward
 * change notifications; the relay is registered on the model at construction. valueForPathChanged
 * throws, so edits cannot go through this adapter.
 */
package com.alvero.treetable;

import static com.alvero.util.Asserts.fail;

import java.util.ArrayList;

import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * <p>Adapts internal {@link FilteredTreeModel} to a regular {@link javax.swing.tree.TreeModel}
 * as used by {@link javax.swing.JTree}.</p>
 *
 * @see javax.swing.JTree
 */
final class TreeModelAdapter<T> implements TreeModel {
  /**
   * Shared with TreeModelEventRelay, which iterates this list directly to deliver events.
   */
  final ArrayList<TreeModelListener> listeners = new ArrayList<>();
  final FilteredTreeModel<T> model;

  @SuppressWarnings("unchecked")
  public TreeModelAdapter(FilteredTreeModel<T> model) {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.model = model;
    model.addListener(new TreeModelEventRelay(this));
  }

  /*
    Type erasure compatibility hack. At runtime, <T> extends Object.
    Adapts FilteredTreeModel<T> to use TreeModel class which is raw, cannot have type parameter.
  */

  @SuppressWarnings("unchecked")
  private T castValue(Object value) {
    // A null child reaching getIndexOfChild is rejected here with IllegalStateException.
    if (value == null) throw new IllegalStateException("Method must not return null");
    return (T) value;
  }

  public Object getRoot() { return model.rootMarker; }

  public Object getChild(Object parent, int index) {
    // The index goes straight into the children array, so an out-of-range index throws
    // ArrayIndexOutOfBoundsException.
    return model.getChildren(model.unwrap(parent))[index];
  }

  public final int getChildCount(Object parent) {
    return model.getChildren(model.unwrap(parent)).length;
  }

  public boolean isLeaf(Object node) { return model.isLeaf(model.unwrap(node)); }

  public void valueForPathChanged(TreePath path, Object newValue) { throw new UnsupportedOperationException(); }

  public int getIndexOfChild(Object parent, Object child) {
    // The parent is unwrapped, but the child is only cast, so the child must already be a plain
    // node value.
    return model.indexOfChild(model.unwrap(parent), castValue(child));
  }

  public final void addTreeModelListener(TreeModelListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    listeners.add(listener);
  }

  public final void removeTreeModelListener(TreeModelListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Calling this with a listener that was never added calls fail().
    if (!listeners.remove(listener)) fail();
  }
}
