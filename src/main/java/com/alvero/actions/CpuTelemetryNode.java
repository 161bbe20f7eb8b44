/*
 * Sidebar entry for CPU usage telemetry that returns the shared CpuPanel itself as its content and
 * marks itself as a default item by returning true from isDefault.
 */
package com.alvero.actions;

import javax.swing.JComponent;

import com.alvero.deadlock.CpuPanel;
import com.alvero.n.sidebar.NamedItem;
import org.jetbrains.annotations.NotNull;

final class CpuTelemetryNode extends NamedItem {
  final CpuPanel model;

  public CpuTelemetryNode(final String title, final CpuPanel model) {
    super(title);
    this.model = model;
  }

  @Override
  @NotNull
  public JComponent createContent() {
    final CpuPanel panel = model;
    return panel;
  }

  @Override
  public boolean isDefault() {
    return true;
  }
}
