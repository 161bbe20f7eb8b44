/*
 * Four reachability categories, each with a display title, a description and a Swing icon for
 * showing the category in the interface.
 */
package com.alvero.heap.model;

import com.alvero.ui.IconCache;

import javax.swing.Icon;

/**
 * How an object is reachable from the GC roots; HeapSnapshot.getRootType gives it for an object.
 */
public enum Reachability {
  STRONG("Strong reachable", "Objects reachable from GC roots via at least one strong reference", "/reachability-strong.png"),
  WEAK_OR_SOFT("Weak/soft reachable", "Objects reachable from GC roots only via weak or soft references", "/reachability-weak.png"),
  FINALIZER("Pending finalization", "Objects whose finalizer has not run yet", "/reachability-finalizer.png"),
  UNREACHABLE("Unreachable", "Objects not reachable from GC roots, to be collected", "/reachability-unreachable.png");

  public final String title;
  public final String description;
  public final Icon icon;

  Reachability(String title, String description, String iconPath) {
    this.title = title;
    this.description = description;
    // This runs once per constant when the enum class is initialized, so IconCache.loadIcon is
    // called for all four paths on first use of any constant.
    this.icon = IconCache.loadIcon(iconPath);
  }
}
