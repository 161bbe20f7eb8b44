/*
 * The two marker kinds; LicenseManager maps each to its own file name.
 */
package com.alvero.license;

/**
 * The two kinds of remembered license source: an evaluation key, and every other key or license
 * server. Each has its own marker file.
 */
public enum LicenseType {
  EVAL,
  NOT_EVAL
}
