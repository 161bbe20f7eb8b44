/*
 * TestngPanel groups rows by class in the first two modes, keeps only TestMethod events in the
 * second, and lists methods flat in the third.
 */
package com.alvero.youmonitor.testng;

/**
 * How TestngPanel lays out the methods. toString returns the label.
 */
public enum GroupingMode {
  METHODS_BY_CLASS_ALL("Methods by class (with back traces)"),
  METHODS_BY_CLASS_TEST_ONLY("@Test methods by class (with back traces)"),
  PLAIN_LIST("List of all methods (with back traces)");

  private final String label;

  GroupingMode(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
