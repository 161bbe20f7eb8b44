/*
 * Immutable pairing of an object index with its non-null ElementStats2, ranked in
 * ArrayStatsProvider's top list.
 */
package com.alvero.inspections;

final class IndexedStats {
  public final int index;
  public final ElementStats2 stats;

  public IndexedStats(int index, ElementStats2 stats) {
    if (stats == null) {
      throw new IllegalArgumentException("Parameter 2 must not be null");
    }
    this.index = index;
    this.stats = stats;
  }
}
