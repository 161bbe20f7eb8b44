/*
 * Orders call-tree rows for sorting. kindOf maps each row to a rank, so rows of different kinds
 * sort by rank: threads, frames, technologies, empty holders, source points, named items, then
 * method probes. Rows of the same kind sort by their content. The raw compare method casts both
 * arguments to Row and delegates to compareRows, which uses the snapshot database to resolve frame
 * indices to methods.
 */
package com.alvero.calltree;

import com.alvero.database.TechnologyRef;
import com.alvero.n.allocations.EmptyHolder;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

import java.util.Comparator;

final class RowComparator implements Comparator
{
  private final SnapshotDatabase graph;


  public RowComparator( SnapshotDatabase graph )
  {
    this.graph = graph;
  }
  

  /**
   * Any Row that is neither a NamedItem nor a MethodProbe is cast to RowData, so other Row types
   * throw ClassCastException; an unrecognized payload throws IllegalArgumentException.
   */
  private static int kindOf( Row row )
  {
    if(row instanceof NamedItem)
      return 5;
    else if(row instanceof MethodProbe)
      return 6;
    
    final Object data = ((RowData) row).data;
    if(data instanceof ProfileThread)
      return 0;
    else if(data instanceof CallFrame)
      return 1;
    else if(data instanceof TechnologyRef)
      return 2;
    else if(data instanceof EmptyHolder)
      return 3;
    else if(data instanceof SourcePoint)
      return 4;
    else
      throw new IllegalArgumentException("Unknown object: " + data);
  }


  public int compareRows( Row row1, Row row2 )
  {
    final int kind1 = kindOf(row1);
    final int kind2 = kindOf(row2);

    if(kind1 != kind2)
      return Assertions.compare(kind1, kind2);
    
    // All named items compare as equal to one another.
    if(row1 instanceof NamedItem)
      return 0;
    else if(row1 instanceof MethodProbe)
      return ((MethodProbe) row1).compareMethod((MethodProbe) row2);

    final Object data1 = ((RowData) row1).data;
    final Object data2 = ((RowData) row2).data;

    if(kind1 == 0)
      // threads
      return ((ProfileThread) data1).compareByName((ProfileThread) data2);
    else if(kind1 == 1)
      // frames
      return graph.getMethod(((CallFrame) data1).getIndex()).compareMethod(graph.getMethod(((CallFrame) data2).getIndex()));
    else if(kind1 == 2) {
      // technologies
      final TechnologyRef t1 = (TechnologyRef) data1;
      final TechnologyRef t2 = (TechnologyRef) data2;
      return t1.name.compareTo(t2.name);
    } else if(kind1 == 4) {
      // source points
      return ((SourcePoint) data1).compareWith((SourcePoint) data2);
    } else
      throw new UnexpectedValueException(kind1);
  }


  


  // imp.Comparator methods.

  public int compare( Object o1, Object o2 )
  {
    return compareRows((Row) o1, (Row) o2);
  }
}
