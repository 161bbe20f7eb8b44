/*
 * Supplies a "Paths from Serializables" tab for a single object selected inside a
 * NonSerializableGroup of a tree table. findSerializable walks from the selected node up to its
 * enclosing group. createComponent then opens a PathsExplorer from objects matching the group's
 * index to the selected object, labels rows as serializable or not, and applies the group's
 * filter. The UiContext overrides cast to ViewContext and delegate.
 */
package com.alvero.views;

import com.alvero.actions.SingleRootSource;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.inspections.NonSerializableGroup;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

public class SerializablePathsView extends AbstractView {
  private final HeapSnapshot snapshot;

  public SerializablePathsView(HeapSnapshot snapshot) {
    super("Paths from Serializables");
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.snapshot = snapshot;
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Requires both a non-zero object id and an enclosing group; createComponent repeats the group
    // lookup.
    return context.getMemObjectId() != 0 && findSerializable(context) != null;
  }

  @Override
  public String getEmptyMessage() {
    return "Select an individual object in the upper table";
  }

  @Override
  public String getDescription() {
    return "Paths from serializable to object selected in the upper table";
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    final NonSerializableGroup group = findSerializable(context);
    if (group == null) {
      // isApplicable already found a group for the same context, so reaching this point without
      // one breaks that order of calls.
      Asserts.fail();
    }
    // SerializableClassFilter picks as starting points the unreachable objects whose getDominator
    // equals group.index. SingleRootSource fixes the target, and group.filter is passed last.
    PathsExplorer mainComponent = new PathsExplorer(
      snapshot, new SerializableClassFilter(group.index), new SingleRootSource(context.getMemObjectId(), snapshot), new SerializableLabeler(), group.filter);
    JComponent component = mainComponent.createComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  // Walks up from the selected tree node to the enclosing group, if any
  private NonSerializableGroup findSerializable(UiContext context) {
    JComponent component = context.getComponent();
    // Only a TreeTable has a selected node and a parent chain to walk, so any other component
    // means there is no group.
    if (!(component instanceof TreeTable)) {
      return null;
    }
    TreeTable treeTable = (TreeTable)component;
    Object selected = treeTable.getSingleSelected();
    // Checks each node before its parent, so a selected group is itself returned. The walk ends at
    // a group, or when getParent yields null above the root.
    while (true) {
      if (selected instanceof NonSerializableGroup) {
        return (NonSerializableGroup)selected;
      }
      if (selected == null) {
        return null;
      }
      selected = treeTable.getDataModel().getParent(selected);
    }
  }

  @Override
  public JComponent createComponent(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    JComponent component = createComponent((ViewContext)context);
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
  }

  @Override
  public boolean isApplicable(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    return isApplicable((ViewContext)context);
  }
}
