/*
 * Supplies the rows of the chart tree: root groups come from the panel's CounterList and their
 * charts are the children. Parts whose isEnabled() is true are dropped while the hide-empty box is
 * checked. The single Name column sorts groups with isEnabled() true after the others and
 * otherwise defers to CounterList.compareItems. Editing the column's check box writes through
 * applyValue into the panel's visibility, and renderRow draws the box and label from that same
 * state.
 */
package com.alvero.counters.ui;

import com.alvero.ui.StyledColor;
import com.alvero.ui.RichLabel;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import javax.swing.JCheckBox;

final class ChartTreeModel extends FilteredTreeModel {
  @NotNull final ChartListPanel panel;

  public ChartTreeModel(ChartListPanel panel) {
    super(ChartPart.EMPTY_ARRAY);
    this.panel = panel;
    // Example: group X with isEnabled() true against group Y with false gives 1 - 0 = 1, so X
    // sorts after Y whatever their indexes.
    ColumnDefinition<ChartPart> columnDefinition = new ColumnDefinition<ChartPart>("Name", (o1, o2) -> {
      if (panel.counters == null) Asserts.fail();
      if (o1 instanceof ChartGroup && o2 instanceof ChartGroup) {
        int d1 = o1.isEnabled() ? 1 : 0;
        int d2 = o2.isEnabled() ? 1 : 0;
        if (d1 != d2) {
          return d1 - d2;
        }
      }
      return panel.counters.compareItems(o1, o2);
    }, new ChartRowEditor(this, panel));
    columnDefinition.preferredWidth = 1;
    columnDefinition.renderer = new ChartRowRenderer(this, panel);
    ArrayList<ColumnDefinition<ChartPart>> columns = new ArrayList<ColumnDefinition<ChartPart>>();
    columns.add(columnDefinition);
    setColumns(columns, 0);
  }

  /**
   * The box is checked only for a part that is not isEnabled() and is visible, and it cannot be
   * clicked for an isEnabled() part. The no-events suffix goes on an isEnabled() group, or on an
   * isEnabled() chart whose group is not, so an already marked group does not repeat it on each
   * child.
   */
  final void renderRow(@NotNull ChartPart item, @NotNull JCheckBox box, @NotNull RichLabel valueRenderer, boolean selected) {
    boolean enabled = item.isEnabled();
    box.setSelected(! enabled && panel.visibility.isChartVisible(item));
    box.setEnabled(! enabled);
    valueRenderer.addText(item.getLabel(), enabled ? StyledColor.MUTED : StyledColor.NORMAL, selected);
    if (enabled && (item instanceof ChartGroup || ! ((ChartPart) panel.tree.getDataModel().getParent(item)).isEnabled())) {
      valueRenderer.addText(" \u2014 no events", StyledColor.MUTED);
    }
  }

  @Override
  @NotNull
  protected Object[] getRoots() {
    return rootItems();
  }

  @NotNull
  protected ChartPart[] rootItems() {
    // Empty before the counters are built, so the tree shows no rows.
    if (panel.counters == null) return ChartPanel.EMPTY;
    return filterHidden(panel.counters.getGroups()).toArray(ChartPart.EMPTY_ARRAY);
  }

  @Override
  @NotNull
  protected Object[] computeChildren(@NotNull Object parent) {
    return getChildren((ChartPart) parent);
  }

  @NotNull
  protected ChartPart[] getChildren(@NotNull ChartPart parent) {
    ChartPart[] children;
    if (parent instanceof ChartGroup) {
      children = filterHidden(((ChartGroup) parent).charts).toArray(ChartPart.EMPTY_ARRAY);
    } else {
      children = ChartPanel.EMPTY;
    }
    return children;
  }

  @NotNull
  private ArrayList<? extends ChartPart> filterHidden(@NotNull ArrayList<? extends ChartPart> original) {
    ArrayList<? extends ChartPart> eventually;
    if (! panel.hideEmptyBox.isSelected()) {
      eventually = original;
    } else {
      ArrayList<ChartPart> res = new ArrayList<ChartPart>();
      for (ChartPart item : original) {
        if (! item.isEnabled()) res.add(item);
      }
      eventually = res;
    }
    return eventually;
  }

  @Override
  public boolean isCellEditable(@NotNull Object node, int column) {
    return isEditable((ChartPart) node, column);
  }

  public boolean isEditable(@NotNull ChartPart o, int column) {
    return column == 0;
  }

  @Override
  public void setValueAt(@NotNull Object aValue, int column, @NotNull Object value) {
    applyValue((ChartPart) aValue, column, value);
  }

  /**
   * Ignores other columns and isEnabled() parts, and calls setChartVisible only on a real change.
   * After a box is checked, it scrolls to the tree selection.
   */
  public void applyValue(@NotNull ChartPart o, int column, @NotNull Object value) {
    if (column != 0) {
      return;
    }
    if (o.isEnabled()) return;
    boolean v = (Boolean) value;
    if (panel.visibility.isChartVisible(o) != v) {
      panel.setChartVisible(o, v);
    }
    if (v) {
      panel.showSelected();
    }
  }
}
