package com.alvero.snapshot;

/**
 * Reordering constants changes their ordinal() values and their compareTo order.
 */
public enum DataSourceType {
  DATABASE,
  WEB,
  /** Java Naming and Directory Interface */
  JNDI,
}
