/*
 * Immutable pair of a thread record number and a frame, set once by the constructor and read
 * through its public final fields.
 */
package com.alvero.runtime;

/**
 * A thread whose stack has not changed for a while: its thread record number in the live database
 * and the frame it stays at.
 */
public final class FrozenThreadInfo {
  /**
   * Shared zero-length array for callers that have no frozen threads to report.
   */
  public static final FrozenThreadInfo[] EMPTY = new FrozenThreadInfo[0];

  public final int myTrn;
  public final int myFrame;

  public FrozenThreadInfo(int trn, int frame) {
    myTrn = trn;
    myFrame = frame;
  }
}
