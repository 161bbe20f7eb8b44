/*
 * Supplies a tab showing paths from GC roots to the selection in the upper table. createComponent
 * picks one object id from, in order, a selected class loader, a selected group, or the context's
 * memory object id, and opens a PathsExplorer starting at the GC roots for it. A group that does
 * not reduce to exactly one object gets a merged-paths panel instead, and the class loader with
 * index 0 gets a message panel. The UiContext overrides cast to ViewContext and delegate.
 */
package com.alvero.views;

import com.alvero.actions.GcRootsSet;
import com.alvero.actions.SingleRootSource;
import com.alvero.snapshot.BitIterator;
import com.alvero.heap.model.ClassLoaderNode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.ui.SwingUtils;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.explorer.outgoing.PathsExplorer;
import com.alvero.heap.dominators.MergedPathsPanel;
import com.alvero.util.Asserts;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class GcRootPathsView extends AbstractView {

  private final HeapSnapshot snapshot;
  /**
   * Holds the description argument, not the label; the label goes to the superclass, and
   * getDescription returns this field.
   */
  private final String title;

  public GcRootPathsView(HeapSnapshot snapshot) {
    this(snapshot, "Paths from GC Roots", "Paths from GC Roots to objects selected in the upper table");
  }

  public GcRootPathsView(HeapSnapshot snapshot, String label, String description) {
    super(label);
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (label == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    if (description == null) {
      throw new IllegalArgumentException("Parameter 3 must not be null");
    }
    this.snapshot = snapshot;
    this.title = description;
  }

  public boolean isApplicable(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Any one of a class loader, a non-zero object id or an object group is enough to make the tab
    // available.
    return context.getClassLoaderWrapper() != null ||
           context.getMemObjectId() != 0 ||
           context.getMemObjectGroup() != null;
  }

  @Override
  public String getEmptyMessage() {
    return "No objects are selected in the upper table";
  }

  @Override
  public String getDescription() {
    String value = title;
    if (value == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return value;
  }

  @Override
  public ViewContentProvider getProvider() {
    return new GcRootPathsAction(this);
  }

  public JComponent createComponent(ViewContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Zero means no id has been chosen yet, and each later branch runs only while id is still 0.
    int id = 0;
    ClassLoaderNode classLoader = context.getClassLoaderWrapper();
    // The assignment inside the condition records the loader's index. A non-zero index skips the
    // group branch and becomes the root id below.
    if (classLoader != null && (id = classLoader.getIndex()) == 0) {
      JPanel panel = SwingUtils.createPanel("Paths to the system class loader cannot be shown");
      if (panel == null) {
        throw new IllegalStateException("Method must not return null");
      }
      return panel;
    }

    if (id == 0) {
      DisplayItem group = context.getMemObjectGroup();
      if (group != null) {
        SnapshotObject set = snapshot.newObjectSet();
        group.setSelection(set);

        // several selected objects are shown as merged paths
        if (set.clearPadding() != 1) {
          MergedPathsPanel panel = new MergedPathsPanel(snapshot, set);
          if (panel == null) {
            throw new IllegalStateException("Method must not return null");
          }
          return panel;
        }
        BitIterator iterator = set.iterator();
        // The count check above leaves exactly one object, so an empty iterator here breaks that
        // rule.
        if (!iterator.advance()) {
          Asserts.fail();
        }
        id = iterator.getCurrent();
      }
    }
    // Reached when no class loader or group was selected, or when the group's single object has id
    // 0.
    if (id == 0) {
      id = context.getMemObjectId();
    }

    // GcRootsSet supplies the starting roots and SingleRootSource the target id. The two null
    // arguments leave empty the labeler and filter positions that SerializablePathsView fills.
    JComponent component = new PathsExplorer(snapshot, new GcRootsSet(), new SingleRootSource(id, snapshot), null, null).createComponent();
    if (component == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return component;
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
