/*
 * Lists methods in a flat table with summed metric values. getRoots calls buildRows2, which takes
 * points from computeNodes and then fills in any average column as a ratio of two other columns.
 * computeNodes uses buildPoints, which sums over the FilterManager metric marks and, when mask is
 * set, only over the events in mask. Rows have no children, and toPathComponent maps a row to its
 * MethodProbe through resolve. collectPath builds a row's method path and the events of its
 * outermost method. markHotPaths supplies buildPoints when a subclass asks for hot paths only.
 */
package com.alvero.calltree;


import gnu.trove.iterator.TObjectLongIterator;
import com.alvero.util.collections.ObjectLongMap;
import com.alvero.snapshot.AverageMetric;
import com.alvero.snapshot.BitIterator;
import com.alvero.snapshot.EventRef;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.OwnValueMetric;
import com.alvero.snapshot.ProbeFactory;
import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.snapshot.ValueKind;
import com.alvero.treetable.ColumnDefinition;
import com.alvero.treetable.FilteredTreeModel;
import com.alvero.treetable.RowFilter;
import com.alvero.ui.CostType;
import com.alvero.ui.FilterManager;
import com.alvero.util.Asserts;
import com.alvero.util.UnexpectedValueException;
import com.alvero.views.CostAdjustedMeasure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

/**
 * Flat model with one SourcePoint row per method. The first column is "Method", then one column
 * per metric. childrenOf gives no children, so every row is a leaf.
 */
class MethodListModel extends FilteredTreeModel
{
  protected final SnapshotDatabase graph;
  protected final CostType settings;
  /**
   * The metrics in table order after the Method column. Their positions are also the indices into
   * every SourcePoint's counts.
   */
  protected final ProfileMetric[] columns3;

  /**
   * Passed to getMetricMarks on every rebuild. The constructor does not check it for null.
   */
  private final CallTreeFilter filter2;
  /**
   * Null means no restriction. When set, it limits both buildPoints and collectPath to the events
   * it marks.
   */
  private final EventRef mask;
  final boolean inverted;


