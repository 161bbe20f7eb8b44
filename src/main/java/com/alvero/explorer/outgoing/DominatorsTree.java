/*
 * Tree model for the dominators table. Top-level rows are the ids of the retention index's
 * snapshot, and a row's children are the ids the index's retainers hold for the row's resolved
 * object, both wrapped as rows by ElementChunks.addAllIds. Rows resolve to object ids through
 * DominatorsView.getObjectIndex, and any element that is not an IndexPair makes these lookups
 * throw. Two columns show the name and the retained size, with the size bar given the total
 * retained.
 */
package com.alvero.explorer.outgoing;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.IndexPair;
import com.alvero.n.r.retention.RetainerIndex;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.UnexpectedValueException;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

final class DominatorsTree extends FilteredTreeModel {
  @NotNull
  final DominatorsView owner;

  private DominatorsTree(DominatorsView owner) {
    super(Columns.EMPTY);
    this.owner = owner;
    List<ColumnDefinition> columns = new ArrayList<ColumnDefinition>();
    columns.add(new ColumnDefinition("Name", new ObjectComparator(owner.snapshot), new OutgoingRefsRenderer(owner.snapshot)));
    columns.add(new ColumnDefinition("Retained Size", new DominatorsRetainedSizeComparator(owner), new RetainedSizeBar(owner.snapshot, owner.dominators.getTotalRetained(), true), "Retained size of objects (in bytes)"));
    setColumns(columns, 1);
  }

  /**
   * Only IndexPair elements are expected; any other element, including a range, throws. The result
   * tells whether the resolved object retains others.
   */
  public boolean retainsOthers(@NotNull Columns element) {
    if (element instanceof IndexPair) {
      int objectId = DominatorsView.getObjectIndex(((IndexPair) element), owner.snapshot);
      return owner.dominators.getIndex().getRetainers().getCount(objectId) > 0;
    }
    throw new UnexpectedValueException(element);
  }

  @NotNull
  protected Columns[] getTopNodes() {
    ArrayList<Columns> roots = new ArrayList<Columns>();
    ElementChunks.addAllIds(roots, owner.dominators.getIndex().getSnapshot().toArray());
    return Columns.toArray(roots);
  }

  @NotNull
  public Columns[] getChildren(@NotNull Columns element) {
    ArrayList<Columns> children = new ArrayList<Columns>();
    RetainerIndex index = owner.dominators.getIndex();
    if (element instanceof IndexPair) {
      // A pair with target -1 resolves to its source id, otherwise to the object its source
      // references at that target.
      int objectId = DominatorsView.getObjectIndex(((IndexPair) element), owner.snapshot);
      // The same retainers structure decides leaf status in retainsOthers, through getCount.
      ElementChunks.addAllIds(children, index.getRetainers().get(objectId));
      return Columns.toArray(children);
    }
    throw new UnexpectedValueException(element);
  }

  /**
   * Delegates to retainsOthers, so an object that retains nothing is a leaf.
   */
  @Override
  public boolean hasNoChildren(@NotNull Object element) {
    return !retainsOthers((Columns) element);
  }

  @NotNull
  @Override
  public Object[] computeChildren(@NotNull Object element) {
    return getChildren((Columns) element);
  }

  @NotNull
  @Override
  protected Object[] getRoots() {
    return getTopNodes();
  }

  public DominatorsTree(DominatorsView owner, AccessMarker marker) {
    this(owner);
  }
}
