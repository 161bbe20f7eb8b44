/*
 * Exports a TreeTable as CSV in the order the user sees it. writeCsv writes the header, then walks
 * the tree from the invisible root. It descends only where the table shows children, so collapsed
 * subtrees are left out unless the formatter's visible flag is set. Cell text comes from
 * Exporter.renderCellAsText in CSV format, and every field is wrapped in quotes with inner quotes
 * escaped.
 */
package com.alvero.export;

import com.alvero.ProfilerConfig;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

import java.io.IOException;
import java.io.Writer;

import javax.swing.table.TableColumnModel;

/**
 * Writes a tree table as CSV: a header row of column names, then one row for each node shown in
 * the table, in view column order, every field quoted.
 */
public final class TreeTableCsvWriter<T> {
  private final TreeTable<T> model;

  public TreeTableCsvWriter(TreeTable<T> model) {
    if (model == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Exporter.checkRenderers runs in the constructor, so its check happens before any output is
    // written.
    Exporter.checkRenderers(model);
    this.model = model;
  }

  public void writeCsv(Writer out) throws IOException {
    TableColumnModel colModel = model.getColumnModel();
    FilteredTreeModel<T> treeModel = model.getDataModel();
    for (int i = 0; i < colModel.getColumnCount(); i++) {
      if (i > 0) {
        out.append(',');
      }
      // View column i is mapped to its model index, so the header follows any column reordering in
      // the view.
      writeField(out, treeModel.getColumn(colModel.getColumn(i).getModelIndex()).name);
    }
    out.append(ProfilerConfig.lineSeparator);
    writeRows(out, null);
  }

  /**
   * A null node stands for the invisible root: it adds no row, only its children.
   */
  private void writeRows(Writer out, T node) throws IOException {
    if (node != null) {
      TableColumnModel colModel = model.getColumnModel();
      // Cells use the same view-to-model mapping as the header, so values line up under their
      // column names.
      for (int i = 0; i < colModel.getColumnCount(); i++) {
        if (i > 0) {
          out.append(',');
        }
        writeField(out, Exporter.renderCellAsText(model, node, colModel.getColumn(i).getModelIndex(), ExportFormat.CSV));
      }
      out.append(ProfilerConfig.lineSeparator);
    }
    // With the formatter's visible flag off, only nodes the table reports as expanded contribute
    // their children. The null root is passed here as well, which is how the top level is reached.
    if (model.getValueFormatter().visible || model.isValueExpanded(node)) {
      for (T child : model.getDataModel().getChildren(node)) {
        writeRows(out, child);
      }
    }
  }

  private static void writeField(Writer out, String text) throws IOException {
    // Every field is quoted, even numbers, so commas and newlines inside cell text stay within one
    // field.
    out.append('"').append(Exporter.escapeQuotes(text)).append('"');
  }
}