  public MethodListModel( SnapshotDatabase graph,
                         CostType settings,
                         ProfileMetric[] params,
                         CallTreeFilter seriesFilter,
                         EventRef mask, boolean inverted, RowFilter<RowNode> rowFilter )
  {
    super(RowNode.EMPTY, rowFilter);
    if(graph == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if(settings == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if(params == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    this.mask = mask;
    this.inverted = inverted;
    Asserts.arrayFilled(params);
    this.graph = graph;
    this.settings = settings;
    this.columns3 = params;
    this.filter2 = seriesFilter;

    final ArrayList<ColumnDefinition> columns = new ArrayList();

    columns.add(new ColumnDefinition(
      "Method",
      new RowComparator(graph),
      new CallTreeRenderer(graph, CallTreeMode.METHOD_LIST)));

    // Table column i + 1 shows params[i]. The comparator and updater take the metric index i, not
    // the table column.
    for(int i = 0; i < params.length; i++) {
      final ProfileMetric m = params[i];
      columns.add(new ColumnDefinition(m, new ColumnComparator(i), new DataColumnUpdater(this, i, m)));
    }

    setColumns(columns, 1);
  }


  public Object resolve( RowNode row )
  {
    if(row == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    // A row that is not RowData gives a null item, which leads to the base lookup below.
    final Object
     item = row instanceof RowData ? ((RowData) row).data : null;

    if(item instanceof SourcePoint) {
      final MethodProbe m = ((SourcePoint) item).method;
      if(m != null)
        return m;
    } else {
      // Calls the base version on purpose, because this class's toPathComponent calls resolve and
      // would recurse.
      final Object o = super.toPathComponent(row);
      if(o != null)
        return o;
    }

    // Only reached when the base lookup yields null, since a SourcePoint always has a method.
    throw new IllegalStateException("Method must not return null");
  }


  protected RowData[] buildRows2()
  {
    final SourcePoint[] points = computeNodes();

// calculate averages, if necessary
    int avCol = -1;
    // These stay unused unless an AverageMetric column is found.
    int avNumInd = 0;
    int avDenInd = 0;
    int avMultiplier = 0;

    // At most one AverageMetric is allowed, and a second one fails. Its numerator and denominator
    // must be columns too, or indexOf throws.
    for(int i = 0; i < columns3.length; i++) {
      ProfileMetric p = columns3[i];
      if(p instanceof AverageMetric) {
        if(avCol != -1)
          Asserts.fail();

        final AverageMetric p1 = (AverageMetric) p;
        // counts are long, so the int multiplier is widened before the multiplication.
        avMultiplier = p1.value();
        avNumInd = indexOf(p1.numerator);
        avDenInd = indexOf(p1.denominator);
        avCol = i;
      }
    }

    if(avCol != -1) {
      if(avNumInd < 0)
        Asserts.fail();
      if(avDenInd < 0)
        Asserts.fail();

      // Runs after summing, so the average is a ratio of sums. Example: numerator sum 3,
      // multiplier 1000, denominator sum 4 gives divide(3000, 4). The product is taken in long.
      for(SourcePoint point : points) {
        // The value summed into the average column during buildPoints is discarded here and
        // replaced.
        point.counts[avCol] = AverageMetric.divide(point.counts[avNumInd] * avMultiplier, point.counts[avDenInd]);
      }
    }

    final ArrayList<RowData> rows = new ArrayList();

    for(SourcePoint point : points)
      rows.add(new RowData(point));

    // With no points, the shared EMPTY4 array itself is returned.
    final RowData[] rowData = rows.toArray(RowData.EMPTY4);
    if(rowData == null)
      throw new IllegalStateException("Method must not return null");
    return rowData;
  }


  /**
   * Matches p against the columns, unwrapping CostAdjustedMeasure so that a wrapped metric also
   * matches. The first match wins, and no match throws.
   */
  private int indexOf( ProfileMetric p )
  {
    if(p == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");

    for(int k = 0; k < columns3.length; k++) {
      ProfileMetric q = columns3[k];
      // Unwrapping means a column that wraps metric A matches a lookup for A. With columns
      // [wrapped A, B], looking up A gives 0.
      if(q instanceof CostAdjustedMeasure)
        q = ((CostAdjustedMeasure) q).delegate;
      if(p.equals(q))
        return k;
    }
    throw new UnexpectedValueException(p);
  }


  protected final RowNode[] childrenOf( RowNode parent )
  {
    if(parent == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // This is always empty. The method is final, so a subclass cannot give rows children.
    final RowNode[] result = RowNode.EMPTY;
    if(result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }


  /**
   * Overridable source of points; this model never asks for hot paths only.
   */
  protected SourcePoint[] computeNodes()
  {
    // The constructor's mask is still applied inside buildPoints.
    return buildPoints(graph, columns3,
                       filter2, false, settings);
  }


  /**
   * Appends methods from row up through its parents, then reverses, so the path is outermost
   * first. Entries already in path are reversed too. Events are collected for the outermost
   * method, cut to mask when one is set. The map from getAllocationMap goes to the caller.
   */
  public final EventRef collectPath( RowData row, ArrayList<MethodProbe> path )
  {
    if(row == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if(path == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");

    MethodProbe last = null;
    for(RowData r = row; r != null; r = (RowData) getParent(r)) {
      // Every row on the way must be RowData over a SourcePoint, or the cast fails.
      MethodProbe m = ((SourcePoint) r.data).method;
      path.add(m);
      last = m;
    }
    Collections.reverse(path);

    final EventRef events = graph.getAllocationMap();
    // The frames belong to last, the outermost method on the path.
    ProbeFactory.addMethodFrames(graph, last, events);

    if(mask != null)
      events.intersect(mask);

    return events;
  }


  /**
   * leaves gets methods whose summed samples over events not marked by the filter exceed max / 50.
   * Here max is the largest single sample: with max 1000 the limit is 20, so a sum of 21 is hot
   * and 20 is not. parents gets the methods of the ancestor frames of unmarked events.
   */
  private static void markHotPaths( ProfileMetric col,
                                    SnapshotDatabase graph,
                                    HashSet<MethodProbe> leaves,
                                    HashSet<MethodProbe> parents )
  {
    final EventRef visibleEvents = FilterManager.getInstance().getFilterMarks(graph);

    // The samples come from this OwnValueMetric over col, not from col directly.
    final OwnValueMetric computer = new OwnValueMetric(graph, col, "", "");
    final ObjectLongMap<MethodProbe> sums = new ObjectLongMap();
    long max = 0;

    // Stops above index 0, so event 0 is never counted.
    for(int i = graph.getTableRowCount() - 1; i > 0; i--) {
      if(!visibleEvents.isSet(i)) {
        long sample = computer.valueAt(i);
        // Sums are grouped by graph.getFrameMethod of each event.
        sums.add(graph.getFrameMethod(i), sample);
        max = Math.max(sample, max);
      }
    }

    // methods above 1/50 of the largest sum are hot
    final long limit = max / 50;

    sums.forEachEntry((key, value) -> {
      if(value > limit)
        leaves.add(key);
      return true;
    });

    final EventRef seenFrames = graph.getAllocationMap();

    try {
      seenFrames.union(visibleEvents);
      // Bits left set are those in neither the fresh map nor visibleEvents.
      seenFrames.invert();

      final EventRef seenMethods = graph.getAllocationMap();

      try {
      // Each set bit left after the inversion starts a walk toward frame 0.
      for(BitIterator ii = seenFrames.iterator(); ii.advance();) {
        int c = ii.getCurrent();
        // Root and synthetic methods skip the walk. The walk climbs frame parents up to index 0
        // and stops at a frame already seen, so a shared prefix is walked once.
        if(!seenMethods.isSet(c)) {
          final MethodProbe m = graph.getMethod(c);
          if(m.isCallable())
            for(int pp = graph.getFrameParent(c); pp != 0; pp = graph.getFrameParent(pp)) {
              if(seenMethods.isSet(pp))
                break;
              else {
                seenMethods.set(pp);
                // For example, chains 8→5→2 and 7→5→2 both lead toward frame 0. Walking from 8
                // marks 5 and 2, while the walk from 7 stops at 5 at once. The start frame itself
                // is never added.
                parents.add(graph.getMethod(pp));
              }
            }
        }
      }
      }
      finally {
        // The inner map is released first, before the outer one, and both are released even if the
        // walk throws.
        graph.releaseMarker(seenMethods);
      }
    }
    finally {
      // In finally so the map goes back to the graph even if the walk throws.
      graph.releaseMarker(seenFrames);
    }
  }


  /**
   * Sums each metric per method over the metric-marked events, restricted to mask when one is set.
   * Excluded methods are skipped. Hot-path selection uses metrics[0] only.
   */
  protected SourcePoint[] buildPoints( SnapshotDatabase graph,
                                       ProfileMetric[] metrics,
                                       CallTreeFilter filter2,
                                       boolean hotPathsOnly,
                                       CostType cache1 )
  {
    if(graph == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if(metrics == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    Asserts.arrayFilled(metrics);

    final FilterManager filter = FilterManager.getInstance();
    // Each metric has its own method-to-sum map, and the index of a map matches the metric's
    // index.
    final ObjectLongMap[] sums = new ObjectLongMap[metrics.length];
    for(int k = 0; k < sums.length; k++)
      sums[k] = new ObjectLongMap();

    final HashSet<MethodProbe> leaves = new HashSet();
    final HashSet<MethodProbe> parents = new HashSet();
    // The hot sets must be filled before the event loop reads them. When hotPathsOnly is false
    // they stay empty and are never consulted.
    if(hotPathsOnly)
      markHotPaths(metrics[0], graph, leaves, parents);

    final EventRef selection = filter.getFilterMarks(graph);

    // Only events that carry metric marks for cache1 and filter2 are visited.
    BitIterator iter = FilterManager.getInstance()
                                    .getMetricMarks(graph, cache1, filter2);
    while(iter.advance()) {
      final int event = iter.getCurrent();
      // With no mask every marked event counts.
      if(mask == null || mask.isSet(event)) {
        final MethodProbe m = graph.getMethod(event);
        // in hot path mode, skip marked events of parent methods and unmarked events of cold methods
        if(hotPathsOnly && (selection.isSet(event) ? parents.contains(m) : !leaves.contains(m)))
          continue;
        else if(m.isExcluded)
          continue;
        // A recursive frame, whose method is already on its path, adds only own weights and
        // invocation counts, so the method's time is not counted twice.
        boolean recursive = graph.isMarked(event);
        for(int k = 0; k < metrics.length; k++) {
          ProfileMetric p = metrics[k];
          if(!recursive || p.getKind() == ValueKind.OWN_WEIGHT || p.getKind() == ValueKind.CPU_INVOCATION_COUNT) {
            final long value = p.valueAt(event);
            // Keying by method merges all of a method's events into one row.
            sums[k].add(m, value);
          }
        }
      }
    }

    // Points come from the keys of sums[0] only. The order is the map's, unsorted.
    final SourcePoint[] points = new SourcePoint[sums[0].size()];
    int r = 0;
    // A method that appears only in later maps gets no row. A row's counts follow the metrics
    // order.
    for(final TObjectLongIterator i = sums[0].iterator(); i.hasNext();) {
      i.advance();
      final MethodProbe m = (MethodProbe) i.key();
      final long[] s = new long[metrics.length];
      for(int k = 0; k < s.length; k++)
        s[k] = sums[k].get(m);
      points[r++] = new SourcePoint(m, 0, s, null, -1);
    }
    return points;
  }


  public Object toPathComponent( Object path )
  {
    if(path == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // The path component for a row is the value that resolve gives it.
    final Object c = resolve((RowNode) path);
    if(c == null)
      throw new IllegalStateException("Method must not return null");
    return c;
  }


  protected Object[] computeChildren( Object nonLeaf )
  {
    if(nonLeaf == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    // Delegates to childrenOf, which is always empty here.
    final RowNode[] r = childrenOf((RowNode) nonLeaf);
    if(r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }


  /**
   * Rebuilds all rows on every call.
   */
  protected Object[] getRoots()
  {
    // Each rebuild sums again over the current filter marks, so the rows reflect the latest
    // filters.
    final RowData[] result = buildRows2();
    if(result == null)
      throw new IllegalStateException("Method must not return null");
    return result;
  }
}
