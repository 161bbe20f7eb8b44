/*
 * Runs one batch of exact retained-size computation off the event thread. The panel's shared
 * sizeCalculator releases pending groups one by one, and candidates are passed along as the
 * preferred ones. The loop checks the panel's cancelled flag between groups, so Stop takes effect
 * only at a group boundary. After every run, including a failed one, the event thread refreshes
 * the exact sizes, disables Stop, and re-enables Continue only if work remains.
 */
package com.alvero.heap.dominators;

import com.alvero.n.r.retention.RetainedNode;
import com.alvero.ui.Hyperlink;

import java.util.HashSet;

import javax.swing.SwingUtilities;

/**
 * Computes exact retained sizes for one batch of the groups with the biggest estimated sizes,
 * preferring the requested candidates. The panel's cancelled flag stops it between groups. When
 * done it shows the sizes and enables Continue while groups remain.
 */
final class BiggestFinderThread<GR extends RetainedNode> extends Thread {
  private final AbstractRetainedSizePanel<GR> panel;
  private final HashSet<GR> candidates;
  private final Hyperlink stopButton;
  private final Hyperlink continueButton;

  BiggestFinderThread(AbstractRetainedSizePanel<GR> panel, String name, HashSet<GR> candidates,
      Hyperlink stopButton, Hyperlink continueButton) {
    super(name);
    // As a daemon, the thread does not keep the JVM running if the application exits mid-batch.
    setDaemon(true);
    this.panel = panel;
    this.candidates = candidates;
    this.stopButton = stopButton;
    this.continueButton = continueButton;
  }

  @Override
  public void run() {
    // In a tree the enclosing groups (packages) are measured too, from the objects of their members.
    boolean enclosing = panel.usesBiggestFinder();
    try {
      if (enclosing) {
        // In tree mode the panel is told about the candidates before any sizes are released.
        panel.onBiggestCandidatesFound(candidates);
      }
      // A batch releases at most exactRetainedSizeMinCount groups. It ends early on cancel or when
      // pendingCount reports nothing left for this mode.
      for (int i = 0; i < AbstractRetainedSizePanel.exactRetainedSizeMinCount && !panel.cancelled
          && panel.sizeCalculator.pendingCount(enclosing) > 0; i++) {
        panel.sizeCalculator.releaseNext(enclosing, candidates);
      }
    } finally {
      // Swing components are touched only through invokeLater, and the finally block ensures the
      // buttons are reset even if a release throws.
      SwingUtilities.invokeLater(() -> {
        panel.refreshExactSizes(true);
        stopButton.setEnabled(false);
        // Continue is offered only when the run was not cancelled and the calculator still has
        // pending groups.
        continueButton.setEnabled(!panel.cancelled && panel.sizeCalculator.pendingCount(enclosing) > 0);
      });
    }
  }
}
