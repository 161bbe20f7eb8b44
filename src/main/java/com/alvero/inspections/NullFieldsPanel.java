/*
 * Builds the null-fields result view: a flat tree table backed by NullFieldsTableModel, inside a
 * scroll pane that fills a grid-bag panel. The table gets the memory popup menu, and a
 * NullFieldsDataProvider is registered as the panel's context. As tab content source, the panel
 * returns itself as component and the table as context.
 */
package com.alvero.inspections;

import com.alvero.actions.ExpandMode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.allocations.ObjectRecord;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class NullFieldsPanel extends JPanel implements TabContentSource<ObjectRecord> {
  final HeapSnapshot snapshot;
  final TreeTable<ObjectRecord> table;
  final TableScrollPane tree;
  final NullFieldsInspection inspection;

  public NullFieldsPanel(NullFieldsInspection inspection, HeapSnapshot snapshot) {
    super(new GridBagLayout());
    // inspection and snapshot must be set before the table is built, because the table model's
    // constructor reads both through this panel.
    this.inspection = inspection;
    this.snapshot = snapshot;
    table = new TreeTable<ObjectRecord>(new NullFieldsTableModel(this),
        "null-field-inspection", "Run inspection to see the results",
        new ExportName("Null fields inspection")
    );
    // Rows form a flat list, so root handles are hidden.
    table.setShowRootHandles(false);
    tree = new TableScrollPane(table);
    // The scroll pane fills the single grid cell in both directions.
    add(tree, new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
    ContextRegistry.addContext(this, new NullFieldsDataProvider(this));
  }

  @Override
  public JComponent createComponent() {
    NullFieldsPanel result = this;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public TreeTable<ObjectRecord> getContext() {
    TreeTable<ObjectRecord> result = table;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
