/*
 * One choice in the GC collector combo: sortKey is the table key that is charted for it. label may
 * change, while defaultLabel keeps the constructor value that isDefault compares against.
 */
package com.alvero.deadlock;

class CollectorEntry {
  final int sortKey;

  String label;

  final String defaultLabel;

  public CollectorEntry(String label, int sortKey) {
    if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.label = label;
    this.defaultLabel = label;
    this.sortKey = sortKey;
  }

  public boolean isDefault() {
    return this.label.equals(this.defaultLabel);
  }

  @Override
  public String toString() {
    return this.label;
  }
}
