/*
 * Exercises AxisScale: how its maximum grows for bytes, plain counts and percents, and how values
 * map to pixel rows counted from the top.
 */
package com.alvero.chart.series;

import com.alvero.obfuscator.timeline.TimeUnit2;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The value axis of every telemetry chart: its maximum grows to a rounded value above the largest
 * sample, and values map to pixel rows from the top.
 */
class AxisScaleTest {
  @Test
  void maximumRoundsUpPerUnitAndOnlyGrows() {
    AxisScale bytes = new AxisScale(TimeUnit2.BYTES);
    bytes.setStep(1024);
    assertEquals(1024, bytes.getMax());
    bytes.extendMax(3000);
    // 3000 is above 1024 and gives 4096, not the nearer multiple 3072.
    assertEquals(4096, bytes.getMax());
    bytes.extendMax(100);
    // A smaller sample never lowers the maximum.
    assertEquals(4096, bytes.getMax());
    // Without resetMax the maximum could only grow from 4096; a 5 MB sample then gives 10 MB.
    bytes.resetMax();
    bytes.extendMax(5 * 1024 * 1024);
    assertEquals(10 * 1024 * 1024, bytes.getMax());

    AxisScale counts = new AxisScale(TimeUnit2.ABSOLUTE);
    counts.extendMax(123);
    // 123 rounds up to 200.
    assertEquals(200, counts.getMax());

    AxisScale percents = new AxisScale(TimeUnit2.PERCENTS);
    percents.extendMax(37);
    // A 37 percent sample still gives the full 100.
    assertEquals(100, percents.getMax());
  }

  @Test
  void valuesMapToRowsFromTheTop() {
    AxisScale scale = new AxisScale(TimeUnit2.PERCENTS);
    scale.extendMax(50);
    scale.setTickCount(201);
    assertEquals(0, scale.positionOf(100), 0.0);
    assertEquals(100, scale.positionOf(50), 0.0);
    // 201 ticks give rows 0 to 200 over 0 to 100 percent, so each percent is two rows and 0 lands
    // on the bottom row, 200.
    assertEquals(200, scale.positionOf(0), 0.0);
  }
}
