/*
 * Swing panel that shows a build's JUnit events in a tree table. The constructor stores the build,
 * the list mode and a time origin read from the build's JUnit trend. It then builds a TestsModel
 * over itself and a table with auto-expansion, placed in a scroll pane that fills the grid cell.
 * The panel itself serves as the tab component, and the table is returned as its context.
 */
package com.alvero.youmonitor.events;

import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.export.ExportName;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.views.TabContentSource;
import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.log.Build;

import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

public final class JUnitPanel extends JPanel implements TabContentSource<ProfileNode> {

  final TreeTable<ProfileNode> list;

  /**
   * Set by the field initialiser, which runs before the constructor body, so it already exists
   * when TestsModel is built.
   */
  final EventTimeProvider<ProfileNode> model = new AlwaysExpanded(this);

  final long timeOrigin;

  final Build data;

  final TestListMode mode;

  public JUnitPanel(final Build build, final TestListMode mode) {
    super(new GridBagLayout());
    if (build == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (mode == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.data = build;
    this.mode = mode;
    // The JUnit tests' duration, the same that JUnitSummary shows as "JUnit duration".
    this.timeOrigin = build.getStatus().getJunitTrend().getDuration();

    // The model receives this panel before list is assigned, so during construction it must not
    // read list.
    final TestsModel listModel = new TestsModel(this);
    this.list = new TreeTable<>(listModel, null, "Nothing to show", new ExportName("Event log"));
    this.list.setTreeColumn(listModel.nameColumn);
    TreeAutoExpander.install(this.list);
    add(new TableScrollPane(this.list), new LayoutConstraints(0, 3, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
  }

  @Override
  public JComponent createComponent() {
    final JUnitPanel r = this;
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

  @Override
  public TreeTable<ProfileNode> getContext() {
    final TreeTable<ProfileNode> r = this.list;
    if (r == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return r;
  }

}
