/*
 * A call-tree row that pairs a payload (thread, frame, technology, source point or empty holder)
 * with its metric values and, for some payloads, the owning thread. Every public constructor
 * funnels into the private one, which requires non-null data and a non-empty counts array. The
 * array is stored by reference, not copied.
 */
package com.alvero.calltree;

import com.alvero.database.TechnologyRef;
import com.alvero.n.allocations.EmptyHolder;
import com.alvero.snapshot.CallFrame;
import com.alvero.snapshot.ProfileThread;
import com.alvero.util.Asserts;

public final class RowData implements RowNode
{
  public static final RowData[] EMPTY4 = new RowData[0];

  public final Object
   data;
  public final ProfileThread source;
  /**
   * Indexed by column position; DataColumnUpdater reads values[index] for its own column.
   */
  final long[] values;

  
  private RowData( ProfileThread source, Object data, long[] counts )
  {
    if(data == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    if(counts == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");

    if(counts.length <= 0)
      Asserts.fail();
    this.source = source;
    this.data = data;
    this.values = counts;
  }
  
  
  public RowData( ProfileThread thread, long[] counts )
  {
    // The thread is both source and payload, so a null thread already fails in the private
    // constructor as a null parameter 2, before this check runs.
    this(thread, (Object) thread, counts);
    if(thread == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
  }


  public RowData( ProfileThread thread, CallFrame frame, long[] counts )
  {
    this(thread, (Object) frame, counts);
    if(thread == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
  }


  public RowData( ProfileThread thread, TechnologyRef object, long[] counts )
  {
    // The source thread may be null here, unlike the thread-only and thread-and-frame variants.
    this(thread, (Object) object, counts);
  }


  public RowData( CallFrame frame, long[] counts )
  {
    this((ProfileThread) null, (Object) frame, counts);
  }


  public RowData( SourcePoint point )
  {
    // Shares the point's counts array and has no thread; a null point throws NullPointerException
    // before any check.
    this(null, point, point.counts);
  }


  public RowData( EmptyHolder object, long count, long time )
  {
    // Builds two columns: count at index 0 and time at index 1.
    this(null, object, new long[] { count, time });
  }

  public String toString()
  {
    return "RowData@" + Integer.toHexString(hashCode()) + '{' +
           "myData=" + data +
           '}';
  }
}
