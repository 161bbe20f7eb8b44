/*
 * A predicate choosing which events to keep, and ACCEPT_ALL accepts every event.
 */
package com.alvero.youmonitor;

import org.jetbrains.annotations.NotNull;

public interface EventFilter
{
  EventFilter ACCEPT_ALL = event -> true;

  boolean acceptEvent(@NotNull Event event);
}
