/*
 * Groups chart axes and telemetry forms so they share one selection model, one time cursor and two
 * common sizes. Each added axis's scroll component, and each added record, gets a resize listener
 * that resets the matching CachedSize. On the next read, getComponentWidth() yields the largest
 * preferred width among the scroll components. getRecordWidth() yields the largest preferred
 * height among the records. Both values are worked out by the sizer classes from the
 * package-private lists.
 */
package com.alvero.chart.series;

import com.alvero.deadlock.TelemetryForm;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeCursor;
import com.alvero.util.Asserts;
import com.alvero.util.CachedSize;

import java.awt.event.ComponentListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/**
 * Holds a group of {@link CurveChart} objects and telemetry forms together with
 * the widest preferred width found in each group.
 */
public final class AxisLayout<RecordType> {

  @SuppressWarnings({"ConstantConditions"})
  public final SelectionModel getHooks() {
    // The fields are final and assigned in the constructor, so this guard only reports a broken
    // invariant; the other getters follow the same pattern.
    final SelectionModel c = hooks;
    if (c == null) throw new IllegalStateException("Method must not return null");
    return c;
  }

  public final TimeCursor getCursors() {
    final TimeCursor c = cursors;
    if (c == null) throw new IllegalStateException("Method must not return null");
    return c;
  }

  @SuppressWarnings({"ConstantConditions"})
  public final List<? extends CurveChart<RecordType>> getAxes() {
    // Returns the live list, but its wildcard type stops callers from adding through it, so
    // addAxis stays the path that attaches the resize listener.
    final ArrayList<CurveChart<RecordType>> c = axes;
    if (c == null) throw new IllegalStateException("Method must not return null");
    return c;
  }

  public final void addAxis(CurveChart<RecordType> axis) {
    if (axis == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    // A duplicate is reported through Asserts.fail, so each axis is expected to appear once and
    // carry one listener.
    if (axes.contains(axis)) Asserts.fail();
    axes.add(axis);

    // An axis without a scroll component is still listed, but it gets no listener and adds nothing
    // to the component width.
    final JComponent scrollComponent = axis.getScrollComponent();
    if (scrollComponent != null) {
      scrollComponent.addComponentListener(componentListener);
    }
  }

  public final void addRecord(TelemetryForm<RecordType> record) {
    if (record == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (records.contains(record)) Asserts.fail();
    records.add(record);
    // Adding a record does not reset recordWidth itself; only resize events on a record do.
    record.addComponentListener(recordListener);
  }

  @SuppressWarnings({"ConstantConditions"})
  public final List<? extends TelemetryForm<RecordType>> getRecords() {
    final ArrayList<TelemetryForm<RecordType>> c = records;
    if (c == null) throw new IllegalStateException("Method must not return null");
    return c;
  }

  public final int getRecordWidth() {
    return recordWidth.get();
  }

  public final int getComponentWidth() {
    return componentWidth.get();
  }

  /**
   * Both listeners keep this layout so their resize events reset its caches.
   */
  public AxisLayout() {
    hooks = new SelectionModel();
    cursors = new TimeCursor();
    recordListener = new RecordResizeListener(this);
    componentListener = new ComponentResizeListener(this);
  }

  private final SelectionModel hooks;
  private final TimeCursor cursors;
  /**
   * Package-private so ComponentSizer can iterate it directly.
   */
  final ArrayList<CurveChart<RecordType>> axes = new ArrayList<CurveChart<RecordType>>();
  final ArrayList<TelemetryForm<RecordType>> records = new ArrayList<TelemetryForm<RecordType>>();
  private final ComponentListener recordListener;
  /**
   * Initialized before the constructor body runs; the sizer keeps this layout and reads records
   * when it computes.
   */
  final CachedSize recordWidth = new RecordSizer(this);
  private final ComponentListener componentListener;
  final CachedSize componentWidth = new ComponentSizer(this);
}
