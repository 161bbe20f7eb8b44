/*
 * Tree table that lists per-class instance counts and sizes from the owner's session.
 * ClassInstanceRefresher calls update, which merges the session's instance counts into the owner's
 * trackedObjects map while holding the map's lock. It then moves to the Swing event thread to set
 * the column totals and redraw. ClassInstanceTable.getRows reads the same map under the same lock.
 */
package com.alvero.deadlock;

import com.alvero.deobfuscator.Target2;
import com.alvero.snapshot.RowEntry;
import com.alvero.heap.model.ClassName;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.SwingUtils;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.export.ExportName;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.CountedSource;
import com.alvero.util.MutableLong;

final class ClassInstanceTelemetry extends TreeTable<ObjectRecord> {
   final MemoryPanel owner;

   public ClassInstanceTelemetry(MemoryPanel mainPanel, ObjectTableModel model, ActionGroup actions, ExportName exportName) {
      super(model, "class-instance-telemetry", "No class matches the specified pattern", exportName);
      if (model == null) {
         throw new IllegalArgumentException("Parameter 1 must not be null");
      } else {
         this.owner = mainPanel;
         this.setShowRootHandles(false);
         PopupMenus.setPopupMenu(this, actions);
         // The refresher is not stored; it is built with this table as both its target and its
         // component, and it calls update.
         new ClassInstanceRefresher(this, mainPanel.session, this, mainPanel);
      }
   }

   public void update() {
      final MutableLong totalCount = new MutableLong();
      final MutableLong totalSize = new MutableLong();
      // Held across the whole merge so getRows never sees a half-updated map.
      synchronized(this.owner.trackedObjects) {
         Target2 platformInfo = this.owner.session.getPlatformInfo();
         // When the platform info version differs from the stored modeFlags, every row is rebuilt
         // instead of updated in place.
         boolean modeChanged = this.owner.modeFlags != platformInfo.version;
         this.owner.modeFlags = platformInfo.version;

         for (CountedSource entry : this.owner.session.instanceCounts) {
            // The entry's size() serves as the map key for the row; take() yields the RowEntry
            // with the count, size and name id.
            int key = entry.size();
            RowEntry rowEntry = (RowEntry)entry.take();
            int count = rowEntry.count;
            // A negative reported size is clamped to 0 and does not count toward the total.
            long bytes = Math.max(rowEntry.size, 0L);
            // Totals are added before the name lookup, so they include classes whose name cannot
            // be resolved and that get no row.
            totalCount.addValue(count);
            totalSize.addValue(bytes);
            ClassInstanceRow row = (ClassInstanceRow)this.owner.trackedObjects.get(key);
            if (row == null || modeChanged) {
               int stringId = rowEntry.stringId;
               String className = this.owner.session.getStringById(stringId);
               if (className == null) {
                  // An unresolved name skips the entry; an existing row for that key is left as it
                  // was.
                  continue;
               }

               row = new ClassInstanceRow(ClassName.of(new com.alvero.deobfuscator.ClassName(this.owner.session, className)), count, bytes);
               this.owner.trackedObjects.put(key, row);
            } else {
               // Updating in place keeps each row's baseline, so its deltas stay relative to it.
               row.depth = count;
               row.shallowSize = bytes;
            }
         }
      }

      // Swing components are changed on the event thread. The totals travel in MutableLong holders
      // because the anonymous class can only capture effectively final locals.
      SwingUtils.runOnEdt(new Runnable() {
         public void run() {
            ClassInstanceTelemetry telemetry = ClassInstanceTelemetry.this.owner.classStats;
            if (telemetry == null) {
               Asserts.fail();
            }

            ClassInstanceTable table = (ClassInstanceTable)telemetry.getDataModel();
            table.objectsColumn.setObjectCount(totalCount.getValue());
            table.sizeColumn.setShallowSize(totalSize.getValue());
            telemetry.refreshTree();
         }
      });
   }
}
