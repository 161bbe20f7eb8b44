/*
 * Status values UpdateMarker writes; parsing rejects any other value.
 */
package com.alvero.ui;

interface UpdateMarkerStatus
{
  public static final String DOWNLOADED_VALUE = "downloaded";
  public static final String LAUNCHED_VALUE = "launched";
}
