/*
 * A panel holding one tree table of a build's TestNG methods. Its Model picks events by mode,
 * groups them into ClassGroup rows unless the mode is a plain list, and places under each method
 * the events that led to it. NameRenderer draws the Name column and asks the table for each row's
 * parent. Both nested classes read the build, mode and table through their panel reference, so the
 * mode is fixed for the panel's life.
 */
package com.alvero.youmonitor.testng;

import com.alvero.export.ExportName;
import com.alvero.treetable.CellRenderState;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.TableScrollPane;
import com.alvero.treetable.TreeTable;
import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Spacing;
import com.alvero.ui.TreeAutoExpander;
import com.alvero.views.TabContentSource;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.EventFilter;
import com.alvero.youmonitor.dashboard.AggregateStats;
import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.FilteredEventProvider;
import com.alvero.youmonitor.dashboard.InclusionMode;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.events.JUnitMethodItem;
import com.alvero.youmonitor.log.Build;

import java.awt.GridBagLayout;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Tab listing a session's TestNG methods, grouped by class or as one list, in a tree table.
 */
public final class TestngPanel extends JPanel implements TabContentSource<ProfileNode> {
  final TreeTable<ProfileNode> list;
  final Build data;
  final GroupingMode mode;
  /**
   * One provider serves both the Start and Duration columns and their sorting. It answers
   * isPlainList with true even when the rows are grouped by class.
   */
  final EventTimeProvider<ProfileNode> times = new EventTimeProvider<ProfileNode>() {
    @Override
    public boolean isPlainList() {
      return true;
    }
  };

