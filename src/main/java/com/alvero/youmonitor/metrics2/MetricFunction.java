/*
 * Computes a value of the parameter type, possibly null, from one build.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.Nullable;

@FunctionalInterface
public interface MetricFunction<ValueType> {
  @Nullable
  ValueType evaluate(Build build);
}
