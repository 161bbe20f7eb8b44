/*
 * Action behind the cross button on each trend row. It removes the one trend it was built for from
 * the session's TrendManager, and it sets no check mark and records no usage count, unlike
 * TrendAction.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.n.binding.UiContext;
import com.alvero.n.actions.ActionItem;
import com.alvero.ui.laf.LafTheme;
import com.alvero.ui.theme.ThemeColors;
import com.alvero.ui.CrossIcon;
import com.alvero.ui.Spacing;
import com.alvero.youmonitor.metrics2.Trend;

class RemoveTrendAction extends ActionItem {
  final Trend trend;
  final TrendsPanel panel;

  public RemoveTrendAction(TrendsPanel trendsPanel, Trend trend) {
    panel = trendsPanel;
    this.trend = trend;
    ThemeColors color = LafTheme.getCrossButtonStyle();
    // The cross is three quarters of a spacing unit wide and takes the tertiary color of the
    // theme's cross-button style.
    setSmallIcon(new CrossIcon(Spacing.toPixels(0.75), color.getTertiary()));
    setName("Remove trend");
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }
    panel.session.getView().removeTrend(trend);
  }
}
