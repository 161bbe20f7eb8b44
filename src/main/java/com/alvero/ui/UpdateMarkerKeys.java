/*
 * Property names under which UpdateMarker stores its three values.
 */
package com.alvero.ui;

interface UpdateMarkerKeys
{
  public static final String FILE_KEY = "file";
  public static final String CHECKSUM_KEY = "checksum";
  public static final String STATUS_KEY = "status";
}
