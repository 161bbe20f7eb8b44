/*
 * Builds the row label component for one item in createBarChart.
 */
package com.alvero.youmonitor.dashboard;

import javax.swing.JComponent;

@FunctionalInterface
public interface LabelFactory<T> {
    JComponent create(T item);
}
