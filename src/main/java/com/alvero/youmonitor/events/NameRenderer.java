/*
 * Renders the Name cell of a JUnit test tree row. When the parent aggregates repeated samples, a
 * run count comes first. After that comes either an event's text or a class group's label with its
 * test count. The parent is looked up in the owning panel's list model, and the panel's mode
 * decides whether Event.writeEnd runs before the event text.
 */
package com.alvero.youmonitor.events;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.ui.Spacing;
import com.alvero.treetable.CellRenderState;
import com.alvero.util.UnexpectedValueException;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.dashboard.AggregateStats;
import com.alvero.youmonitor.dashboard.ProfileNode;

final class NameRenderer extends AbstractDataRenderer<ProfileNode>
{
  NameRenderer(JUnitPanel panel /*@NotNull*/)
  {
    this.panel = panel;
  }

  @Override
  protected void configure(CellRenderState<? extends ProfileNode> state /*@NotNull*/)
  {
    ProfileNode node = state.value;
    // The parent comes from panel.list's model. It is null for root rows.
    ProfileNode parent = (ProfileNode) panel.list.getDataModel().getParent(node);

    if (parent instanceof AggregateStats)
    {
      long count = ((AggregateStats) parent).getCount(node);

      // A count of 1 adds nothing, while a count of 3 adds "(3 runs)" and a small space before the
      // name.
      if (count > 1)
      {
        append("(" + count + " runs)");
        addSpace(Spacing.small);
      }
    }

    boolean nameWritten = true;

    if (parent != null)
    {
      // This covers child rows in the plain list, and rows in class grouping whose parent is not a
      // class group. For these, Event.writeEnd runs first and writeEvent receives false as its
      // flag.
      if (panel.mode == TestListMode.PLAIN_LIST ||
        panel.mode == TestListMode.GROUP_BY_CLASS && !(parent instanceof TestClassGroup))
      {
        Event.writeEnd(this);
        nameWritten = false;
      }
    }

    if (node instanceof Event)
    {
      Event.writeEvent(this, (Event) node, parent, nameWritten);
    }
    else if (node instanceof TestClassGroup)
    {
      JUnitMethodItem.writeMethodLabel(this, null, ((TestClassGroup) node).className, null, JUnitMethodItem.classIcon);

      int size = ((AggregateStats<JUnitTest>) node).getSize();

      addSpace(Spacing.small);
      // The word is singular only for exactly one test: size 1 gives "(1 test)" and size 2 gives
      // "(2 tests)".
      append("(" + size + (size > 1 ? " tests" : " test") + ")");
    }
    else
    {
      // Only events and class groups are expected as nodes here, so any other type is rejected.
      throw new UnexpectedValueException(node);
    }
  }

  final JUnitPanel panel;
}
