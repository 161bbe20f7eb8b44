/*
 * Builds the dashboard for one build session, and must be constructed on the event dispatch
 * thread. It binds the session into the UI context, adds help hints and fills a tab pane with
 * sections. The Build section is always added; the Ant, Gradle, Maven, JUnit and TestNG sections
 * appear only when that tool's trend in the session status has a duration. Each section is a
 * selector of named items, a summary plus list items that share one list of detail views, and
 * every item is recorded in tabsByName so showEvent can switch section, select the item and select
 * a node in its tree.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.actions.ExpandAction;
import com.alvero.actions.ExpandMode;
import com.alvero.ui.Anchor;
import com.alvero.ui.BuildToolHelpTopics;
import com.alvero.ui.CostType;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.PopupMenus;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.TabPane;
import com.alvero.n.actions.ActionGroup;
import com.alvero.n.actions.ActionGroups;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.n.binding.UiContext;
import com.alvero.n.sidebar.ItemGroup;
import com.alvero.n.sidebar.NamedItem;
import com.alvero.n.sidebar.SelectorPanel;
import com.alvero.treetable.TreeTable;
import com.alvero.views.AbstractView;
import com.alvero.views.TabContentSource;
import com.alvero.report.UsageStatistics;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.EdtCheck;
import com.alvero.util.ObjectRef;
import com.alvero.youmonitor.ant.AntEventLogPanel;
import com.alvero.youmonitor.ant.AntSummaryPanel;
import com.alvero.youmonitor.ant.EventMode;
import com.alvero.youmonitor.n.popup.DefaultPopup;
import com.alvero.youmonitor.events.JUnitItem;
import com.alvero.youmonitor.events.JUnitPanel;
import com.alvero.youmonitor.events.JUnitSummary;
import com.alvero.youmonitor.events.TestListMode;
import com.alvero.youmonitor.events2.MavenEvent;
import com.alvero.youmonitor.events2.MavenSummaryPanel;
import com.alvero.youmonitor.events2.ViewMode;
import com.alvero.youmonitor.gradle.GradleEvent;
import com.alvero.youmonitor.gradle.GradleEventPanel;
import com.alvero.youmonitor.gradle.GradleSummary;
import com.alvero.youmonitor.gradle.GradleViewMode;
import com.alvero.youmonitor.log.Build;
import com.alvero.youmonitor.log.LogSourceModel;
import com.alvero.youmonitor.log.SessionStats;
import com.alvero.youmonitor.testng.GroupingMode;
import com.alvero.youmonitor.testng.TestngNode;
import com.alvero.youmonitor.testng.TestngPanel;
import com.alvero.youmonitor.testng.TestngSummary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

public final class DashboardPanel2 extends JPanel {
  public final Build session;
  final LogSourceModel registry;
  /**
   * Top-level tab pane with one tab per section; addSection adds to it, so it is assigned before
   * the first section is built.
   */
  private final TabPane tabs;

  public DashboardPanel2(Build session, LogSourceModel source) {
    super(new GridBagLayout());
    if (session == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (source == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    EdtCheck.check();

    UsageStatistics.tagByOwnClass(this);

    this.session = session;
    this.registry = source;

    // CpuMemoryTab.getSession reads the session back through this key.
    ContextRegistry.addContext(this, new SupplierBinding(ContextKey.MONITORING_SESSION, session));

    ContextRegistry.addHints(this,
        new HelpHint(BuildToolHelpTopics.buildInsights, "Build insights"),
        new HelpHint(BuildToolHelpTopics.timeline, "Timeline"),
        new HelpHint(BuildToolHelpTopics.telemetry, "CPU and memory telemetry"),
        new HelpHint(BuildToolHelpTopics.trends, "Trends"));

    SessionStats status = session.getStatus();

    // The timeline model gets a copy of the source's events sorted by getNumber ascending, so
    // numbers 7, 3, 5 become 3, 5, 7; only TrendsTab receives this model.
    TimelineModel events = new TimelineModel();
    ArrayList items = new ArrayList(source.getEvents());
    items.sort((Comparator<Build>) (o1, o2) -> Assertions.compare(o1.getNumber(), o2.getNumber()));
    events.setItems(items);

    // These three view instances are shared by every list item created below rather than made per
    // item; their order is CPU and memory, trends, event detail.
    List contentSources =
        Arrays.asList(new AbstractView[]{new CpuMemoryTab(this), new TrendsTab(source, events),
            new EventDetailTab()});

    this.tabs = new DashboardTabs(this);

    // The names Build timeline and Build events must stay equal to the names that showTimeline and
    // showEvents look up. The timeline item passes details false and so gets
    // ViewBuildEventsAction, while the events item gets ViewBuildTimelineAction.
    addSection("Build", null, null, newSummaryTab("Build summary", new BuildSummaryPanel(this)),
        newTimelineTab("Build timeline", new EventLogPanel(session, DisplayMode.TIMELINE), contentSources, false),
        newTimelineTab("Build events", new EventLogPanel(session, DisplayMode.PLAIN_LIST), contentSources, true));

    // Tool sections follow Build in this fixed order, and each is added only when its trend has a
    // duration.
    if (status.getAntTrend().hasDuration()) {
      addSection("Ant", IconCache.loadIcon("/youmonitor/ant.png"), new HelpHint(BuildToolHelpTopics.ant, "Ant"), newSummaryTab("Ant summary",
          new AntSummaryPanel(this)), newTimelineTab("Ant timeline", new AntEventLogPanel(
          session, EventMode.TIMELINE), contentSources, true), newTimelineTab("Ant tasks", new AntEventLogPanel(
          session, EventMode.GROUP_BY_TASK), contentSources, true));
    }

    if (status.getGradleTrend().hasDuration()) {
      addSection("Gradle", GradleEvent.icon, new HelpHint(BuildToolHelpTopics.gradle, "Gradle"), newSummaryTab("Gradle summary",
          new GradleSummary(this)), newTimelineTab("Gradle timeline", new GradleEventPanel(
          session, GradleViewMode.TIMELINE), contentSources, true), newTimelineTab("Gradle tasks", new GradleEventPanel(
          session, GradleViewMode.TASK_LIST), contentSources, true));
    }

    if (status.getMavenTrend().hasDuration()) {
      addSection("Maven", MavenEvent.icon, new HelpHint(BuildToolHelpTopics.maven, "Maven"), newSummaryTab("Maven summary",
          new MavenSummaryPanel(this)),
          newTimelineTab("Maven timeline", new com.alvero.youmonitor.events2.EventLogPanel(session,
              ViewMode.TIMELINE), contentSources, true),
          newTimelineTab("Maven phases", new com.alvero.youmonitor.events2.EventLogPanel(session,
              ViewMode.GROUP_BY_PHASE), contentSources, true));
    }

    if (status.getJunitTrend().hasDuration()) {
      addSection("JUnit", JUnitItem.icon, new HelpHint(BuildToolHelpTopics.junit, "JUnit"), newSummaryTab("JUnit summary",
          new JUnitSummary(this)), newTimelineTab("Tests by class", new JUnitPanel(session,
          TestListMode.GROUP_BY_CLASS), contentSources, true),
          newTimelineTab("Tests", new JUnitPanel(session, TestListMode.PLAIN_LIST), contentSources, true));
    }

    if (status.getTestngTrend().hasDuration()) {
      addSection("TestNG", TestngNode.testngIcon, new HelpHint(BuildToolHelpTopics.testng, "TestNG"), newSummaryTab("TestNG summary",
          new TestngSummary(this)), newTimelineTab("Methods by class", new TestngPanel(
          session, GroupingMode.METHODS_BY_CLASS_ALL), contentSources, true), newTimelineTab("Methods by class - @Test only",
          new TestngPanel(session, GroupingMode.METHODS_BY_CLASS_TEST_ONLY), contentSources, true), newTimelineTab("Method list", new TestngPanel(
          session, GroupingMode.PLAIN_LIST), contentSources, true));
    }

    // The tab pane is the only child and fills the whole grid cell in both directions.
    add(this.tabs, new LayoutConstraints(0, 0, 1, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH, new Insets(0,
        0, 0, 0)));
  }

  private NamedItem newSummaryTab(String name, SummaryPanel contentSource) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (contentSource == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    SummaryTab result = new SummaryTab(this, name, contentSource);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }

  /**
   * Installs a popup menu on the content source's component with expand and collapse items, one
   * view action chosen by details, the add-trends menu, then the export and copy group. The same
   * contentSource is passed to ListTab twice, once as its source and once as its data.
   */
  private NamedItem newTimelineTab(String name, TabContentSource<? extends ProfileNode> contentSource,
      List<? extends AbstractView<DefaultPopup>> contentSources, boolean details) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (contentSource == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if (contentSources == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    ActionGroup group = ExpandAction.addExpandItems(new ActionGroup(), ExpandMode.EXPAND_COLLAPSE_ALL);
    // details true links to the timeline view, false to the events view.
    if (details) {
      group.addAction(new ViewBuildTimelineAction(this));
    } else {
      group.addAction(new ViewBuildEventsAction(this));
    }
    group.addAction(new AddTrendsMenu(this, contentSource));
    group.putNameValue("File");
    group.addAction(ActionGroups.exportAndCopyGroup());

    PopupMenus.setPopupMenu(contentSource.getContext(), group);

    ListTab result = new ListTab(this, name, contentSource, contentSource, contentSources);
    if (result == null)
      throw new IllegalStateException("Method must not return null");
    return (result);
  }

  /**
   * Goes to the Build timeline item; the name must match the one given in the constructor.
   */
  public void showTimeline(ProfileNode event) {
    if (event == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    showEvent("Build timeline", event);
  }

  public void showEvents(ProfileNode event) {
    if (event == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    showEvent("Build events", event);
  }

  /**
   * tabName must be an item name registered by addSection; otherwise the map lookup returns null
   * and the field access throws NullPointerException. Summary items are not TrendSourceItem, so a
   * call naming one returns without doing anything.
   */
  public void showEvent(String tabName, ProfileNode event) {
    if (tabName == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (event == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }

    TrendMenuEntry bundle = (TrendMenuEntry) this.tabsByName.get(tabName);
    if (!(bundle.label instanceof TrendSourceItem))
      return;
    final TreeTable tree = ((TrendSourceItem) bundle.label).source.getContext();

    // The event may be hidden in the model; look it up by id then
    ProfileNode target;
    if (tree.getDataModel().isKnown(event)) {
      target = event;
    } else {
      // Falls back to walking the model for a node with the event's id; when none is found, the
      // method returns before any tab changes.
      ObjectRef ref = new ObjectRef();
      new EventSearch(this, tree.getDataModel(), event, ref).walk();

      if ((ProfileNode) ref.getValue() == null) {
        return;
      }
      target = (ProfileNode) ref.getValue();
    }

    // The order is the section tab first, then the item inside its selector, then the tree row,
    // which is then scrolled into view and focused.
    int index = this.tabs.indexOfTab(bundle.name);
    if (index < 0) {
      Asserts.fail();
    }
    this.tabs.setSelectedIndex(index);
    bundle.content.selectItem(bundle.label);

    tree.selectValue(target);

    SwingUtils.ensureLeadRowVisible(tree);
    SwingUtils.focusComponent((Component) tree);
  }

  /**
   * Finds the first TreeTable under the context's component and returns its single selected value,
   * or null when there is no table.
   */
  static Object findSelection(UiContext context) {
    if (context == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    TreeTable table = (TreeTable) SwingUtils.findDescendant(TreeTable.class, context.getComponent());
    if (table != null) {
      Object result = table.getSingleSelected();
      return (result);
    }
    return (null);
  }

  /**
   * Puts all items into one selector pane as a single untitled group, records each item name with
   * its section name and pane in tabsByName, and adds the pane as a section tab. Item names must
   * be unique across all sections, because a repeated name replaces the earlier entry and
   * showEvent would reach only the last one.
   */
  private void addSection(String name, Icon icon, HelpHint helpHint, NamedItem... items) {
    if (name == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (items == null)
      throw new IllegalArgumentException("Parameter 4 must not be null");

    SelectorPanel pane = new SelectorPanel(new ItemGroup[]{new ItemGroup(null, items)}, null, null, CostType.OTHER);

    for (NamedItem item : items)
      this.tabsByName.put(item.getName(), new TrendMenuEntry(name, item, pane));
    JPanel panel = new JPanel(new BorderLayout());

    // The selector pane is 20 spacing units wide. The help hint goes on the wrapper panel only
    // when one is given, and the Build section gives none.
    pane.setPaneWidth(Spacing.toPixels(20.0D));
    panel.add(pane, "Center");
    if (helpHint != null) {
      ContextRegistry.addHint(panel, helpHint);
    }
    this.tabs.addTab(name, icon, panel);
  }

  /**
   * Maps each item name to its section entry. As an instance field initializer it is set before
   * the constructor body runs, so addSection can use it even though it is declared last.
   */
  private final HashMap<String, TrendMenuEntry> tabsByName = new HashMap();
}
