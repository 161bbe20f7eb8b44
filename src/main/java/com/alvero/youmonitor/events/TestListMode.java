/*
 * Choices for how the JUnit panel lists tests: grouped under their class, or as one flat list.
 * toString gives each choice's display text.
 */
package com.alvero.youmonitor.events;

public enum TestListMode {
  GROUP_BY_CLASS("Tests by class (with back traces)"),

  PLAIN_LIST("List of all tests (with back traces)");

  private final String label;

  TestListMode(String label) {
    if (label == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
