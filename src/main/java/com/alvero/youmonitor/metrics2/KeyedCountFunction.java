/*
 * Sums a weight over the events of one class in a build whose key equals a fixed name, and returns
 * that sum as the metric value. A subclass supplies keyOf and may override weight, which counts
 * each match as 1. evaluate delegates to total, which walks build.forEachOf for the configured
 * event class. Equality and hashing use only the runtime class and the name, so two instances of
 * one subclass with the same name are interchangeable as map keys.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.util.MutableLong;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public abstract class KeyedCountFunction<EventClass extends Event> implements MetricFunction {
  private final Class<? extends EventClass> eventClass;
  private final String name;

  public KeyedCountFunction(Class<? extends EventClass> eventClass, String name) {
    if (eventClass == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (name == null) throw new IllegalArgumentException("Parameter 2 must not be null");

    this.eventClass = eventClass;
    this.name = name;
  }

  @NotNull
  public final String getName() {
    var result = name;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * A null key never matches, because name is never null and Objects.equals(null, name) is false.
   */
  @Nullable
  protected abstract String keyOf(EventClass event);

  /**
   * By default each match adds 1; an override returning 3 would turn two matching events into a
   * total of 6.
   */
  protected int weight(EventClass event) {
    if (event == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    return 1;
  }

  public Long total(Build build) {
    if (build == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    var total = new MutableLong();
    var name = this.name;
    build.forEachOf(eventClass, event -> {
      if (Objects.equals(keyOf(event), name))
        total.addValue(weight(event));
    });
    Long result = total.getValue();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    var other = (KeyedCountFunction<?>)o;
    return Objects.equals(name, other.name);
  }

  @Override
  public final int hashCode() {
    // Mixing in the class hash keeps subclasses that share a name apart in hash tables, matching
    // the class check in equals.
    return getClass().hashCode() + Objects.hash(name);
  }

  @Override
  public Object evaluate(Build build) {
    if (build == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    var result = total(build);
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }
}
