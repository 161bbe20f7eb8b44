/*
 * Supplies the rows and columns of the null-fields table. Each NullFieldEntry from the
 * inspection's latest scan becomes one ObjectRecord. There are five columns: class, field,
 * instance count, waste and null percentage, each paired with its comparator. The constructor also
 * creates the inspection's instanceCounter, so it must run before NullFieldsInspection.countFor
 * uses it.
 */
package com.alvero.inspections;

import com.alvero.heap.dominators.ObjectCountColumn2;
import com.alvero.heap.dominators.ShallowSizeComparator2;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.allocations.ObjectTableModel;
import com.alvero.treetable.ColumnDefinition;

import java.util.ArrayList;

final class NullFieldsTableModel extends ObjectTableModel {
  final NullFieldsPanel panel;

  public NullFieldsTableModel(NullFieldsPanel panel) {
    super(null);
    this.panel = panel;
    // The same column object is shared with the inspection, which sets its object count before
    // each scan.
    panel.inspection.instanceCounter = new ObjectCountColumn2();

    ArrayList<ColumnDefinition> columns = new ArrayList();
    columns.add(new ColumnDefinition("Class Name", new ClassNameComparator(panel), new ClassNameColumn(panel, panel.snapshot)));
    columns.add(new ColumnDefinition("Field", new FieldNameComparator(panel), new FieldNameColumn(panel), "Field name"));
    columns.add(new ColumnDefinition("Instances", new ShallowSizeComparator2(), panel.inspection.instanceCounter, "Number of class instances"));
    columns.add(new ColumnDefinition("Waste", new WasteComparator(panel), new NullFieldsWasteColumn(panel), "Memory waste because of the null fields (in bytes)"));
    columns.add(new ColumnDefinition("% of 'null'", new PercentComparator(panel), new PercentColumn(panel), "The percent of the class instances with 'null' in this field"));
    setColumns(columns, 3);
  }

  protected ObjectRecord[] buildRows() {
    // result2 is null before the first scan and while a new scan runs; the table then shows no
    // rows.
    if (panel.inspection.result2 == null) {
      ObjectRecord[] empty = ObjectRecord.EMPTY;
      if (empty == null) throw new IllegalStateException("Method must not return null");
      return empty;
    }

    NullFieldEntry[] entries = panel.inspection.result2.getEntries();
    ArrayList<ObjectRecord> rows = new ArrayList<ObjectRecord>();
    for (NullFieldEntry entry : entries) {
      // Each record keeps the entry as its target, along with its instance count and waste; the
      // renderers and comparators unwrap the target later.
      rows.add(new ObjectRecord(entry, entry.instanceCount, entry.getWaste(panel.snapshot), 0L, Integer.MIN_VALUE, Long.MIN_VALUE));
    }
    ObjectRecord[] result = ObjectRecord.toArray(rows);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  } // buildRows()

  @Override
  protected Object[] getRoots() {
    // Rows are rebuilt from the current scan on every call.
    ObjectRecord[] result = buildRows();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
