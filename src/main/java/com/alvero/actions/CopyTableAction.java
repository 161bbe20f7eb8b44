/*
 * Builds a per-cell copy submenu each time the menu is prepared. For a TreeTable with one selected
 * row, it adds a popup group holding one CopyCellAction for each visible column.
 */
package com.alvero.actions;

import com.alvero.n.actions.ActionGroup;
import com.alvero.n.binding.UiContext;
import com.alvero.export.ExportFormat;
import com.alvero.export.Exporter;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TreeTable;

import javax.swing.JComponent;
import javax.swing.table.TableColumnModel;

public class CopyTableAction extends ActionGroup<UiContext> {

  public CopyTableAction() {
    // This group itself is not a popup, so only the inner group shows up as a submenu.
    setPopup(false);
  }

  @Override
  public final void beforeAction(UiContext context) {
    // The group is cleared first so entries from an earlier selection never remain. If the
    // component is not a TreeTable or no single row is selected, the group stays empty.
    clear();
    final JComponent comp = context.getComponent();
    if (!(comp instanceof TreeTable<?>)) {
      return;
    }
    final TreeTable<?> table = (TreeTable<?>) comp;
    final Object o = table.getSingleSelected();
    if (o == null) {
      return;
    }

    final ActionGroup<UiContext> group = new ActionGroup<>();
    // The inner group takes this group's properties, so the submenu carries this action's name and
    // settings.
    group.copyPropertiesFrom(this);
    group.setPopup(true);

    final TableColumnModel columnModel = table.getColumnModel();

    final FilteredTreeModel<?> model = table.getDataModel();
    // Columns are walked in view order and mapped to model indexes, and each cell is rendered as
    // CSV text; three visible columns give three entries.
    for (int i = 0; i < columnModel.getColumnCount(); ++i) {
      final int col = columnModel.getColumn(i).getModelIndex();
      final String name = model.getColumn(col).name;

      final String text = Exporter.renderCellAsText((TreeTable<Object>) table, o, col, ExportFormat.CSV);

      group.addAction(new CopyCellAction(this, text, name));
    }

    addAction(group);
  }

}
