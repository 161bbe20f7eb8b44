/*
 * The two ways an event list can lay out a build's events.
 */
package com.alvero.youmonitor.dashboard;

/**
 * How an event list shows its events: as a tree along the build's timeline, or as a flat list.
 */
public enum DisplayMode {
  TIMELINE,
  PLAIN_LIST
}
