/*
 * Rebuilds the table panel's tree whenever the base refresher calls refresh2. It makes a new
 * hierarchy from the session, refreshes the tree, and then expands selected roots fully. On the
 * first update it expands every root with rows; after that, only roots that were empty on the
 * previous refresh and now have rows. It then records which roots are empty for the next refresh.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;
import com.alvero.snapshot.EventTreeIndex;
import com.alvero.snapshot.SnapshotDatabase;

import java.util.ArrayList;

import javax.swing.JComponent;

class TableTreeUpdater extends StampedRefresher {
  // Roots that were empty on the previous refresh; they get expanded once they have rows.
  final ArrayList<EventTable> deferred = new ArrayList<EventTable>();
  final TableSelectionPanel panel;

  TableTreeUpdater(TableSelectionPanel panel, SnapshotDatabase session, JComponent component) {
    super(session, component);
    this.panel = panel;
  }

  @Override
  protected void refresh2() {
    // The hierarchy must be replaced before the refresh, because the model's root list is built
    // from it.
    this.panel.hierarchy = new EventTreeIndex(this.panel.session);
    this.panel.refresh();
    EventTable[] roots = this.panel.tree.getDataModel().getRootNodes();
    ArrayList<EventTable> expanded = new ArrayList<EventTable>();
    // Clearing the flag here means later refreshes expand only newly filled roots.
    if (this.panel.initialUpdate) {
      this.panel.initialUpdate = false;
      EventTable[] table = roots;
      int i = 0;

      while (i < table.length) {
        EventTable root = table[i];
        if (this.panel.countOf(root) != 0) {
          expanded.add(root);
        }

        ++i;
      }
    } else {
      EventTable[] table = roots;
      int i = 0;

      while (i < table.length) {
        EventTable root = table[i];
        // For example, a root that had 0 rows last time and has 5 now is expanded, while a root
        // that had rows both times is left as it is.
        if (this.panel.countOf(root) != 0 && this.deferred.contains(root)) {
          expanded.add(root);
        }

        ++i;
      }
    }

    expanded.forEach((row) -> {
      // Integer.MAX_VALUE as depth expands every level below the root.
      this.panel.tree.expandToDepth(row, Integer.MAX_VALUE);
    });

    // The old list is cleared only now, because the checks above still needed it.
    this.deferred.clear();
    EventTable[] enumeration = roots;
    int i = 0;

    while (i < enumeration.length) {
      EventTable rootElement = enumeration[i];
      if (this.panel.countOf(rootElement) == 0) {
        this.deferred.add(rootElement);
      }

      ++i;
    }

  }
}
