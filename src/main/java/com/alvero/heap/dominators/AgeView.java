/*
 * Swing panel that shows recorded objects grouped by age in a sortable tree table with no root
 * handles. It holds the heap snapshot and the three values that the table model and the selection
 * source read when they fill and mark data. Construction builds the model, scroll pane, popup
 * menu, context provider and help hint, then sorts by the first column.
 */
package com.alvero.heap.dominators;

import com.alvero.actions.ExpandMode;
import com.alvero.deobfuscator.ClassName;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.ProfileThread;
import com.alvero.heap.model.AgeRange;
import com.alvero.heap.model.HeapSnapshot;
import com.alvero.ui.Anchor;
import com.alvero.ui.ConfigHelpTopics;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class AgeView extends JPanel implements TabContentSource {
  final HeapSnapshot module;
  final TreeTable<AgeRange> table;
  final ClassName snapshot;
  final ProfileThread settings;
  final EventRef context;

  public AgeView(HeapSnapshot module, ClassName snapshot, ProfileThread settings, EventRef consumer) {
    super(new GridBagLayout());
    if (module == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // Fields are set before the model is built, since the model reads them back through this view.
    this.module = module;
    this.snapshot = snapshot;
    this.settings = settings;
    context = consumer;
    ExportName name = new ExportName("Allocated objects by age");
    table = new TreeTable<AgeRange>(new AgeTableModel(this), "garbage-by-age", "Nothing to show", name);
    table.setShowRootHandles(false);
    add(new TableScrollPane(table), new LayoutConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
    PopupMenus.setPopupMenu(table, ActionGroups.memPopupGroup(ExpandMode.NO_EXPAND_FOR_A_LIST));
    // Registering the provider lets actions ask this panel for the selected age and for an object
    // source built from it.
    ContextRegistry.addContext(this, new AgeViewProvider(this));
    ContextRegistry.addHint(this, new HelpHint(ConfigHelpTopics.ages, "Ages: how long recorded objects existed"));
    table.sortBy(0, true);
  }

  @Override
  public JComponent createComponent() {
    if (this == null) throw new IllegalStateException("Method must not return null");
    return this;
  }

  @Override
  public TreeTable getContext() {
    TreeTable result = table;
    if (result == null) throw new IllegalStateException(
        "Method must not return null");
    return result;
  }
}
