/*
 * Swing panel for the generations view: it builds a GenerationTable over a GenerationTableModel,
 * shows it as a flat list with a no-expand popup menu and registers GenerationsActions as its
 * context. The model, comparators and renderers read snapshot and objects from this panel, and
 * generationOf recovers the generation number each row stores as its target.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.heap.model.SnapshotObject;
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

public final class GenerationsPanel extends JPanel implements TabContentSource<ObjectRecord> {
  final HeapSnapshot snapshot;
  final SnapshotObject objects;
  private final TreeTable<ObjectRecord> table;

  public GenerationsPanel(HeapSnapshot snapshot, SnapshotObject objects) {
    super(new GridBagLayout());

    if (snapshot == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    if (objects == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    this.snapshot = snapshot;
    this.objects = objects;

    // snapshot and objects must be assigned before this line because the model's constructor reads
    // both through the panel; the empty text differs for snapshots reporting isVanillaHprof.
    table = new GenerationTable(this, new GenerationTableModel(this),
        "generations", snapshot.getSnapshotInfo().isVanillaHprof() ? "HPROF snapshots do not contain information about object generations"
                                                                   : "This snapshot does not contain information about object generations",
        new ExportName("Generations"));
    table.setShowRootHandles(false);
    add(new TableScrollPane(table),
        new LayoutConstraints(0, 0, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
    ContextRegistry.addContext(this, new GenerationsActions(this, table));
  }

  @Override
  public JComponent createComponent() {
    return this;
  }

  @Override
  public TreeTable<ObjectRecord> getContext() {
    return this.table;
  }

  /**
   * A row whose target is not an Integer throws ClassCastException; a null target returns null,
   * which the renderers check for.
   */
  static Integer generationOf(ObjectRecord target) {
    return (Integer) target.target;
  }
}