  public TestngPanel(Build data, GroupingMode mode) {
    super(new GridBagLayout());
    if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (mode == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    this.data = data;
    this.mode = mode;

    // Data and mode are set before this point because the Model constructor reads them. list is
    // still null here; NameRenderer only reads it when a cell is drawn.
    Model model = new Model(this);
    list = new TreeTable<>(model, null, "Nothing to show", new ExportName("Event log"));
    // Index 2 is Name, the third column Model adds, so the tree handles sit beside the names.
    list.setTreeColumn(2);
    TreeAutoExpander.install(list);
    add(new TableScrollPane(list), new LayoutConstraints(0, 3, 1, 1, 1.0, 1.0, Anchor.CENTER, Fill.BOTH));
  }

  @Override
  public JComponent createComponent() {
    // The tab shows this panel itself, so every call returns the same component.
    return this;
  }

  @Override
  public TreeTable<ProfileNode> getContext() {
    return list;
  }

  /** The methods of one class, labelled by the class name. */
  static final class ClassGroup extends AggregateStats<AbstractTestMethod> {
    /**
     * Holds the raw class name, not shortened the way AbstractTestMethod.getLabel shortens it. Its
     * members come from recordSample in getRoots.
     */
    final String className;

    ClassGroup(String className) {
      this.className = className;
    }

    @Override
    public String getLabel() {
      return className;
    }
  }

  /** Start, Duration and Name columns over the methods the mode keeps. */
  static final class Model extends FilteredTreeModel<ProfileNode> {
    final TestngPanel panel;
    final EventFilter filter;
    private final FilteredEventProvider parents;

    Model(TestngPanel panel) {
      super(ProfileNode.EMPTY);
      this.panel = panel;
      // Chosen once from the mode: only TestMethod events in the test-only mode, every
      // AbstractTestMethod otherwise.
      filter = panel.mode == GroupingMode.METHODS_BY_CLASS_TEST_ONLY ? TestMethod.methodMatcher : AbstractTestMethod.testMatcher;
      // Accepts every event, so the rows found under a method are not limited to TestNG events.
      parents = new FilteredEventProvider(panel.data, EventFilter.ACCEPT_ALL);
      // The build's whole TestNG duration, passed to the Duration column as its total.
      long total = panel.data.getStatus().getTestngTrend().getDuration();

      ArrayList<ColumnDefinition> columns = new ArrayList<>();
      // Start gets sort order 1, Duration gets -1, and Name gets none.
      columns.add(new ColumnDefinition<>("Start", panel.times.startComparator(this),
          panel.times.createTimelineColumn(panel.data, this), EventTimeProvider.START_TOOLTIP).withSortOrder(1));
      columns.add(new ColumnDefinition<>("Duration", panel.times.durationComparator(InclusionMode.INCLUSIVE, this),
          panel.times.createDurationColumn(InclusionMode.INCLUSIVE, this, total), EventTimeProvider.DURATION_TOOLTIP).withSortOrder(-1));
      columns.add(new ColumnDefinition<>("Name", Comparator.comparing(ProfileNode::getLabel), new NameRenderer(panel)));
      setColumns(columns, 1);
    }

    @Override
    protected ProfileNode[] getRoots() {
      // A new provider with the mode's filter is made on every call, so the roots reflect the
      // build's events at the time they are asked for.
      Event[] methods = new FilteredEventProvider(panel.data, filter).getFilteredEvents();
      // In plain-list mode the method events themselves are the roots, with no class level.
      if (panel.mode == GroupingMode.PLAIN_LIST) return methods;
      // Groups keep the order in which their classes first appear.
      ArrayList<ClassGroup> groups = new ArrayList<>();
      HashMap<String, ClassGroup> byClass = new HashMap<>();
      for (Event e : methods) {
        AbstractTestMethod method = (AbstractTestMethod) e;
        // computeIfAbsent makes a group the first time a class name is met. The empty-members test
        // that follows adds it to groups exactly once, before its first sample. For example,
        // methods of classes A, B, A give groups [A, B], with A holding two samples.
        ClassGroup group = byClass.computeIfAbsent(method.className, ClassGroup::new);
        if (group.getMembers().isEmpty()) groups.add(group);
        // Recording the method with its start and duration is what lets NameRenderer later ask the
        // group for that method's run count.
        group.recordSample(method, method.getStartTime(), method.getDuration());
      }
      return groups.toArray(ProfileNode.EMPTY);
    }

    @Override
    protected ProfileNode[] computeChildren(ProfileNode parent) {
      if (parent instanceof ClassGroup) {
        // Each member is replaced by what its copy() returns before the array is handed out.
        Event[] result = ((ClassGroup) parent).getMembers().toArray(Event.EMPTY_ARRAY);
        for (int i = 0; i < result.length; i++) result[i] = result[i].copy();
        return result;
      }
      // Below a method come the events that led to it.
      return parents.getParents((Event) parent);
    }

    @Override
    public void collectNodes(HashSet<Object> nodes, ProfileNode node) {
      EventTimeProvider.collectAncestors(nodes, node);
    }
  }

  /**
   * Renders the Name cell: a run count when the parent group saw the node more than once, an end
   * marker for rows below a method, then either the event or the class with its method count.
   */
  static final class NameRenderer extends AbstractDataRenderer<ProfileNode> {
    final TestngPanel panel;

    NameRenderer(TestngPanel panel) {
      this.panel = panel;
    }

    @Override
    protected void configure(CellRenderState<? extends ProfileNode> state) {
      ProfileNode node = state.value;
      // The parent is looked up through the panel's table, so this depends on list, which the
      // panel assigns right after building the model.
      ProfileNode parent = panel.list.getDataModel().getParent(node);
      if (parent instanceof AggregateStats) {
        int count = ((AggregateStats<?>) parent).getCount(node);
        // A count of 1 prints nothing. A count of 3 prints "(3 runs)" followed by a small gap.
        if (count > 1) {
          append("(" + count + " runs)");
          addSpace(Spacing.small);
        }
      }
      boolean nameWritten = true;
      // Rows under a method rather than under a group start with Event.writeEnd, and their event
      // is then written with nameWritten false. Roots and group members keep it true.
      if (parent != null && !(parent instanceof ClassGroup)) {
        Event.writeEnd(this);
        nameWritten = false;
      }
      if (node instanceof Event) {
        Event.writeEvent(this, (Event) node, parent, nameWritten);
      } else {
        // Any non-Event node is taken to be a ClassGroup, the only other node kind getRoots makes.
        ClassGroup group = (ClassGroup) node;
        JUnitMethodItem.writeMethodLabel(this, null, group.className, null, JUnitMethodItem.classIcon);
        int size = group.getSize();
        addSpace(Spacing.small);
        // Size 1 gives "(1 method)" and size 4 gives "(4 methods)".
        append("(" + size + (size > 1 ? " methods" : " method") + ")");
      }
    }
  }
}
