/*
 * Lists the counter charts in a one-column tree with check boxes and controls which charts the
 * host shows, how tall they are and which one is marked selected. The charts come from a
 * CounterList that stays null until ChartRefresher builds it, so the methods that walk the groups
 * check for null first. Visibility flags live in VisibilityState, and setChartVisible keeps each
 * group's flag consistent with its charts. Clicks on charts go through ChartClickListener and tree
 * selection through TreeSelectionHandler. Both share one selection reference and both end in
 * showSelected or markSelected.
 */
package com.alvero.counters.ui;

import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.Icons;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TabPane;
import com.alvero.chart.series.AxisLayout;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.util.Asserts;
import com.alvero.util.ObjectRef;
import org.jetbrains.annotations.NotNull;

import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

final class ChartListPanel extends JPanel {
  final VisibilityState visibility = new VisibilityState(this);
  final TreeTable<ChartPart> tree;

  /**
   * Null until ChartRefresher's first refresh builds it; until then getCharts returns an empty
   * list.
   */
  CounterList counters;

  /**
   * Not attached to any component in this class; a component that installs it gets click-to-select
   * behaviour.
   */
  @NotNull final MouseListener mouseListener;

  final PerformanceChartsPanel host;
  final JPanel buttonPanel;
  final JCheckBox hideEmptyBox;

  public ChartListPanel(@NotNull SnapshotDatabase snapshotDatabase,
                        @NotNull AxisLayout<SampleBlock> sharedAxis,
                        @NotNull PerformanceChartsPanel owner) {
    super(new GridBagLayout());
    tree = new TreeTable<ChartPart>(new ChartTreeModel(this), null, "No counters registered", ExportName.tableId("Counters"));
    host = owner;
    tree.getHeaderComponent().setVisible(false);
    tree.setCollapsedIcon(Icons.rightArrowIcon);
    tree.setExpandedIcon(Icons.bottomArrowIcon);
    tree.setMainColumnCheckBoxVisible(false);
    tree.setColumnSelectable(false);
    buttonPanel = new JPanel(new GridBagLayout());

    add(new TableScrollPane(tree), new LayoutConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));

    // Shared by the click listener and the selection handler, so the handler can recognise a part
    // already recorded and skip scrolling to it again.
    ObjectRef<ChartPart> selected = new ObjectRef<ChartPart>();
    mouseListener = new ChartClickListener(this, selected);
    // Neither instance is stored in a field; both are created for what their constructors set up
    // with the tree and this panel.
    new TreeSelectionHandler(this, tree, selected);
    // The database serves both as the record source the updater watches and as the counter source,
    // and this panel is the component the updater is tied to.
    new ChartRefresher(this, snapshotDatabase, this, snapshotDatabase, sharedAxis);

