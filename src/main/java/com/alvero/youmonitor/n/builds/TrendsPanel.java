/*
 * Swing panel that shows a "Trends" header with a gear button and, below it, a labelled chart for
 * each trend held by the session's TrendManager. While the panel is displayable, a
 * TrendsRefreshListener on that manager calls refresh, and refresh rebuilds every row and chart.
 * The gear button opens a menu built from the names found in the session's builds (Ant targets and
 * tasks, Gradle projects and tasks, Maven goals, phases and projects) plus a fixed Build submenu.
 * Each menu entry adds a trend to the same manager or removes one from it. A shared AxisLayout
 * ties chart hover to build selection in the BuildsView.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.chart.series.AxisLayout;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ContextPopupMenu;
import com.alvero.n.actions.Toolbar;
import com.alvero.n.actions.ToolbarButton;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.obfuscator.timeline.TimePoint;
import com.alvero.ui.Anchor;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.youmonitor.dashboard.DashboardPanel2;
import com.alvero.youmonitor.dashboard.TimelineModel;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.metrics.build.AntTargetDurationMetric;
import com.alvero.youmonitor.metrics.build.AntTargetInfo;
import com.alvero.youmonitor.metrics.build.AntTargetNamesCollector;
import com.alvero.youmonitor.metrics.build.AntTaskDurationChart;
import com.alvero.youmonitor.metrics.build.AntTaskDurationInfo;
import com.alvero.youmonitor.metrics.build.GradleBuildDurationData;
import com.alvero.youmonitor.metrics.build.GradleBuildDurationMetric;
import com.alvero.youmonitor.metrics.build.GradleTaskDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenGoalDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenGoalNamesCollector;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenPhaseDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenPhaseNamesCollector;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationInfo;
import com.alvero.youmonitor.metrics.build.MavenProjectDurationMetric;
import com.alvero.youmonitor.metrics.build.MavenProjectNamesCollector;
import com.alvero.youmonitor.metrics.build.ProjectNameCollector;
import com.alvero.youmonitor.metrics.build.TaskKey;
import com.alvero.youmonitor.metrics.build.TaskKeyCollector;
import com.alvero.youmonitor.metrics.build.TaskNameSetValue;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendChartFactory;
import com.alvero.youmonitor.metrics2.TrendListener;
import com.alvero.youmonitor.n.popup.DefaultPopup;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

final class TrendsPanel extends JPanel {
  /**
   * The TrendChartFactory is given this layout, and TrendSelectionListener listens on its hooks.
   * setSelectedTrend moves its primary point.
   */
  private final AxisLayout<Build> selectionDispatcher = new AxisLayout<>();
  private final TimelineModel targetResolver;
  final LogSourceModel session;
  private final TrendListener refreshListener;
  private final TrendChartFactory trendEditor;
  /**
   * Holds the trend rows and charts that refresh rebuilds each time. The header above it is built
   * once, in the constructor.
   */
  private final JPanel trendsContainer = new JPanel(new GridBagLayout());
  /**
   * Holds the last build passed to setSelectedTrend. It is kept so that repeated calls with an
   * equal build can return early.
   */
  private Build selectedTrend;

  public TrendsPanel(
      BuildsView buildsView,
      LogSourceModel session,
      TimelineModel targetResolver,
      Function<Build, DashboardPanel2> mapper) {
    super(new GridBagLayout());
    // All four collaborators are required. A null throws before any field or listener is set up.
    if (buildsView == null || session == null || targetResolver == null || mapper == null) {
      throw new IllegalArgumentException();
    }

    this.session = session;
    this.targetResolver = targetResolver;
    // One factory serves every trend. refresh calls setTrend and then build for each trend in
    // turn, so the charts come from this shared instance one at a time.
    TrendChartFactory factory = new TrendChartFactory(targetResolver, selectionDispatcher);
    factory.setMapper(mapper);
    factory.setTooltipsDisabled(true);
    this.trendEditor = factory;
    // The listener is created here but is registered only while the panel is displayable; see
    // addNotify and removeNotify.
    this.refreshListener = new TrendsRefreshListener(this);

    selectionDispatcher
        .getHooks()
        .addListener(new TrendSelectionListener(this, buildsView, targetResolver));

    FormBuilder actionsForm = new FormBuilder(Integer.MAX_VALUE);
    actionsForm.addFixed(SwingUtils.createLabel("Trends"));
    actionsForm
        .addFixed(createConfigureButton())
        .insets(Spacing.toPixels(0.5), Spacing.toPixels(0.5), 0, 0);

    FormBuilder content = new FormBuilder(1);
    content.addFixed(actionsForm.createPanel()).anchor(Anchor.CENTER);
    content.addHorizontal(trendsContainer).insets(Spacing.toPixels(1), 0, 0, 0);
    content.addCellsTo(this);
  }

  @Override
  public void addNotify() {
    // The listener is registered before the first refresh so that any later change triggers a
    // rebuild. refresh runs here because no listener was registered while the panel was not
    // displayable, so changes made in that time would otherwise not be shown.
    super.addNotify();
    session.getView().addListener(refreshListener);
    refresh();
  }

  @Override
  public void removeNotify() {
    // Unregistering stops the manager from calling refresh on a panel that is no longer shown. It
    // also stops the manager's listener from keeping the panel reachable.
    session.getView().removeListener(refreshListener);
    super.removeNotify();
  }

  public void setSelectedTrend(Build build) {
    // An equal build, including null after null, returns without touching the layout.
    if (Objects.equals(selectedTrend, build)) {
      return;
    }
    selectedTrend = build;
    // A null build is stored, but it leaves the primary point where it was. For a non-null build,
    // the time comes from the TimelineModel lookup by the build's name.
    if (build != null) {
      selectionDispatcher.getHooks().setPrimary(new TimePoint(targetResolver.getTimeOf(build.getName())));
    }
  }

  void refresh() {
    // Every previous row and chart is discarded, and new components are built from the current
    // trend list. An empty list leaves the container empty.
    trendsContainer.removeAll();

    FormBuilder content = new FormBuilder(1);
    for (Trend trend : session.getView().getTrends()) {
      // The first row gets no top gap and each later row gets two spacing units. For example,
      // three trends get gaps of 0, 2 and 2 units.
      int gap = content.getCellCount() > 0 ? Spacing.toPixels(2) : 0;
      content
          .addRowSpanning(createTrendRow(trend))
          .fill(0)
          .anchor(Anchor.WEST)
          .insets(gap, 0, 0, 0);

      // setTrend must come before build because the factory is shared; build makes the chart for
      // whichever trend was set last.
      trendEditor.setTrend(trend);
      content.addHorizontal(trendEditor.build()).insets(Spacing.toPixels(0.5), 0, 0, 0);
    }

    content.addCellsTo(trendsContainer);
    // The children changed after the container may already have been laid out, so it must be
    // revalidated and repainted to show the new rows.
    trendsContainer.revalidate();
    trendsContainer.repaint();
  }

  /**
   * Each collect method uses a fresh collector and walks every build in the session. It adds what
   * the collector returns from the build's status to a HashSet, so a name seen in several builds
   * appears once and has no order; createTargetMenu sorts the names afterwards.
   */
  private Set<String> collectAntTargets() {
    Set<String> items = new HashSet<>();
    AntTargetNamesCollector collector = new AntTargetNamesCollector();
    for (Build build : session.getEvents()) {
      items.addAll(build.getStatus().collect(collector));
    }
    return items;
  }

  private Set<String> collectAntTasks() {
    Set<String> items = new HashSet<>();
    TaskNameSetValue collector = new TaskNameSetValue();
    for (Build build : session.getEvents()) {
      items.addAll(build.getStatus().collect(collector));
    }
    return items;
  }

  private Set<String> collectGradleBuilds() {
    Set<String> items = new HashSet<>();
    ProjectNameCollector collector = new ProjectNameCollector();
    for (Build build : session.getEvents()) {
      items.addAll(build.getStatus().collect(collector));
    }
    return items;
  }

  /**
   * The TaskKey entries are deduplicated by TaskKey's own equals and hashCode.
   */
  private Set<TaskKey> collectGradleTasks() {
    Set<TaskKey> items = new HashSet<>();
    TaskKeyCollector collector = new TaskKeyCollector();
    for (Build build : session.getEvents()) {
      items.addAll(build.getStatus().collect(collector));
    }
    return items;
  }

  private Set<String> collectMavenGoals() {
    Set<String> items = new HashSet<>();
    MavenGoalNamesCollector collector = new MavenGoalNamesCollector();
    for (Build build : session.getEvents()) {
      items.addAll(build.getStatus().collect(collector));
    }
    return items;
  }

  private Set<String> collectMavenPhases() {
    Set<String> items = new HashSet<>();
    MavenPhaseNamesCollector collector = new MavenPhaseNamesCollector();
    for (Build build : session.getEvents()) {
      items.addAll(build.getStatus().collect(collector));
    }
    return items;
  }

  private Set<String> collectMavenProjects() {
    Set<String> items = new HashSet<>();
    MavenProjectNamesCollector collector = new MavenProjectNamesCollector();
    for (Build build : session.getEvents()) {
      items.addAll(build.getStatus().collect(collector));
    }
    return items;
  }

  /**
   * The whole menu is built again on each call, so it reflects the builds present when it opens.
   * Each of the seven named groups scans all builds once.
   */
  void showTrendMenu(JComponent comp) {
    if (comp == null) {
      throw new IllegalArgumentException();
    }
    ActionGroup actions = new ActionGroup();
    // createTargetMenu disables a group that has no names, so a session with no Ant data still
    // shows this entry, greyed out.
    actions.addAction(
        createTargetMenu(
            "Ant Target Duration",
            collectAntTargets(),
            String::compareToIgnoreCase,
            name -> new AntTargetDurationMetric(new AntTargetInfo(name)),
            name -> name));
    actions.addAction(
        createTargetMenu(
            "Ant Task Duration",
            collectAntTasks(),
            String::compareToIgnoreCase,
            name -> new AntTaskDurationChart(new AntTaskDurationInfo(name)),
            name -> name));
    actions.addSeparator();
    actions.addAction(
        createTargetMenu(
            "Gradle Build Duration",
            collectGradleBuilds(),
            String::compareToIgnoreCase,
            name -> new GradleBuildDurationMetric(new GradleBuildDurationData(name)),
            name -> name));
    // Gradle tasks sort by project and task joined with no separator, and each is labelled
    // project:task. For example, project app with task build sorts as "appbuild" and shows as
    // "app:build".
    actions.addAction(
        createTargetMenu(
            "Gradle Task Duration",
            collectGradleTasks(),
            (a, b) -> (a.project + a.task).compareToIgnoreCase(b.project + b.task),
            GradleTaskDurationMetric::new,
            key -> key.project + ":" + key.task));
    actions.addSeparator();
    actions.addAction(
        createTargetMenu(
            "Maven Goals Duration",
            collectMavenGoals(),
            String::compareToIgnoreCase,
            name -> new MavenGoalDurationMetric(new MavenGoalDurationInfo(name)),
            name -> name));
    actions.addAction(
        createTargetMenu(
            "Maven Phases Duration",
            collectMavenPhases(),
            String::compareToIgnoreCase,
            name -> new MavenPhaseDurationMetric(new MavenPhaseDurationInfo(name)),
            name -> name));
    actions.addAction(
        createTargetMenu(
            "Maven Project Duration",
            collectMavenProjects(),
            String::compareToIgnoreCase,
            name -> new MavenProjectDurationMetric(new MavenProjectDurationInfo(name)),
            name -> name));
    actions.addSeparator();

    // The Build submenu holds the fixed trends that need no collected names. Each entry is a new
    // TrendAction whose check mark comes from the manager in beforeAction.
    ActionGroup buildMenu = new ActionGroup();
    actions.addAction(buildMenu);
    buildMenu.setPopup(true);
    buildMenu.setName("Build");
    buildMenu.addAction(new DurationTrendAction(this, "Duration"));
    buildMenu.addSeparator();
    buildMenu.addAction(new CpuUsageTrendAction(this, "Average CPU Usage"));
    buildMenu.addAction(new MemoryUsageTrendAction(this, "Max Memory Usage"));
    buildMenu.addSeparator();
    buildMenu.addAction(new FailedTestCountTrendAction(this, "Failed Test Count"));
    buildMenu.addAction(new TotalTestCountTrendAction(this, "Total Test Count"));
    buildMenu.addAction(new TotalTestDurationTrendAction(this, "Total Test Duration"));
    // With x at 0 and y at the component's height, the menu's top-left corner sits at the
    // component's bottom-left corner.
    new ContextPopupMenu(actions, comp).show(comp, 0, comp.getHeight());
  }

  private JComponent createConfigureButton() {
    // The toolbar holds a single action, the gear ConfigureTrendsAction, which calls back into
    // showTrendMenu.
    ActionGroup group = new ActionGroup(Collections.singletonList(new ConfigureTrendsAction(this)));
    return new Toolbar(group, 0);
  }

  /**
   * Makes a popup submenu with one checkable TargetTrendAction per item. The entries are ordered
   * by comparator and labelled by labelMapper, and each passes trendFactory and its item on so the
   * action builds its own trend.
   */
  private <TargetType> ActionGroup<DefaultPopup> createTargetMenu(
      String title,
      Collection<TargetType> items,
      Comparator<TargetType> comparator,
      Function<TargetType, Trend> trendFactory,
      Function<TargetType, String> labelMapper) {
    if ((title == null)
        || (items == null)
        || (comparator == null)
        || (trendFactory == null)
        || (labelMapper == null)) {
      throw new IllegalArgumentException();
    }
    ActionGroup menu = new ActionGroup();
    menu.setPopup(true);
    menu.setNameAndMnemonic(title);

    // The items are copied to a list because the collected sets have no order to sort.
    List<TargetType> sortedItems = new ArrayList<>(items);
    sortedItems.sort(comparator);

    for (TargetType item : sortedItems) {
      menu.addAction(new TargetTrendAction(this, labelMapper.apply(item), trendFactory, item));
    }

    // With no items the submenu has no actions, so it is disabled rather than hidden.
    menu.setEnabled(menu.getActionCount() > 0);
    return menu;
  }

  /**
   * Builds one header row: a remove button, then the trend's label shortened in the middle to fit
   * within 40 spacing units.
   */
  private JComponent createTrendRow(Trend trend) {
    if (trend == null) {
      throw new IllegalArgumentException();
    }

    FormBuilder form = new FormBuilder(Integer.MAX_VALUE);
    RemoveTrendAction action = new RemoveTrendAction(this, trend);
    TooltipManager tooltipManager = TooltipManager.getInstance();
    ToolbarButton removeButton = new ToolbarButton(action);
    // The remove button's tooltip is anchored to its left side.
    tooltipManager.setTooltipAnchor(removeButton, TooltipAnchor.LEFT);
    form
        .addFixed(removeButton)
        .insets(0, Spacing.toPixels(3), 0, Spacing.toPixels(0.5));

    // The label is created empty so that its font is known before the text is measured for
    // truncation.
    JLabel text = SwingUtils.createCaptionLabel("");
    String fullLabel = trend.getLabel();
    String shortLabel =
        SwingUtils.truncateMiddle(fullLabel, Spacing.toPixels(40), getFontMetrics(text.getFont()));
    text.setText(shortLabel);

    // A tooltip with the full label is set only when truncation changed the text.
    if (!fullLabel.equals(shortLabel)) {
      tooltipManager.setTooltipText(text, fullLabel);
    }

    form.addFixed(text).fill(0).anchor(Anchor.CENTER);
    return form.createPanel();
  }
}
