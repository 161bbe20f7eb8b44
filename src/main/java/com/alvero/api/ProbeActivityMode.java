/*
 * ControllerImpl sends these by constant name and parses them back with valueOf.
 */
package com.alvero.api;

/**
 * Activity mode of a probe class in the profiled application.
 */
public enum ProbeActivityMode {
  ON, OFF, AUTO
}
