/*
 * Gives an action, bound to the Escape key with no modifiers, that clears the interval held by the
 * given SelectionModel. beforeAction enables it only while the model has an interval, and
 * performAction clears that interval.
 */
package com.alvero.deadlock;

import com.alvero.ui.CrossIcon;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.obfuscator.timeline.SelectionModel;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.theme.ThemeColors;

import java.awt.event.KeyEvent;
import javax.swing.KeyStroke;

public class ClearRangeAction extends ActionItem {

  private final SelectionModel timeRange;

  /**
   * A null model is rejected at once, so every later call can use timeRange without checking it.
   */
  public ClearRangeAction(SelectionModel timeRange) {
    if (timeRange == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.timeRange = timeRange;

    final ThemeColors colors = LafTheme.getCrossButtonStyle();
    setSmallIcon(new CrossIcon(8, colors.getPrimary()));

    setName("Clear selected time range");
    setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    timeRange.clearInterval();
  }

  @Override
  public void beforeAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Enablement is recomputed from the model on each call, so the action is disabled as soon as
    // the interval is gone.
    setEnabled(timeRange.hasInterval());
  }


}
