/*
 * If a subclass overrides none of the three steps, the first evaluate throws an
 * UnsupportedOperationException that carries the subclass's class name. If it overrides an earlier
 * step, the later steps are bypassed.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.youmonitor.log.Build;

/**
 * Base of the build metrics that collect one value from a build. A subclass overrides one of
 * evaluate, getValue or collect; each of them hands on to the next.
 */
public abstract class CollectorBase<T> implements MetricFunction<T> {
  @Override
  public T evaluate(Build build) {
    return getValue(build);
  }

  public T getValue(Build build) {
    return collect(build);
  }

  public T collect(Build build) {
    throw new UnsupportedOperationException(getClass().getName() + " collects nothing");
  }
}
