/*
 * A node in a tree of source-line hits. Each point names a method probe, a line and per-column
 * counts, links to an optional parent and lazily holds its children. The public constructor
 * requires non-empty counts, while the factory of builds a parentless point with
 * ArrayUtil.EMPTY_LONGS. Points are ordered by method, then by line.
 */
package com.alvero.calltree;

import com.alvero.snapshot.MethodProbe;
import com.alvero.util.ArrayUtil;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;

import java.util.ArrayList;

public final class SourcePoint
{
  public final MethodProbe method;
  public final int line;
  /**
   * Kept by reference; a RowData built from this point uses the same array.
   */
  public final long[] counts;
  public boolean selected;
  /**
   * Public and mutable, unlike the identity fields; no code in this class reads or writes next or
   * selected.
   */
  public SourcePoint next;

  /**
   * Stays null until getChildren first runs, so getChildrenOrNull lets callers tell leaves apart
   * without allocating.
   */
  private ArrayList<SourcePoint> children;
  private final SourcePoint parent;
  public final int methodIndex;


  public SourcePoint( MethodProbe method, int line, long[] counts, SourcePoint parent, int methodIndex )
  {
    if(method == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if(counts == null)
      throw new IllegalArgumentException("Parameter 3 must not be null");
    if(counts.length <= 0)
      Asserts.fail();
    this.method = method;
    this.line = line;
    this.counts = counts;
    this.parent = parent;
    this.methodIndex = methodIndex;
  }


  /**
   * Builds a point with empty counts, no parent and method index 0, which bypasses the non-empty
   * counts rule.
   */
  public static SourcePoint of( MethodProbe method, int line )
  {
    if(method == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    final SourcePoint p = new SourcePoint(method, line);
    if(p == null)
      throw new IllegalStateException("Method must not return null");
    return p;
  }


  private SourcePoint( MethodProbe method, int line )
  {
    if(method == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    this.method = method;
    this.line = line;
    this.counts = ArrayUtil.EMPTY_LONGS;
    this.parent = null;
    this.methodIndex = 0;
  }


  public ArrayList<SourcePoint> getChildren()
  {
    // Allocated on the first request, so later calls return the same list.
    if(children == null)
      children = new ArrayList(1);
    final ArrayList<SourcePoint> r = children;
    if(r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }


  public ArrayList<SourcePoint> getChildrenOrNull()
  {
    return children;
  }


  public SourcePoint getParent()
  {
    // A root returns itself rather than null, so callers walking upward must test isRoot to stop.
    SourcePoint c = Assertions.orDefault(parent, this);
    if(c == null)
      throw new IllegalStateException("Method must not return null");
    return c;
  }


  public boolean isRoot()
  {
    return parent == null;
  }


  public final int compareWith( SourcePoint other )
  {
    int c = method.compareMethod(other.method);
    return c != 0 ? c : Assertions.compare(line, other.line);
  }


  public String toString()
  {
    return "SourcePoint@" + Integer.toHexString(hashCode()) + '{' +
           method +
           " line=" + line +
           '}';
  }
}
