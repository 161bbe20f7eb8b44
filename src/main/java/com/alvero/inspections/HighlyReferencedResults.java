/*
 * Shows the highly referenced objects in three columns: the object name, the object count per
 * class group, and the reference count. Each comparator ranks only two rows of the same kind and
 * returns 0 for any mixed pair, so class groups and single objects are never ordered against each
 * other.
 */
package com.alvero.inspections;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.IndexPair;
import com.alvero.explorer.outgoing.ObjectComparator;
import com.alvero.explorer.outgoing.ReferenceLabeler;
import com.alvero.export.ExportName;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.util.Assertions;

import java.util.ArrayList;
import java.util.Comparator;

final class HighlyReferencedResults extends ChunkTableView {

  public HighlyReferencedResults(HeapSnapshot snapshot) {
    super(snapshot, new ExportName("Highly referenced objects inspection"), "Run inspection to see the results");
  }

  @Override
  protected int getLabelIndex() {return 2;}

  @Override
  protected ArrayList<ColumnDefinition<Columns>> createColumns() {
    final ArrayList<ColumnDefinition<Columns>> columns = new ArrayList<ColumnDefinition<Columns>>();
    columns.add(new ColumnDefinition<Columns>("Name", new ObjectComparator(heap), new ReferenceLabeler(heap, null)));
    // The bar handler reads objectCount from ClassGroup rows; the null argument picks the
    // descriptionless constructor overload.
    columns.add(new ColumnDefinition<Columns>("Objects", new ClassComparator(), new ClassSelectionHandler(this), null));
    columns.add(new ColumnDefinition<Columns>("Reference Count (Max)", new ReferenceCountComparator(),
        new ReferenceCountHandler(this, null), "Number of objects referencing given object;\n"
        + "for class grouping node - the maximum value among its instances"));
    return columns;
  }

  private class ClassComparator implements Comparator<Columns> {
    public int compare (final Columns before, final Columns after) {
      if (before instanceof ClassGroup && after instanceof ClassGroup)
        return Assertions.compare(((ClassGroup) before).objectCount, ((ClassGroup) after).objectCount);
      // Object rows, and pairs of different kinds, compare as equal in this column.
      return 0;
    }
  }

  private class ReferenceCountComparator implements Comparator<Columns> {
    public int compare(Columns before, Columns after) {
      if (before instanceof ClassGroup && after instanceof ClassGroup)
        return Assertions.compare(((ClassGroup) before).getTotalSize(), ((ClassGroup) after).getTotalSize());
      // Single-object rows are IndexPair nodes, ordered by the difference between the
      // getDepthToRoot values of their sources; this is the same value that ReferenceCountHandler
      // draws for such rows.
      if (before instanceof IndexPair && after instanceof IndexPair)
        return heap.getDepthToRoot(((IndexPair) before).getSource()) - heap.getDepthToRoot(((IndexPair) after).getSource());
      return 0;
    }
  }
}
