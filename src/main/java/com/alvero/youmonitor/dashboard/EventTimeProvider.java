/*
 * Supplies the start time and duration shown for tree-table rows, together with comparators and
 * cell renderers built on those values. Subclasses decide only isPlainList. When it is true and a
 * node's parent in the filtered model is an AggregateStats, both values come from that parent's
 * per-node figures; otherwise they come from the node itself. The renderers from
 * createDurationColumn and createTimelineColumn keep this provider and call back into durationOf
 * and startTimeOf while painting. The mode is therefore read at render time, not when a column is
 * created.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.AbstractDataRenderer;
import com.alvero.treetable.CellRenderer2;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.Build;

import java.util.Comparator;
import java.util.HashSet;

/**
 * Api to compute event times for some UI components.
 */
public abstract class EventTimeProvider<E extends ProfileNode>
{
  public static final String START_LABEL = "Start";
  public static final String START_TOOLTIP = "Event start time (time passed since the beginning of the very first event)";

  public static final String DURATION_LABEL = "Duration";
  public static final String DURATION_TOOLTIP = "Event duration";


  /**
   * When true, nodes under an AggregateStats parent take their times from that parent.
   * EventDurationPlacer and StartTimeAdjuster also leave rows under an Event parent empty in this
   * mode.
   */
  public abstract boolean isPlainList();

  /**
   * @return start time of the node
   */
  public long startTimeOf(FilteredTreeModel<E> model, E node)
  {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (node == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // The parent is looked up in the filtered model, so the result depends on how that model
    // currently groups the node. A parent of any other type falls through to the node's own start.
    if (isPlainList())
    {
      ProfileNode parent = model.getParent(node);
      if (parent instanceof AggregateStats)
      {
        return ((AggregateStats)parent).getMinTime(node);
      }
    }
    return node.getStartTime();
  }

  /**
   * @return duration of the node
   */
  public long durationOf(InclusionMode mode, FilteredTreeModel<E> model, E node)
  {
    if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (model == null) throw new IllegalArgumentException("Parameter 2 must not be null");
    if (node == null) throw new IllegalArgumentException("Parameter 3 must not be null");

    // In plain-list mode an AggregateStats parent supplies the node's total through getTotal,
    // whatever the mode; otherwise the node's own total duration is returned.
    if (isPlainList())
    {
      ProfileNode parent = model.getParent(node);
      if (parent instanceof AggregateStats)
      {
        return ((AggregateStats)parent).getTotal(node);
      }
    }
    
    // INCLUSIVE is the only InclusionMode value, so this branch is reached only if a new mode is
    // added without being handled here.
    if (mode != InclusionMode.INCLUSIVE)
    {
      Asserts.fail();
    }
    return node.getTotalDuration();
  }


  public Comparator<E> startComparator(FilteredTreeModel<E> model)
  {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // Each comparison calls startTimeOf twice, repeating the parent lookup in plain-list mode, so
    // the order always matches what the start column shows.
    return (e1, e2) -> Assertions.compare(startTimeOf(model, e1), startTimeOf(model, e2));
  }


  public Comparator<E> durationComparator(InclusionMode mode, FilteredTreeModel<E> model)
  {
    if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (model == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Orders by the same duration the duration column displays, including the AggregateStats
    // totals in plain-list mode.
    return (e1, e2) -> Assertions.compare(durationOf(mode, model, e1), durationOf(mode, model, e2));
  }


  /**
   * @param maxTotal max time corresponding to 100%
   */
  public CellRenderer2<E> createDurationColumn(InclusionMode mode, FilteredTreeModel<E> model, long maxTotal)
  {
    if (mode == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (model == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // maxTotal becomes the renderer's margin, which is passed to its percent bar as the value for
    // a full bar.
    StartTimeAdjuster column = new StartTimeAdjuster(this, model, mode, maxTotal);
    if (column == null) throw new IllegalStateException("Method must not return null");
    return column;
  }


  public AbstractDataRenderer<E> createTimelineColumn(Build model, FilteredTreeModel<E> filteredModel)
  {
    if (model == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (filteredModel == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    EventDurationPlacer column = new EventDurationPlacer(this, model, filteredModel);
    if (column == null) throw new IllegalStateException("Method must not return null");
    return column;
  }


  /**
   * Adds given node and its ancestors to the set
   */
  public static void collectAncestors(HashSet<Object> nodes, ProfileNode node)
  {
    if (nodes == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (node == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    // Non-Event nodes add nothing, not even themselves. For an Event, the loop walks the parent
    // links up to a null parent, adding each event. A set reused across calls keeps earlier
    // entries, and events already present are not duplicated.
    if (!(node instanceof Event))
      return;
    
    Event event = (Event)node;
    while (event != null)
    {
      nodes.add(event);
      event = event.parent;
    }
  }
}
