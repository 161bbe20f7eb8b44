/*
 * Wraps a ProfileMetric and adds a fixed limit, returned by getLimit, and an optional thread node.
 * Values read by index go through the stored node when one was given, so a measure bound to a node
 * reports that node's values. Every other call, including kind, format, label and description,
 * goes straight to the delegate.
 */
package com.alvero.views;

import com.alvero.snapshot.ProfileMetric;
import com.alvero.snapshot.ProfileThread;
import com.alvero.snapshot.ValueKind;
import com.alvero.ui.ValueFormat;

public final class CostAdjustedMeasure extends ProfileMetric {

  public final ProfileMetric delegate;
  /**
   * CalleesListView passes -1 when it has no resolved call tree, otherwise the summed total.
   */
  private final long cost;
  private final ProfileThread node;

  public CostAdjustedMeasure(final ProfileMetric delegate, final long cost, final ProfileThread node) {
    super();
    if(delegate == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.delegate = delegate;
    this.cost = cost;
    this.node = node;
  }

  public long getLimit() {
    return cost;
  }

  public boolean advance() {
    return delegate.advance();
  }

  public long valueAt(final int index) {
    // With a node set, valueAt(5) returns delegate.valueFor(node, 5); without one it returns
    // delegate.valueAt(5).
    return node != null ? delegate.valueFor(node, index) : delegate.valueAt(index);
  }

  public long valueFor(final ProfileThread node, final int index) {
    // Uses the node argument, not the stored node.
    return delegate.valueFor(node, index);
  }

  public long getUnitWeight() {
    return delegate.getUnitWeight();
  }

  public ValueFormat getDisplayMode() {
    final ValueFormat result = delegate.getDisplayMode();
    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }

  public String getValue() {
    final String result = delegate.getValue();
    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }

  public String getDescription() {
    final String result = delegate.getDescription();
    if(result == null) throw new IllegalStateException("Method must not return null");
    else return result;
  }

  public boolean isCounting() {
    return delegate.isCounting();
  }

  public ValueKind getKind() {
    return delegate.getKind();
  }
}
