/*
 * Re-syncs the chart's scroll bar whenever the time cursor moves.
 */
package com.alvero.chart.series;

import com.alvero.obfuscator.timeline.TimeCursor;
import com.alvero.obfuscator.timeline.TimeCursorListener;
import org.jetbrains.annotations.NotNull;

final class ViewportListener extends TimeCursorListener {

  final CurveChart owner;

  ViewportListener(CurveChart owner) {
    this.owner = owner;
  }

  @Override
  public void onPositionChanged(@NotNull TimeCursor source, long oldPos, long newPos) {
    // Skipped while scrollGuard is above zero, the same guard ScrollArea checks before syncing.
    if (owner.scrollGuard > 0) {
      return;
    }
    owner.syncScrollBar();
  }
}
