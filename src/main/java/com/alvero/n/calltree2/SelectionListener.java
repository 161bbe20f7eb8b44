/*
 * Callback that TableSelectionPanel invokes with the selected table when the tree selection
 * changes.
 */
package com.alvero.n.calltree2;

import com.alvero.snapshot.EventTable;

public interface SelectionListener {
  void selectionChanged(EventTable value);
}
