/*
 * Maps values of one TimeUnit2 onto a vertical range of tickCount pixels and notifies registered
 * listeners when the step, maximum or tick count changes. The maximum is the step until extendMax
 * grows it to a rounded bound chosen by the unit. getMax feeds valueAt, positionOf and tickValue.
 * tickPosition spreads majorEvery ticks from the bottom (index 0, value 0) to the top (the
 * maximum).
 */
package com.alvero.chart.series;

import com.alvero.obfuscator.timeline.TimeUnit2;
import com.alvero.util.Asserts;
import com.alvero.util.Assertions;
import com.alvero.util.UnexpectedValueException;

import java.util.ArrayList;

public final class AxisScale {

  public AxisScale(TimeUnit2 unit) {
    if (unit == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    listeners = new ArrayList<ScaleListener>(2);
    step = 1;
    // -1 marks that no range has been set yet, so getMax falls back to step.
    rangeMax = -1;
    majorEvery = 5;
    this.unit = unit;
  }

  public final void addListener(ScaleListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (listeners.contains(listener)) Asserts.fail();
    listeners.add(listener);
  }

  public final void removeListener(ScaleListener listener) {
    if (listener == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (!listeners.remove(listener)) Asserts.fail();
  }

  /**
   * The size is read once before the loop, so a listener added during a notification is not called
   * in that round.
   */
  private void notifyListeners() {
    for (int i = 0, len = listeners.size(); i < len; ++i) {
      listeners.get(i).onScaleChanged(this);
    }
  }

  public final long getStep() {
    return step;
  }

  /**
   * Sets new step, which serves as the maximum while no value has been added.
   *
   * @param step new step, must be positive
   */
  public final void setStep(final long step) {
    // Non-positive steps are reported through Asserts.fail; an equal step returns early without
    // notifying.
    if (step <= 0) Asserts.fail();
    if (this.step == step) return;
    this.step = step;
    notifyListeners();
  }

  /**
   * Negative values are ignored, and the rounded bound only grows: a smaller result returns
   * without notifying, so only resetMax lowers it.
   */
  public void extendMax(long v) {
    if (v < 0) return;
    v = computeUnit(v);
    if (v <= rangeMax) return;
    rangeMax = v;
    notifyListeners();
  }

  /**
   * Notifies even when the range was already unset.
   */
  public void resetMax() {
    rangeMax = -1;
    notifyListeners();
  }

  public final long getMax() {
    final long m = rangeMax;
    // Any value not above zero, including the initial -1, falls back to step.
    return m > 0 ? m : step;
  }

  /**
   * Below ten it rounds up to 2, 4 or 10. Otherwise it keeps the two leading digits and raises
   * them to the next multiple of ten. For 37, range is 1 and n goes 37, 47, 40, giving 40. For
   * 123, range is 10 and n goes 12, 22, 20, giving 200. An exact 40 stays 40.
   */
  private static long roundUp(final long v) {
    if (v < 2) return 2;
    if (v < 4) return 4;
    if (v < 10) return 10;

    final double range = Math.pow(10, (int) (Math.log10(v) + 1) - 2);
    int n = (int) (v / range);
    n += (n % 10 == 0 ? 0 : 10);
    n /= 10;
    n *= 10;
    return (long) (range * n);
  }

  private long computeUnit(long v) {
    if (v < 0) Asserts.fail();
    // Percent scales end at 100 whatever the value.
    if (unit == TimeUnit2.PERCENTS) return 100;

    // A zero value keeps the current step as the bound.
    if (v == 0) return step;
    final long unit;

    if (this.unit == TimeUnit2.ABSOLUTE ||
        this.unit == TimeUnit2.ABSOLUTE_PER_SEC) {
      unit = 1;
    } else if (this.unit == TimeUnit2.DURATION_MS) {
      unit = 1;
    } else if (this.unit == TimeUnit2.DURATION_MKS) {
      unit = 1;
    } else if (this.unit == TimeUnit2.BYTES ||
               this.unit == TimeUnit2.BYTES_PER_SEC) {
      // Byte thresholds pick binary multiples, so the bound falls on whole 1024, 1024 squared or
      // quarter-1024-cubed steps.
      if (v < 1024) {
        unit = 1;
      } else if (v < (1024 * 1024)) {
        unit = 1024;
      } else if (v < (1024 * 1024 * 1024)) {
        unit = (1024 * 1024);
      } else {
        unit = (1024 * 1024 * 1024 / 4);
      }
    } else if (this.unit == TimeUnit2.ABSOLUTE_SCALABLE ||
               this.unit == TimeUnit2.ABSOLUTE_SCALABLE_PER_SEC) {
      if (v < 1000) {
        unit = 1;
      } else if (v < 1000 * 1000) {
        unit = 1000;
      } else {
        unit = 1000 * 1000;
      }
    } else {
      throw new UnexpectedValueException(this.unit);
    }

    // The long division happens before the 10% headroom, so fractions of a unit are dropped first.
    // For bytes with v = 3000: unit is 1024, 3000 / 1024 = 2, times 1.1 is 2.2 cast to 2, and
    // roundUp gives 4, so the result is 4096. A scalable 2500 likewise gives 4000.
    v = (long) (v / unit * 1.1);
    return roundUp(v) * unit;
  }

  public int getTickCount() {
    return tickCount;
  }

  public void setTickCount(int tickCount) {
    // Negative counts throw; an unchanged count returns without notifying.
    if (tickCount < 0) throw new UnexpectedValueException(tickCount);
    if (this.tickCount == tickCount) return;
    this.tickCount = tickCount;
    notifyListeners();
  }

  @SuppressWarnings({"ConstantConditions"})
  public final TimeUnit2 getUnit() {
    final TimeUnit2 u = unit;
    if (u == null) throw new IllegalStateException("Method must not return null");
    return u;
  }

  /**
   * Index 0 gives the maximum and index tickCount - 1 gives zero. With tickCount 101 and max 400,
   * index 25 gives 400 - 25 * 400 / 100 = 300. With fewer than two ticks the result is 0.
   */
  public double valueAt(final int index) {
    if (index < 0) Asserts.fail();
    final int len = tickCount - 1;
    final double max = getMax();
    return len > 0 ? (max - (((double) index) * max / len)) : 0;
  }

  public final double positionOf(final long value) {
    final int h = tickCount - 1;
    final long max = getMax();
    // Inverse of valueAt: value 0 maps to h at the bottom and the maximum maps to 0 at the top.
    return h > 0 ? Assertions.toInt(((double) h) - ((((double) value) * h) / max)) : 0;
  }

  public final boolean isMajorTick(final int index) {
    // With majorEvery 2 every tick is major; for any other setting only even indexes are.
    if (majorEvery == 2) return true;
    return index % 2 == 0;
  }

  public final boolean isMinorTick(int index) {
    return !isMajorTick(index);
  }

  public int getMajorEvery() {
    return majorEvery;
  }

  /**
   * Values below 2 are reported through Asserts.fail because tickPosition and tickValue divide by
   * majorEvery - 1; no listener is notified here.
   */
  public void setMajorEvery(int majorEvery) {
    if (majorEvery < 2) Asserts.fail();
    this.majorEvery = majorEvery;
  }

  public final int tickPosition(final int index) {
    final int h = tickCount - 1;
    final int len = getMajorEvery() - 1;
    // With tickCount 201 and majorEvery 5, h is 200 and len is 4, so index 1 sits at 200 - 50 =
    // 150.
    return h > 0 ? Assertions.toInt(h - (((double) index) * h) / len) : 0;
  }

  public final double tickValue(final int index) {
    // Pairs with tickPosition: index 0 is value 0 at the bottom. With max 400 and majorEvery 5,
    // index 1 is 100 and index 4 is 400.
    return (((double) index) * getMax()) / (getMajorEvery() - 1);
  }

  private final TimeUnit2 unit;
  private final ArrayList<ScaleListener> listeners; // NotNull

  private long rangeMax;
  private long step;

  /**
   * Extent of the scale in pixels.
   */
  private int tickCount;

  /**
   * Number of ticks on the scale.
   */
  private int majorEvery;
}
