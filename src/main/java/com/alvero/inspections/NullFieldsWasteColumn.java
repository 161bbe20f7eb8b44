/*
 * Tree column that, for each object record, finds its null-field entry through the panel's
 * inspection and shows that entry's waste. The waste is computed against the panel's snapshot.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.ui.BaseTreePanel;

final class NullFieldsWasteColumn extends BaseTreePanel {
  final NullFieldsPanel panel;

  NullFieldsWasteColumn(NullFieldsPanel panel) {
    this.panel = panel;
  }

  protected void renderEntry(ObjectRecord rec) {
    if (rec == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    NullFieldEntry entry = panel.inspection.getEntry(rec);
    // Shows bytes, e.g. 1000 nulls at 4-byte pointers show 4000.
    setValue(entry.getWaste(panel.snapshot));
  }

  @Override
  protected void update(ObjectRecord rec) {
    if (rec == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // update is the hook the base panel calls, and it refuses a null record before rendering.
    renderEntry(rec);
  }
}
