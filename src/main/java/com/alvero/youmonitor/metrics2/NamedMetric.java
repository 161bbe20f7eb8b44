/*
 * Base for metrics identified by runtime class plus name. equals and hashCode are final and ignore
 * all other state, so subclasses cannot change what makes two metrics equal.
 */
package com.alvero.youmonitor.metrics2;

import java.util.Objects;

public abstract class NamedMetric<ValueType> implements MetricFunction<ValueType> {
  protected final String name;

  public NamedMetric(String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.name = name;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    var other = (NamedMetric<?>)o;
    return Objects.equals(name, other.name);
  }

  @Override
  public final int hashCode() {
    return getClass().hashCode() + Objects.hash(name);
  }
}
