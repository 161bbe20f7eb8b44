/*
 * Keeps the CPU group's spinner in step with the live profiling mode. Each refresh reads the
 * controller's cached status and turns it into a tooltip message and a spinning flag on the
 * spinner passed to the constructor.
 */
package com.alvero.actions;

import com.alvero.api.ControllerImpl;
import com.alvero.api.ProfilingModesExt;
import com.alvero.ui.BusySpinner;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.snapshot.RecordSource;
import com.alvero.deadlock.RepaintScheduler;
import com.alvero.snapshot.SampleBlock;

import javax.swing.JComponent;

class CpuStatusUpdater extends RepaintScheduler<SampleBlock> {
  final ControllerImpl controller;
  final BusySpinner status;
  final CpuTreeGroup owner;

  CpuStatusUpdater(final CpuTreeGroup owner, final RecordSource recordSource, final JComponent content, final ControllerImpl controller, final BusySpinner status) {
    super(recordSource, content);
    this.owner = owner;
    this.controller = controller;
    this.status = status;
  }

  /**
   * Modes are tested in the order sampling, tracing, call counting, and the first match sets the
   * message. When none matches, null is passed as the tooltip text and spinning is switched off.
   */
  @Override
  protected void refresh() {
    // This local status hides the spinner field of the same name, which is why the spinner is
    // reached through this.status below.
    final long status = controller.getStatusCached();
    String message = null;
    boolean spinning = false;
    if (ProfilingModesExt.isCpuSampling(status)) {
      spinning = true;
      message = "CPU profiling is running – Sampling";
    } else if (ProfilingModesExt.isCpuTracing(status)) {
      spinning = true;
      message = "CPU profiling is running – Tracing";
    } else if (ProfilingModesExt.isCpuCallCounting(status)) {
      spinning = true;
      message = "CPU profiling is running – Call counting";
    }
    TooltipManager.getInstance().setTooltipText(this.status, message);
    this.status.setSpinning(spinning);
  }
}
