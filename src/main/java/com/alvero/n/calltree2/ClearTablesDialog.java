/*
 * Shows a dialog for choosing which tables to clear, listing table names in a tree-table selector.
 * When the selector's data model knows the default name it is preselected; otherwise the mismatch
 * is only logged. Confirming first checks that something is selected, then asks again in a
 * Clear/Cancel choice dialog, and only the Clear answer reaches the base ok().
 */
package com.alvero.n.calltree2;

import com.alvero.ui.ActionDialog;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;
import com.alvero.util.StringUtils;
import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.GridBagLayout;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class ClearTablesDialog extends ActionDialog {
  public static final String CLEAR_TABLES_TITLE = "Clear Tables";

  private final TreeTable<String> tableSelector;

  /**
   * Package-visible, because the selector and column model are built with this dialog passed in.
   */
  final String[] tableNames;
  final HashSet<String> knownTableNames;

  public ClearTablesDialog(String @NotNull [] tableNames, @NotNull HashSet<String> knownTableNames, @NotNull String defaultTableName) {
    this.tableNames = tableNames;
    this.knownTableNames = knownTableNames;

    tableSelector = new TableNameColumn(this, new TableColumnModel2(this), null, "", ExportName.EMPTY);
    tableSelector.setShowRootHandles(false);

    JPanel panel = new JPanel(new GridBagLayout());
    add(panel, BorderLayout.CENTER);

    TableScrollPane treeScrollPane = new TableScrollPane((TreeTable<?>) tableSelector);

    panel.add(new JLabel("Select tables to clear:"), new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.CENTER, Fill.BOTH));
    panel.add(treeScrollPane, new LayoutConstraints(0, 2, 1, 1, 1, 1, Anchor.CENTER, Fill.BOTH));

    // An unknown default name leaves the selector with nothing selected, and the full list of
    // names is written to the log for diagnosis.
    if (!tableSelector.getDataModel().isKnown(defaultTableName)) {
      Log.info("warning: selected table \"" + defaultTableName + "\" is missing in the model: " + Arrays.asList(tableNames));
    } else {
      tableSelector.selectValue(defaultTableName);
    }

    setFocusComponent(tableSelector);
    getOkAction().setName("Clear");
  }

  @Override
  public void ok() {
    List<String> selected = getSelectedTables();
    // Throwing here stops ok() before the confirmation prompt and before super.ok().
    if (selected.isEmpty()) {
      throw new CleanupException("No tables are selected");
    }
    String message = "Are you sure you want to clear all rows in the following table(s):\n\n" + StringUtils.join(selected, "\n", false);
    int result = Dialogs.showChoiceDialogDefaultIcon(message, CLEAR_TABLES_TITLE, new String[]{"Clear", "Cancel"}, 0);
    // Only index 0 (the first option, "Clear") goes on; any other result returns early, so the
    // dialog is not completed.
    if (result != 0) return;

    super.ok();
  }

  public final @NotNull List<String> getSelectedTables() {
    // Returns a new ArrayList copy, so callers can change the list without touching the selector's
    // own collection.
    return new java.util.ArrayList<>(tableSelector.getSelectedValues());
  }
}
