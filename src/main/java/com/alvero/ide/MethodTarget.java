/*
 * Opens a profiled method at a line in the IDE and gives the label shown for it. The method is
 * required and fixed at construction, while the line is kept as given. open passes the snapshot
 * database, method and line to IdeIntegration.openMethodInIde, and getLabel builds the visible
 * text through CallTreeRenderer.
 */
package com.alvero.ide;

import com.alvero.snapshot.MethodProbe;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.calltree.CallTreeRenderer;

/**
 * Represents a method that can be opened at a given line.
 */
class MethodTarget extends OpenTarget {
  final MethodProbe method;
  final int line;

  /**
   * The marker argument is ignored; this constructor only forwards to the private one, which
   * checks the method.
   */
  MethodTarget(MethodProbe method, int line, ConstructorMarker marker) {
    this(method, line);
  }

  private MethodTarget(MethodProbe method, int line) {
    if (method == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.method = method;
    this.line = line;
  }

  public void open(SnapshotDatabase loader) {
    if (loader == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    IdeIntegration.openMethodInIde(loader, method, line);
  }

  public String getLabel() {
    StringBuilder sb = new StringBuilder();
    if (method.getSourceFile() != null && line > 0) {
      sb.append("Line ").append(line).append(" in ");
    }
    // The name comes after any prefix, with 50 passed as the truncation limit.
    CallTreeRenderer.appendTruncatedName(sb, method, true, 50);
    String name = sb.toString();
    if (name == null) {
      throw new IllegalStateException("Method must not return null");
    }
    return name;
  }
}
