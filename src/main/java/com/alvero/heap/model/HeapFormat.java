package com.alvero.heap.model;

/**
 * The format of a memory snapshot file, read from its header by SnapshotHeader.
 */
public enum HeapFormat {
  /** A plain HPROF file, as written by any JVM. */
  HPROF_VANILLA,
  /** HPROF with the profiler's own records, written by SnapshotWriter. */
  HPROF_ALVERO,
  /** The profiler's format before HPROF was used; no longer opened. */
  ALVERO_PRE_V2014
}
