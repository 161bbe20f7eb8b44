/*
 * Table model over the owner MemoryPanel's trackedObjects map, with ChangedRowFilter dropping rows
 * where every count, size and delta is zero. It always has name, object count and shallow size
 * columns; two delta columns with bar renderers are added when differences are shown. The object
 * and size columns are kept as public fields so ClassInstanceTelemetry.update can push totals into
 * them. getRoots returns every tracked row as a flat root list.
 */
package com.alvero.deadlock;

import com.alvero.n.allocations.ObjectOrderComparator;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.heap.dominators.ObjectCountColumn2;
import com.alvero.heap.dominators.ShallowSizeColumn;
import com.alvero.heap.dominators.ShallowSizeComparator;
import com.alvero.heap.dominators.ShallowSizeComparator2;
import com.alvero.heap.dominators.ValueRenderer;
import com.alvero.treetable.ColumnDefinition;

import java.util.ArrayList;

final class ClassInstanceTable extends ObjectTableModel {
   /**
    * Receives the grand total object count from ClassInstanceTelemetry.update.
    */
   public final ObjectCountColumn2 objectsColumn = new ObjectCountColumn2();
   /**
    * Receives the grand total shallow size from ClassInstanceTelemetry.update.
    */
   public final ShallowSizeColumn sizeColumn = new ShallowSizeColumn();
   final MemoryPanel owner;

   public ClassInstanceTable(MemoryPanel mainPanel, boolean showDifferences) {
      super(new ChangedRowFilter());
      this.owner = mainPanel;
      ArrayList columns = new ArrayList();
      columns.add(new ColumnDefinition("Name", new ObjectOrderComparator(), new ValueRenderer(true)));
      columns.add(new ColumnDefinition("Objects", new ShallowSizeComparator2(), this.objectsColumn, "Number of objects"));
      columns.add(new ColumnDefinition("Shallow Size", new ShallowSizeComparator(), this.sizeColumn, "Shallow size of objects (in bytes)"));
      if (showDifferences) {
         // Both delta columns sort by the difference from each row's baseline, through
         // ObjectsDeltaComparator and SizeDeltaComparator.
         columns.add(new ColumnDefinition("Objects (+/-)", new ObjectsDeltaComparator(this, mainPanel), new ObjectCountDeltaBar(mainPanel), "Differences in number of objects"));
         columns.add(new ColumnDefinition("Size (+/-)", new SizeDeltaComparator(this, mainPanel), new ShallowSizeDeltaBar(mainPanel), "Differences in shallow size of objects (in bytes)"));
      }

      this.setColumns(columns, 1);
   }

   protected ClassInstanceRow[] getRows() {
      ClassInstanceRow[] rows;
      // Locks the same map monitor that update holds while it writes rows, so the array is sized
      // and filled from one consistent state.
      synchronized(this.owner.trackedObjects) {
         rows = this.owner.trackedObjects.values(new ClassInstanceRow[this.owner.trackedObjects.size()]);
      }

      if (rows == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return rows;
      }
   }

   @Override
   protected Object[] getRoots() {
      ClassInstanceRow[] rows = this.getRows();
      if (rows == null) {
         throw new IllegalStateException("Method must not return null");
      } else {
         return rows;
      }
   }
}
