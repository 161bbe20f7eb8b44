/*
 * Subclasses build an event of type E from a file name, optional attributes and a start time.
 */
package com.alvero.youmonitor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class EventFactory<E extends Event>
{
  protected EventFactory() {}

  public abstract @NotNull E create(@NotNull String file, @Nullable Attributes atts, long eventStartTime);
}
