/*
 * Presents allocation recording results as a call-tree view whose metric columns, in the order
 * rate, recorded object counts and allocation sizes, are handed to the superclass. The constructor
 * registers an AllocationRefresher whose refresh hook calls refreshCounts. refreshCounts shows or
 * hides an indicator according to the controller's recording mode, then rebuilds the count and
 * size lists from the database's class data, or clears them when there is none, and finally resets
 * the view. The database, the columns and the indicator are fixed for the life of the panel; only
 * the contents of the two lists change.
 */
package com.alvero.deadlock;

import com.alvero.util.collections.LongList;
import com.alvero.api.ControllerImpl;
import com.alvero.api.ProfilingModesExt;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.heap.model.AllocationRateColumn;
import com.alvero.heap.model.AllocationSizeMetric;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.RecordedObjectsColumn;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.CostType;
import com.alvero.ui.HelpHint;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.ViewContext;
import com.alvero.calltree.CallTreeView2;
import com.alvero.export.ExportName;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

public final class AllocationPanel extends CallTreeView2 {
   private final RecordedObjectsColumn objectCounts;
   private final AllocationRateColumn rateColumn;
   private final AllocationSizeMetric sizeCounts;
   private final JComponent indicator;
   private final SnapshotDatabase database;

   public AllocationPanel(SnapshotDatabase database, boolean flag, RecordedObjectsColumn objectCounts, AllocationRateColumn rateColumn, AllocationSizeMetric sizeCounts, JComponent indicator, SnapshotObject root, String title, ExportName exportName, ActionGroup<ViewContext> actions, HelpHint helpHint, String key, boolean option) {
      // Java requires the super call first, so the null checks below run only after the superclass
      // has already received these arguments.
      super(database, flag, ArrayUtil.asArray(new ProfileMetric[]{rateColumn, objectCounts, sizeCounts}), root, title, exportName, actions, helpHint, key, option, CostType.ALLOCATED_OBJECTS);
      if (database == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else if (objectCounts == null) {
         throw new IllegalArgumentException("Parameter 3 must not be null");
      } else if (sizeCounts == null) {
         throw new IllegalArgumentException("Parameter 5 must not be null");
      } else {
         this.database = database;
         this.rateColumn = rateColumn;
         this.objectCounts = objectCounts;
         this.sizeCounts = sizeCounts;
         this.indicator = indicator;
         // The refresher is not kept in a field; it gets this panel both as its owner and as its
         // component, and calls refreshCounts when it refreshes.
         new AllocationRefresher(this, this.database, this);
      }
   }

   /**
    * Without a controller the indicator keeps its current visibility; the counts are rebuilt
    * either way.
    */
   final void refreshCounts() {
      ControllerImpl controller = this.database.getController();
      if (controller != null) {
         long status = controller.getStatusCached();
         // The cached status is treated as a mode bitmask; either exact-stack or sampled-stack
         // allocation recording turns the indicator on.
         if (ProfilingModesExt.isAllocationRecordingExactStacks(status) || ProfilingModesExt.isAllocationRecordingSampledStacks(status)) {
            if (this.indicator == null) {
               Asserts.fail();
            }

            this.indicator.setVisible(true);
         } else if (this.indicator != null) {
            this.indicator.setVisible(false);
         }
      }

      LongList counts = this.objectCounts.values;
      LongList sizes = this.sizeCounts.sizes;
      // With no allocation infos both lists are emptied, so the object and size columns have
      // nothing to show.
      if (!this.database.allocInfos.isEmpty()) {
         int rowCount = this.database.getTableRowCount();
         // The first rowCount entries are zeroed so accumulation starts from zero, e.g. rowCount 3
         // gives [0,0,0] in both lists. They are then copied to arrays, filled by
         // accumulateClassSizes, and written back starting at index 0.
         counts.fill(0, rowCount, 0L);
         sizes.fill(0, rowCount, 0L);
         long[] countValues = counts.toArray();
         long[] sizeValues = sizes.toArray();
         HeapSnapshot.accumulateClassSizes(this.database, countValues, sizeValues, false);
         counts.set(0, countValues);
         sizes.set(0, sizeValues);
         // The rate column is optional and is only bound to the session when present.
         if (this.rateColumn != null) {
            this.rateColumn.setSession(this.database);
         }
      } else {
         counts.clear();
         sizes.clear();
      }

      // The reset runs in both branches, after the lists have their new contents.
      this.reset();
   }
}
