/*
 * Swing panel that shows, in a DominatorsView table, the objects of a snapshot set with the
 * largest retained size, fed by a RetainedSnapshot of that set. It serves as its own tab component
 * and hands out the table's TreeTable as its context.
 */
package com.alvero.n.r.retention;

import com.alvero.heap.model.Columns;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.export.ExportName;
import com.alvero.explorer.outgoing.DominatorsView;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class RetainedPanel extends JPanel implements TabContentSource<Columns> {
  private final DominatorsView table;
  
  public RetainedPanel(HeapSnapshot graph, SnapshotObject snapshot) {
    super(new GridBagLayout());
    if (graph == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    RetainedSnapshot object = new RetainedSnapshot(graph, snapshot);
    this.table = new DominatorsView(graph, object, new ExportName("Objects with biggest retained size"), "");
    // The table component is the panel's only child, laid out with Anchor.CENTER and Fill.BOTH.
    add(table.createComponent(), new LayoutConstraints(
        0, 2,
        2, 1,
        1.0D, 1.0D,
        Anchor.CENTER,
        Fill.BOTH
    ));
  }
  
  @Override
  public JComponent createComponent() {
    // Returns this panel, so every call yields the same component.
    return this;
  }
  
  @Override
  public TreeTable<Columns> getContext() {
    // Delegates to the view; throws IllegalStateException if it gives no table.
    TreeTable treeTable = this.table.getContext();
    if (treeTable == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return treeTable;
  }
}
