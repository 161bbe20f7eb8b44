/*
 * IntHolder subclass that adds a count and a time.
 */
package com.alvero.snapshot;

public class CountedSample extends IntHolder {
  public int count;
  public long time;
}
