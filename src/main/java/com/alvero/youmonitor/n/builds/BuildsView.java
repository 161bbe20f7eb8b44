/*
 * The top-level builds screen. The sidebar holds the repository header and the trends list, and
 * the content column holds the `BuildPanel`. Every selection change goes through `selectBuild`,
 * which updates both sides. `refreshBuilds` reloads and sorts the builds and keeps the selection
 * by name. A background `RefreshThread` calls `syncRepository`, which schedules that refresh on
 * the event thread. Removing the view clears `active`, which stops both the thread and further
 * refreshes.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Anchor;
import com.alvero.ui.BuildToolHelpTopics;
import com.alvero.ui.Fill;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.HelpHint;
import com.alvero.ui.Spacing;
import com.alvero.ui.VerticalSeparator;
import com.alvero.ui.laf.LafTheme;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.TimelineModel;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogSource;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.log.MasterSync;
import com.alvero.ui.SwingUtils;

import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public final class BuildsView extends JPanel {
  /**
   * Screens at most 900 pixels high get a smaller vertical gap: 1 spacing unit instead of 3.
   */
  private final boolean compactLayout =
      MainFrameManager.getInstance().getScreenBounds().height <= 900;
  final int gapSize = Spacing.toPixels(3.0);
  final int verticalGap = compactLayout ? Spacing.toPixels(1.0) : Spacing.toPixels(3.0);
  final JPanel sidebar;
  final JPanel contentPanel;
  final JComponent separator;
  final LogSourceModel repositorySource;
  private RefreshThread refreshThread;
  private final TimelineModel buildModel = new TimelineModel();

  private Build selectedBuild;
  /**
   * Read by `RefreshThread` to decide whether to keep looping, and by `refreshBuilds` to skip
   * work. Cleared only in `removeNotify`.
   */
  boolean active = true;
  private final TrendsPanel buildListPanel;
  private final BuildPanel buildPanel;

  public BuildsView(
      final LogSourceModel repositorySource,
      final Function<Build, DashboardPanel2> viewFactory) {
    super(null);

    if (repositorySource == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    if (viewFactory == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    this.repositorySource = repositorySource;
    // The layout reads `sidebar`, `separator` and `contentPanel`, which are assigned further down.
    // It uses them only when a layout pass runs.
    setLayout(new BuildsLayout(this));
    UsageStatistics.tagByOwnClass(this);

    final FormBuilder sidebarBuilder = new FormBuilder(1);
    final FormBuilder contentBuilder = new FormBuilder(1);

    sidebarBuilder
        .addHorizontalRowSpanning(new RepositoryHeader(this, null).createPanel())
        .insets.top = verticalGap;

    buildListPanel = new TrendsPanel(this, repositorySource, buildModel, viewFactory);
    sidebarBuilder
        .addFixed(buildListPanel)
        .setInsets(new Insets(Spacing.toPixels(1.0), 0, 0, 0))
        .setRowSpan(1)
        .withWeightX(1)
        .setFill(Fill.HORIZONTAL)
        .setAnchor(Anchor.NORTH)
        .insets.top = verticalGap;

    final FormBuilder inner = new FormBuilder();
    buildPanel = new BuildPanel(this, buildModel, repositorySource.getDescriptor(), viewFactory);
    inner.addHorizontal(buildPanel);
    contentBuilder.addHorizontalRowSpanning(inner.createPanel()).insets.top = verticalGap;
    contentBuilder.addRowSpacer().insets.bottom = Spacing.toPixels(1.0);

    sidebar = sidebarBuilder.createTransparentPanel();
    contentPanel = contentBuilder.createTransparentPanel();

    add(sidebar);

    final VerticalSeparator separator = new VerticalSeparator();
    separator.setColor(LafTheme.SEPARATOR_COLOR);
    separator.setBorder(BorderFactory.createEmptyBorder(0, gapSize, 0, gapSize));
    add(separator);
    this.separator = separator;

    // The separator stays in the component list and still gets bounds from `BuildsLayout`, but it
    // is not painted.
    this.separator.setVisible(false);
    add(contentPanel);
    // The first load runs here, synchronously, after both panels exist, because `selectBuild` uses
    // them. The thread then waits a full interval before its first sync.
    refreshBuilds();
    refreshThread = new RefreshThread(this);
    refreshThread.start();

    ContextRegistry.addHints(
        this,
        new HelpHint(BuildToolHelpTopics.dashboard, "Dashboard"),
        new HelpHint(BuildToolHelpTopics.telemetry, "CPU and memory telemetry"),
        new HelpHint(BuildToolHelpTopics.trends, "Trends"));
  }

  /**
   * The single entry point for changing the selection. Both the trends list and `BuildPanel` are
   * updated from it.
   */
  public final void selectBuild(final Build report) {
    selectedBuild = report;
    buildListPanel.setSelectedTrend(report);
    buildPanel.setBuild(report);
  }

  /**
   * Sorts a copy of the events by build number, ascending. Selection is matched by name because
   * reloading creates new `Build` objects. For example, if build "b7" is still present its new
   * instance is selected; otherwise the model's last, highest-numbered build is selected.
   */
  private void refreshBuilds() {
    if (!active) {
      return;
    }

    final List<Build> allBuilds = new ArrayList<Build>(repositorySource.getEvents());
    allBuilds.sort((b1, b2) -> Assertions.compare(b1.getNumber(), b2.getNumber()));
    buildModel.setItems(allBuilds);
    final Build toSelect;
    final Build oldSelection = selectedBuild;
    Build newSelection = null;
    // keep the previously selected build if it is still present
    if (oldSelection != null) {
      for (Build build : allBuilds) {
        if (oldSelection.getName().equals(build.getName())) {
          newSelection = build;
          break;
        }
      }
    }
    toSelect = newSelection == null ? buildModel.getLast() : newSelection;
    selectBuild(toSelect);
  }

  /**
   * A `MasterSync` source is synchronized; any other source is reloaded. On failure, background
   * calls return false, while interactive calls rethrow to the caller. On success it returns true
   * before the refresh, which is queued on the event thread, has run.
   */
  boolean syncRepository(final boolean interactive) {
    try {
      final LogSource source = repositorySource.getSource();
      if (source instanceof MasterSync) {
        MasterSync master = (MasterSync) source;
        master.synchronize();
      } else {
        source.load();
      }
    } catch (Throwable t) {
      if (!interactive) {
        return false;
      }

      throw t;
    }

    SwingUtils.runOnEdt(this::refreshBuilds);
    return true;
  }

  @Override
  public void removeNotify() {
    // Clearing `active` ends the refresh loop once its current sleep wakes up, and blocks later
    // refreshes.
    if (refreshThread != null) {
      active = false;
      refreshThread = null;
    }

    super.removeNotify();
  }

}
