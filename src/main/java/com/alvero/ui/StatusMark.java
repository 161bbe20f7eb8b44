/*
 * Three status marks, each carrying an icon loaded from a classpath resource when the enum is
 * initialized. If any icon comes back null, the constructor throws, and enum initialization fails
 * with ExceptionInInitializerError.
 */
package com.alvero.ui;

import javax.swing.Icon;

public enum StatusMark {
  YES(IconCache.loadIcon("/ok-mark-16.png")),
  AVERAGE(IconCache.loadIcon("/ok-mark-orange-16.png")),
  NO(IconCache.loadIcon("/not-ok-mark-red-16.png"));

  final Icon icon;

  private StatusMark(Icon icon) {
    if (icon == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      this.icon = icon;
    }
  }

}