    hideEmptyBox = SwingUtil.checkBox("Hide empty charts");
    // Refreshing the tree lets ChartTreeModel.filterHidden, which reads this box, rebuild the rows
    // with or without parts whose isEnabled() is true.
    hideEmptyBox.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        tree.refreshTree();
      }
    });
    buttonPanel.add(hideEmptyBox, new LayoutConstraints(0, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 10)));
    buttonPanel.add(new Hyperlink("Hide all", "Hide all graphs", createToggleAllAction(false)), new LayoutConstraints(1, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 10)));
    buttonPanel.add(new Hyperlink("Show all", "Show all graphs", createToggleAllAction(true)), new LayoutConstraints(2, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 10)));
    // The two resize links move every chart by the same pixel step in opposite directions;
    // createResizeAction skips any step that leaves the 90 to 300 range.
    buttonPanel.add(new Hyperlink("Smaller size", "Small graph size", createResizeAction(- Spacing.toPixels(2.0))), new LayoutConstraints(3, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 10)));
    buttonPanel.add(new Hyperlink("Larger size", "Large graph size", createResizeAction(Spacing.toPixels(2.0))), new LayoutConstraints(4, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 0, 10)));
    buttonPanel.add(new Hyperlink("Default size", "Default graph size", createDefaultSizeAction()), new LayoutConstraints(5, 0, 1, 1, 0, 0, Anchor.WEST, Fill.NONE));
  }

  /**
   * Flattens the groups, in their sorted order, into a new list, so callers can change the result
   * without touching the groups.
   */
  @NotNull
  public final List<? extends ChartPanel> getCharts() {
    if (counters == null) return Collections.emptyList();
    List<ChartPanel> charts = new ArrayList<ChartPanel>();
    for (ChartGroup group : counters.getGroups()) {
      charts.addAll(group.charts);
    }
    return charts;
  }

  @NotNull
  public List<? extends ChartPanel> getVisibleCharts() {
    return getCharts().stream().filter(Component::isVisible).collect(Collectors.toList());
  }

  /**
   * Scrolls the host to the selected tree part. A chart is used directly, and a group through its
   * first chart that VisibilityState reports visible; a group with no visible chart leaves the
   * view unchanged.
   */
  public void showSelected() {
    ChartPart part = tree.getSingleSelected();
    if (part == null) return;
    // Turned off only for the scroll and restored in the finally block, even if scrolling throws.
    TabPane.focusOnSelect = false;
    try {
      ChartPanel chart = null;
      if (part instanceof ChartGroup) {
        for (ChartPanel panel : ((ChartGroup) part).charts) {
          if (visibility.isChartVisible(panel)) {
            chart = panel;
            break;
          }
        }
      } else {
        chart = (ChartPanel) part;
      }
      if (chart != null) {
        host.scrollToChart(chart);
        markSelected(chart);
      }
    } finally {
      TabPane.focusOnSelect = true;
    }
  }

  /**
   * Only visible charts have their separator updated, so a hidden chart keeps its previous state,
   * and passing a chart that is not visible clears every visible separator.
   */
  void markSelected(ChartPanel chart) {
    if (counters == null) Asserts.fail();
    for (ChartPanel panel : getVisibleCharts()) {
      panel.separator.setSelected(chart == panel);
    }
  }

  /**
   * For a group, the group flag is set and then each of its charts is set recursively. For a
   * chart, the containing group follows: showing the chart always shows the group, while hiding it
   * hides the group only once none of its charts is visible.
   */
  final void setChartVisible(ChartPart item, boolean visible) {
    visibility.setChartVisible(item, visible);
    if (item instanceof ChartGroup) {
      ChartGroup group = (ChartGroup) item;
      for (ChartPanel panel : group.charts) {
        setChartVisible(panel, visible);
      }
    } else {
      ChartPanel panel = (ChartPanel) item;
      if (counters == null) Asserts.fail();
      // Only the first group that contains the chart is adjusted, because every path through the
      // loop body ends in a break.
      groupLoop:
      for (ChartGroup group : counters.getGroups()) {
        if (!group.charts.contains(panel)) continue;
        if (visible) {
          visibility.setChartVisible(group, true);
          break;
        }
        // Example: hiding chart A in a group {A, B} while B is still visible leaves the group
        // shown; hiding B afterwards finds no visible peer and hides the group.
        for (ChartPanel peer : group.charts) {
          if (visibility.isChartVisible(peer)) break groupLoop;
        }
        visibility.setChartVisible(group, false);
        break;
      }
    }
  }

  /**
   * Returns a listener that sets every group, and through setChartVisible every chart, to shown or
   * hidden. Groups whose isEnabled() is true are always set hidden, and after a show the view
   * scrolls to the tree selection.
   */
  public ActionListener createToggleAllAction(final boolean show) {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        if (counters == null) return;
        tree.refreshTree();
        for (ChartGroup group : counters.getGroups()) {
          setChartVisible(group, show && !group.isEnabled());
        }
        if (show) {
          showSelected();
        }
        tree.repaint();
      }
    };
  }

  /**
   * Adds delta to each chart's height but skips any chart whose new height would fall outside 90
   * to 300 pixels. For example, with delta 20 a chart at 290 stays at 290 while one at 120 becomes
   * 140.
   */
  public ActionListener createResizeAction(final int delta) {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        for (ChartPanel chartPanel : getCharts()) {
          int height = chartPanel.getChartHeight() + delta;
          final int MIN = 90;
          final int MAX = 100 * 3;
          if (height >= MIN && height <= MAX) {
            chartPanel.setChartHeight(height);
          }
        }
      }
    };
  }

  /**
   * Resets every chart to 120 pixels and revalidates the host's chart container so the layout
   * picks up the new heights; the resize action does no such revalidation.
   */
  @NotNull
  private ActionListener createDefaultSizeAction() {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        for (ChartPanel chartPanel : getCharts()) {
          chartPanel.setChartHeight(120);
        }
        host.chartsHost.revalidate();
      }
    };
  }

  /**
   * ChartRefresher wires this to each chart header's hide check box. It only hides; the group
   * follows through setChartVisible, and the tree is repainted so the row shows the cleared box.
   */
  @NotNull
  final ActionListener createToggleAction(@NotNull final ChartPanel chart) {
    return new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent event) {
        setChartVisible(chart, false);
        tree.repaint();
      }
    };
  }
}
