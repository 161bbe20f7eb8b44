/*
 * The three grouping roles offered in the choosers, each with the description shown for it.
 */
package com.alvero.monitor.contention;

public enum ThreadRole {

  WAITER("Waiting/blocked thread"),
  OWNER("Blocker thread"),
  CLASS("Monitor class");
  private final String description;

  private ThreadRole(String description) {
    this.description = description;
  }

  public String getDescription() {
    return description;
  }
}
