/*
 * TransferHandler for a TreeTable that supports copy only. It renders the single selected row as
 * text, one CSV-rendered cell per visible column with ' ' as the separator, and wraps that text in
 * a StringTransferable. CopyAction also calls getRowsAsText to decide whether copying is enabled.
 */
package com.alvero.actions;

import com.alvero.export.ExportFormat;
import com.alvero.export.Exporter;
import com.alvero.treetable.TreeTable;
import com.alvero.util.StringUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.table.TableColumnModel;

public final class TableTransferHandler extends TransferHandler {

  /**
   * Built once in the static block and shared with StringTransferable.
   */
  final static DataFlavor[] flavors;

  static {
    // The DataFlavor constructor declares a checked exception for the MIME string, so it is
    // rethrown as an unchecked exception, and the class then fails to initialise.
    try {
      flavors =
        new DataFlavor[] {new DataFlavor("text/plain;class=java.lang.String")};
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  private final TreeTable<?> table;

  public TableTransferHandler(final TreeTable<?> table) {
    // Null is rejected at once, because every later call reads the table.
    if (table == null) {
      throw new IllegalArgumentException();
    }

    this.table = table;
  }

  @Override
  public int getSourceActions(JComponent c) {
    return COPY;
  }

  public Object getRowsAsText() {
    final Object o = table.getSingleSelected();
    if (o == null) {
      // No single selection gives null, which disables CopyAction and makes createTransferable
      // return null.
      return null;
    }
    final StringBuilder r = new StringBuilder();
    final TableColumnModel columnModel = table.getColumnModel();
    // Columns follow view order and are mapped to model indexes, matching the per-cell entries
    // built by CopyTableAction.
    for (int i = 0; i < columnModel.getColumnCount(); i++) {
      final int col = columnModel.getColumn(i).getModelIndex();
      final String text = Exporter.renderCellAsText((TreeTable<Object>) table, o, col, ExportFormat.CSV);
      StringUtils.appendSeparated(r, text, ' ');
    }
    return r.toString();
  }

  @Override
  protected Transferable createTransferable(JComponent c) {
    final Object text = getRowsAsText();
    // Returning null tells Swing there is nothing to transfer.
    return text != null ? new StringTransferable(text) : null;
  }
}
