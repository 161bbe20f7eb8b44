/*
 * Immutable result row for one class: its id, how well its name matched, and its instance count
 * and size, with both numbers formatted once at construction for the renderer.
 */
package com.alvero.classlookup;

import com.alvero.deadlock.Formats;

public final class ClassMatch
{
  public final int classId;
  /**
   * Lower values sort first in ClassMatcher, so total matches appear above partial ones.
   */
  public final int matchKind; // 1 - total match, 2 - partial match

  public final int instanceCount;
  final String countText;
  final String sizeText;

  public ClassMatch(final int classId, final int matchKind, final int instanceCount, final long size)
  {
    this.classId = classId;
    this.matchKind = matchKind;
    this.instanceCount = instanceCount;
    this.countText = Formats.formatInteger(instanceCount);
    this.sizeText = Formats.formatInteger(size);
  }

  /**
   * Equality and hash use only classId, so RefreshAction can find the previous selection in a new
   * result set even when its counts have changed.
   */
  @Override
  public boolean equals(final Object obj)
  {
    return obj instanceof ClassMatch && classId == ((ClassMatch) obj).classId;
  }

  @Override
  public int hashCode()
  {
    return classId;
  }
}
