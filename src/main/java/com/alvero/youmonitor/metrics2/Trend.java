/*
 * Holds one chart series: its config, a MetricFunction yielding Long values, a display unit, a
 * name, an optional label, a footer and a color. Setters fill it in after construction, and
 * getFunction throws until setFunction has supplied a function. Equality and hashing look only at
 * the function, so two trends with different configs or names but equal functions compare equal.
 */
package com.alvero.youmonitor.metrics2;

import com.alvero.obfuscator.timeline.TimeUnit2;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.util.Objects;

public class Trend {
  private final TrendConfig config;
  /**
   * Subclasses change this default through setUnit; TrendGroup compares it when a child is added.
   */
  private TimeUnit2 unit = TimeUnit2.DURATION_MS;
  /**
   * Null until setFunction is called; getFunction rejects that state.
   */
  private MetricFunction<Long> function;
  private String name = "";
  private String label = "";
  private String footer = "";
  private Color color;

  public Trend(TrendConfig config) {
    if (config == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.config = config;
  }

  @NotNull
  public TrendConfig getConfig() {
    var result = config;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  @NotNull
  public MetricFunction<Long> getFunction() {
    // The message includes the trend itself so the failure can be traced to the trend that lacks a
    // function.
    if (function == null)
      throw new IllegalStateException("Trend has no function; trend=" + this);
    var result = function;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  /**
   * Accepts null, which makes later getFunction calls throw again.
   */
  public final void setFunction(MetricFunction<Long> function) {
    this.function = function;
  }

  @NotNull
  public final TimeUnit2 getUnit() {
    var result = unit;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public void setUnit(@NotNull TimeUnit2 unit) {
    if (unit == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.unit = unit;
  }

  @NotNull
  public final String getName() {
    var result = name;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final void setName(@NotNull String name) {
    if (name == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.name = name;
  }

  /** Returns the label, falling back to the name when no label is set. */
  @NotNull
  public final String getLabel() {
    // With the initial empty label, a CountTrend returns "Count" here.
    var result = label.isEmpty() ? getName() : label;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public final void setLabel(@NotNull String label) {
    if (label == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.label = label;
  }

  @NotNull
  public String getFooter() {
    var result = footer;
    if (result == null) throw new IllegalStateException("Method must not return null");
    return result;
  }

  public void setFooter(@NotNull String footer) {
    if (footer == null) throw new IllegalArgumentException("Parameter 1 must not be null");

    this.footer = footer;
  }

  /**
   * Null when no color has been set, so callers must handle that case.
   */
  @Nullable
  public Color getColor() {
    return color;
  }

  public void setColor(@Nullable Color color) {
    this.color = color;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    var trend = (Trend)o;
    // Config, name, unit and color take no part, so TrendManager's contains and indexOf checks
    // treat trends with equal functions as the same.
    return Objects.equals(function, trend.function);
  }

  @Override
  public int hashCode() {
    return Objects.hash(function);
  }
}
