/*
 * Builds one object, such as a menu or panel, from a chart.
 */
package com.alvero.chart.series;

import org.jetbrains.annotations.NotNull;

@FunctionalInterface
public interface ComponentFactory<ReturnType, RecordType> {

  @NotNull
  ReturnType create(CurveChart<RecordType> model);
}
