/*
 * Adds up getDuration over the events of one class in a build whose key equals a fixed name, and
 * returns the sum as the metric value. A subclass supplies keyOf, and evaluate calls total, which
 * visits events through build.forEachOf. Equality and hashCode depend only on the runtime class
 * and the name.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.util.MutableLong;
import com.alvero.youmonitor.Event;
import com.alvero.youmonitor.log.Build;
import org.jetbrains.annotations.NotNull;

import java.util.Objects;

public abstract class KeyedDurationFunction<EventClass extends Event> implements MetricFunction {
  private final Class<? extends EventClass> eventClass;
  private final String name;

  public KeyedDurationFunction(Class<? extends EventClass> eventClass, String name) {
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
   * An event whose key is null or differs from name adds nothing, because Objects.equals is false
   * for it.
   */
  protected abstract String keyOf(EventClass event);

  public Long total(Build build) {
    if (build == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    var total = new MutableLong();
    var name = this.name;
    build.forEachOf(eventClass, event -> {
      // Each match adds its own duration, so two matching events of 120 and 80 give 200.
      if (Objects.equals(keyOf(event), name))
        total.addValue(event.getDuration());
    });
    Long result = total.getValue();
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    var other = (KeyedDurationFunction<?>)o;
    return Objects.equals(name, other.name);
  }

  @Override
  public final int hashCode() {
    // Adding the class hash keeps different subclasses with equal names apart, in line with the
    // class check in equals.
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
