/*
 * Answers context lookups for the null-fields panel. It returns the class name and the field of
 * the single selected row, and the object set the last scan ran over. Any other key, or the lack
 * of a single selection, yields null.
 */
package com.alvero.inspections;

import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.UiContext;

public final class NullFieldsDataProvider extends UiContext {
  final NullFieldsPanel panel;

  public NullFieldsDataProvider(NullFieldsPanel panel) {
    this.panel = panel;
  }

  private NullFieldEntry getSelectedEntry() {
    ObjectRecord rec = panel.table.getSingleSelected();
    if (rec == null) return null;

    return panel.inspection.getEntry(rec);
  } // getSelectedEntry()

  @Override
  public Object getValue(ContextKey key) {
    if (key == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    if (ContextKey.CLASS_NAME == key) {
      NullFieldEntry entry = getSelectedEntry();
      return (entry != null) ? entry.getClassName(panel.snapshot) : null;
    }
    if (ContextKey.FIELD_INFO == key) {
      NullFieldEntry entry = getSelectedEntry();
      return (entry != null) ? entry.field : null;
    }
    // viewSet stays null until countFor has run once.
    if (key == ContextKey.VIEW_SET) return panel.inspection.viewSet;
    return null;
  } // getValue(...)
}
