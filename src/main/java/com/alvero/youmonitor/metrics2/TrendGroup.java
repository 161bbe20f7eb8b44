/*
 * Trend that also keeps an ordered list of child trends sharing its unit. addChild calls
 * Asserts.fail for a child whose unit differs. Equality and hashing combine the inherited function
 * with the children list.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.util.Asserts;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Objects;

public class TrendGroup extends Trend {
  private final ArrayList<Trend> children = new ArrayList<>(2);

  public TrendGroup(TrendConfig config) {
    super(config);
    if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");

  }

  public final void addChild(Trend trend) {
    if (trend == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    // The unit is compared only here, so set the group's unit before adding children.
    if (getUnit() != trend.getUnit()) Asserts.fail();
    children.add(trend);
  }

  @NotNull
  public final ArrayList<? extends Trend> getChildren() {
    // Returns the live list, not a copy, so changes made through it skip the unit check in
    // addChild.
    var result = children;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Compares the children and, through the superclass, the function, as hashCode does.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    var trendGroup = (TrendGroup)o;
    return super.equals(o) && Objects.equals(children, trendGroup.children);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), children);
  }
}
