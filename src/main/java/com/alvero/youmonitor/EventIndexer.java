/*
 * Records each event's visit position from the DependencyWalker traversal into the given
 * CountingMap, starting at 0, and always returns true from visit.
 */
package com.alvero.youmonitor;


import com.alvero.util.collections.CountingMap;
import com.alvero.youmonitor.log.DependencyWalker;
import org.jetbrains.annotations.NotNull;

final class EventIndexer extends DependencyWalker
{
  final CountingMap<Event> indices;
  int index;

  public EventIndexer(CountingMap<Event> indices) {
    this.indices = indices;
  }

  @Override
  protected boolean visit(@NotNull Event node) {
    indices.put(node, index++);
    return true;
  }
}
