/*
 * Scheduled refresh for a CPU panel. When the cached controller status shows CPU profiling, it
 * switches the owner's method and live card stacks to the call-counting card or the
 * sampling/tracing card, then makes the owner's components visible. For modes other than call
 * counting it also recalculates method times. Finally it refreshes the matching views on the event
 * dispatch thread.
 */
package com.alvero.deadlock;

import com.alvero.api.ControllerImpl;
import com.alvero.api.ProfilingModesExt;
import com.alvero.database.MethodTimeCalculator;
import com.alvero.snapshot.RecordSource;
import com.alvero.snapshot.SampleBlock;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.SwingUtils;
import com.alvero.util.Asserts;

import javax.swing.JComponent;

class CpuModeController extends RepaintScheduler<SampleBlock> {

  final CpuPanel owner;
  final ControllerImpl controller;
  final SnapshotDatabase session;
  final JComponent panel;

  CpuModeController(CpuPanel owner, RecordSource source, JComponent errorPanel, JComponent panel,
      ControllerImpl controller, SnapshotDatabase session) {
    super(source, errorPanel);
    this.owner = owner;
    this.panel = panel;
    this.controller = controller;
    this.session = session;
  }

  @Override
  public int getPriority() {
    // Priority is nonzero only while the panel is showing; a hidden panel reports 0.
    return panel.isShowing() ? 131104 : 0;
  }

  @Override
  protected void refresh() {
    long status = controller.getStatusCached();
    if (!ProfilingModesExt.isCpuProfiling(status)) {
      return;
    }

    boolean isCallCounting = ProfilingModesExt.isCpuCallCounting(status);
    String cardName = isCallCounting ? "call_counting" : "sampling_or_tracing";
    owner.methodCards.showInstantly(cardName);
    owner.liveCards.showInstantly(cardName);

    for (JComponent component : owner.components) {
      component.setVisible(true);
    }

    MethodTimeCalculator calculator = session.getConfig();
    // Only the sampling/tracing branch uses the calculator, so call counting skips it, and a null
    // config means nothing is computed.
    if (calculator != null && !isCallCounting) {
      calculator.compute(null, null);
    }
    SwingUtils.runOnEdt(() -> {
      if (isCallCounting) {
        if (owner.callCountingView == null) {
          Asserts.fail();
        }
        owner.callCountingView.refresh();
      } else {
        owner.callTreeView.reset();
        owner.methodListView.refresh();
      }
    });
  }

}
