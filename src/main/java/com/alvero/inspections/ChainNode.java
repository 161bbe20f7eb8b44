/*
 * Holds one inspection result as three immutable values, stored as given without checks.
 */
package com.alvero.inspections;

/**
 * One collection found by the collection overhead inspection: its object id, bytes per element
 * and the bytes it uses in total.
 */
final class ChainNode {
  final int objectId;
  final double ratio;
  final long size;

  ChainNode(int objectId, double ratio, long size) {
    this.objectId = objectId;
    this.ratio = ratio;
    this.size = size;
  }
}
