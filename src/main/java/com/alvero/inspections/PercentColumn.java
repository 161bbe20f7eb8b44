/*
 * Shows a row's null percentage. update resolves the row to its NullFieldEntry, sets its truncated
 * percent as the value and adds a "%" title.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.ui.BaseTreePanel;

final class PercentColumn extends BaseTreePanel {
  final NullFieldsPanel panel;

  PercentColumn(NullFieldsPanel panel) {
    this.panel = panel;
  }

  protected void renderEntry(ObjectRecord rec) {
    if (rec == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    NullFieldEntry entry = panel.inspection.getEntry(rec);
    setValue(entry.getPercent());
    setTitle("%");
  }

  @Override
  protected void update(ObjectRecord rec) {
    if (rec == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    renderEntry(rec);
  }
}
