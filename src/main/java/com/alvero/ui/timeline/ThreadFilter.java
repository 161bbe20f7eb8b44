/*
 * Three thread-list choices: finished, live, or both. Each carries its display text, which
 * toString returns in place of the constant name.
 */
package com.alvero.ui.timeline;

public enum ThreadFilter
{
  FINISHED("Finished Threads"),
  LIVE("Live Threads"),
  LIVE_AND_FINISHED("Live & Finished Threads");

  private final String label;

  private ThreadFilter(String label)
  {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    this.label = label;
  }

  @Override
  public String toString()
  {
    return this.label;
  }
}
