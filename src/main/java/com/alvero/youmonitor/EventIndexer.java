package com.alvero.youmonitor;

import a.a.ca;

import com.alvero.youmonitor.log.DependencyWalker;
import org.jetbrains.annotations.NotNull;

/**
 * Gives each visited event the next counter value, starting at 0, in walk order.
 */
final class EventIndexer extends DependencyWalker
{
  final ca<Event> indices;
  int index;

  public EventIndexer(ca<Event> indices) {
    this.indices = indices;
  }

  @Override
  protected boolean visit(@NotNull Event node) {
    indices.a(node, index++);
    return true;
  }
}
