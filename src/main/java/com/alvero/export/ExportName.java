/*
 * Wraps an export name string, with factories for table and chart identifiers and a conversion to
 * text usable in file names.
 */
package com.alvero.export;

import com.alvero.util.StringUtils;

public final class ExportName {
  public final String value;
  public boolean visible;

  public ExportName(String value) {
    if (value == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.value = value;
  }

  public static final ExportName EMPTY = new ExportName("");

  public static ExportName tableId(String key) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Dots in the key become double dashes, so key a.b gives Table--a--b.
    ExportName exportName = new ExportName("Table--" + StringUtils.replace(key, ".", "--"));
    if (exportName == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return exportName;
    }
  }

  public static ExportName chartId(String key) {
    if (key == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    ExportName exportName = new ExportName("Chart--" + key);
    if (exportName == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return exportName;
    }
  }

  public String safeName() {
    // Replacements are given as pairs. Slash, backslash, dot, space and open parenthesis become
    // '-', and em dash and close parenthesis are dropped; for example 'Heap (old)' gives
    // 'Heap--old'.
    String str = StringUtils.replace(value, "/", "-", "\\", "-", "\u2014", "", ".", "-", " ", "-", "(", "-", ")", "");
    if (str == null) {
      throw new IllegalStateException("Method must not return null");
    } else {
      return str;
    }
  }
}
