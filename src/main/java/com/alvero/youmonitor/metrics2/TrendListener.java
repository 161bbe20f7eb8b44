/*
 * TrendManager calls onChanged after its list changes; the default does nothing.
 */
package com.alvero.youmonitor.metrics2;

public interface TrendListener {
  default void onChanged() {
  }
}
