/*
 * Shows a class or package distribution for the objects selected in the upper table. The
 * showPackages flag picks the title and, through the inner ClassListTable, whether the
 * distribution uses its biggest-class finder. buildView passes a fresh set to the group's
 * setSelection and builds a ClassListTable over it. When biggest candidates are reported, the
 * table calls collectClasses with that set. isApplicable and createComponent cast the UiContext
 * and delegate to canShow and buildView.
 */
package com.alvero.views;

import com.alvero.heap.model.CacheableKey;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.DisplayItem;
import com.alvero.n.binding.UiContext;
import com.alvero.n.binding.ViewContext;
import com.alvero.heap.dominators.ClassDistribution;

import java.util.HashSet;

import javax.swing.JComponent;

public class PackageClassListView extends AbstractView {
  private final HeapSnapshot heap;
  /**
   * Fixed at construction: true gives the title Packages and turns on the biggest-class finder in
   * ClassListTable, while false gives Classes.
   */
  final boolean showPackages;

  public PackageClassListView(HeapSnapshot heap, boolean showPackages) {
    super(showPackages ? "Packages" : "Classes");
    if (heap == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.heap = heap;
    this.showPackages = showPackages;
  }

  public boolean canShow(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return viewContext.getMemObjectGroup() != null;
  }

  @Override
  public JComponent createComponent(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    JComponent result = buildView((ViewContext) uiContext);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public JComponent buildView(ViewContext viewContext) {
    if (viewContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    DisplayItem dispItem = viewContext.getMemObjectGroup();
    final SnapshotObject selected = heap.newObjectSet();
    dispItem.setSelection(selected);
    // The same set is passed twice: once to the distribution as the objects to break down, and
    // once kept in the table's objectSet field for the callback.
    JComponent result = new ClassListTable(heap, selected, showPackages, selected);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public boolean isApplicable(UiContext uiContext) {
    if (uiContext == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    return canShow((ViewContext) uiContext);
  }

  /**
   * Called from ClassListTable.onBiggestCandidatesFound with the selected set, the candidate keys
   * and the table itself as the distribution. It is public and non-final in a non-final class, so
   * subclasses can override it.
   */
  public void collectClasses(SnapshotObject selected, HashSet<CacheableKey> classesIndices, ClassDistribution classes) {
  }

  @Override
  public String getEmptyMessage() {
    String result = "No objects are selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public String getDescription() {
    String result = "Class list for objects selected in the upper table";
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Distribution table that reports its biggest-class candidates back to the owning view. An inner
   * class, so the view is known while the distribution's constructor asks for it.
   */
  class ClassListTable extends ClassDistribution {
    final SnapshotObject objectSet;

    ClassListTable(HeapSnapshot heap, SnapshotObject objectSet, boolean showPackages, SnapshotObject set) {
      super(heap, objectSet, showPackages);
      this.objectSet = set;
    }

    @Override
    protected boolean usesBiggestFinder() {
      return showPackages;
    }

    @Override
    public void onBiggestCandidatesFound(HashSet<CacheableKey> biggestCandidates) {
      collectClasses(objectSet, biggestCandidates, this);
    }
  }
}
