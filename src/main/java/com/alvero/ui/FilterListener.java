/*
 * A single no-argument callback, filtersChanged, for listener implementations.
 */
package com.alvero.ui;

public interface FilterListener {

  void filtersChanged();
}
