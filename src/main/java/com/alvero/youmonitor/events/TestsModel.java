/*
 * Supplies the rows and columns of the JUnit test tree table. The constructor picks an item source
 * from the panel's mode: either a flat list of JUnit test events or a model that groups tests by
 * class. Both roots and children are fetched from that source through the getRoots and
 * computeChildren overrides. The Start, Duration and Name columns are built from the panel's
 * comparators, column factories and renderers.
 */
package com.alvero.youmonitor.events;

import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.dashboard.EventTimeProvider;
import com.alvero.youmonitor.dashboard.FilteredEventProvider;
import com.alvero.youmonitor.dashboard.InclusionMode;
import com.alvero.youmonitor.dashboard.ItemSource;
import com.alvero.youmonitor.dashboard.ProfileNode;
import com.alvero.youmonitor.dashboard.TypedEventProvider;

import java.util.ArrayList;
import java.util.HashSet;

final class TestsModel extends FilteredTreeModel
{
  TestsModel(JUnitPanel panel /*@NotNull*/)
  {
    super(ProfileNode.EMPTY);

    this.panel = panel;

    // The source field is final, so every mode must assign it; an unknown mode throws instead.
    switch (panel.mode)
    {
    case PLAIN_LIST:
      // Keeps only JUnitTest events from the panel's data.
      source = new TypedEventProvider(new FilteredEventProvider(panel.data, event -> event instanceof JUnitTest));
      break;

    case GROUP_BY_CLASS:
      source = new TestsByClassModel(panel);
      break;

    default:
      throw new UnexpectedValueException(panel.mode);
    }

    ArrayList<ColumnDefinition> columns = new ArrayList<>();

    columns.add(new ColumnDefinition(
      "Start",
      panel.model.startComparator(this),
      panel.model.createTimelineColumn(panel.data, this),
      "Event start time (time passed since the beginning of the very first event)"
    ).withSortOrder(1));

    // This evaluates to 1, because only Start has been added so far; it is passed to setColumns as
    // the first info column.
    int firstInfoColumn = columns.size();

    columns.add(new ColumnDefinition(
      "Duration",
      panel.model.durationComparator(InclusionMode.INCLUSIVE, this),
      panel.model.createDurationColumn(InclusionMode.INCLUSIVE, this, panel.timeOrigin),
      "Event duration"
    ).withSortOrder(-1));

    // This evaluates to 2, the position of Name, and is kept in a field so other code can find
    // that column.
    nameColumn = columns.size();

    columns.add(new ColumnDefinition(
      "Name",
      new NameComparator(),
      new NameRenderer(panel)
    ));

    setColumns(columns, firstInfoColumn);
  }

  protected ProfileNode[] getItems()
  {
    return source.getItems();
  }

  protected ProfileNode[] getItemsFor(ProfileNode profileNode /*@NotNull*/)
  {
    return source.getItemsFor(profileNode);
  }

  /**
   * Class group rows can't be selected, but every other node can.
   */
  public boolean isSelectable(ProfileNode node)
  {
    return !(node instanceof TestClassGroup);
  }

  public void collectNodes(HashSet<Object> out /*@NotNull*/, ProfileNode root /*@NotNull*/)
  {
    EventTimeProvider.collectAncestors(out, root);
  }

  @Override
  public void collectNodes(HashSet out /*@NotNull*/, Object root /*@NotNull*/)
  {
    // The raw overload casts root, so a node that is not a ProfileNode fails with
    // ClassCastException.
    collectNodes(out, (ProfileNode) root);
  }

  public boolean canSelect(Object node)
  {
    return isSelectable((ProfileNode) node);
  }

  @Override
  protected Object[] computeChildren(Object parent /*@NotNull*/)
  {
    // Each call asks the source again, the same source that supplies the roots.
    return getItemsFor((ProfileNode) parent);
  }

  @Override
  protected Object[] getRoots()
  {
    return getItems();
  }

  final ItemSource<ProfileNode> source;
  final int nameColumn;
  final JUnitPanel panel;

}
