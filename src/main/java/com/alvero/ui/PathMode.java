/*
 * Enumerates two modes, NONE and PATH, with no behaviour attached.
 */
package com.alvero.ui;

public enum PathMode
{
  NONE,
  PATH
}
