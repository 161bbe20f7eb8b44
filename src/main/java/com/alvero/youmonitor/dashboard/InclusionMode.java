/*
 * Duration mode for durationOf; its only value, INCLUSIVE, reads the node's total duration.
 */
package com.alvero.youmonitor.dashboard;

public enum InclusionMode
{
  INCLUSIVE
}
