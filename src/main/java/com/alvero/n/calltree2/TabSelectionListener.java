/*
 * Connects a timeline selection to the CPU usage panel. A finished interval change runs the
 * supplied update action, and a refresh brings the panel to the front of its tab pane.
 */
package com.alvero.n.calltree2;

import com.alvero.obfuscator.timeline.SelectionListener;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.obfuscator.timeline.TimeInterval;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Container;

import javax.swing.JTabbedPane;

final class TabSelectionListener implements SelectionListener {
  final Runnable runnable;
  final CpuUsagePanel panel;

  public TabSelectionListener(Runnable runnable, CpuUsagePanel panel) {
    this.runnable = runnable;
    this.panel = panel;
  }

  @Override
  public void onIntervalChanged(@NotNull SelectionModel range, @Nullable TimeInterval oldInt, @NotNull TimeInterval newInt,
                                boolean adjusting) {
    if (range == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Changes still in progress are skipped, so the update runs once the selection settles.
    if (adjusting) {
      return;
    }
    runnable.run();
  }

  @Override
  public void onRefreshed(@NotNull SelectionModel range) {
    if (range == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    Container threadsParent = panel.getParent();
    // Only a direct JTabbedPane parent is switched; with any other parent nothing happens.
    if (threadsParent instanceof JTabbedPane) {
      ((JTabbedPane) threadsParent).setSelectedComponent(panel);
    }
  }
}
