/*
 * Base class for checkable menu entries that add or remove one trend on the session's
 * TrendManager. beforeAction sets the check mark from whether the manager already holds the trend,
 * and performAction then uses that mark to choose between removing and adding, recording a usage
 * count either way. A subclass supplies its trend through createTrend, which runs once in the
 * constructor, or passes a ready trend to the three-argument constructor.
 */
package com.alvero.youmonitor.n.builds;

import com.alvero.n.actions.ActionType;
import com.alvero.n.binding.UiContext;
import com.alvero.report.UsageStatistics;
import com.alvero.youmonitor.actions.BasePanelAction;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendManager;
import com.alvero.youmonitor.n.popup.DefaultPopup;

import java.util.Collections;

abstract class TrendAction extends BasePanelAction {
  final TrendsPanel panel;
  private final Trend trend;

  public TrendAction(TrendsPanel panel, String label) {
    this(panel, label, null);
  }

  /**
   * A subclass whose trend comes from its own arguments passes it here, since its fields are not
   * yet set while this constructor runs.
   */
  TrendAction(TrendsPanel panel, String label, Trend trend) {
    super(ActionType.CHECK);
    if (label == null) {
      throw new IllegalArgumentException();
    }
    // panel must be set before createTrend runs, because subclass factories such as the CPU and
    // memory charts read panel.session.
    this.panel = panel;
    setNameAndMnemonic(label);
    // The trend is made only once and kept, so adding, removing and the hasTrend check all use the
    // same instance.
    this.trend = trend != null ? trend : createTrend();
  }

  public void updateTrendLabel(DefaultPopup context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }
    setChecked(panel.session.getView().hasTrend(trend));
  }

  protected abstract Trend createTrend();

  public void toggleTrend(DefaultPopup context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }
    TrendManager trends = panel.session.getView();
    // The branch trusts the check mark that beforeAction set, and does not ask the manager again.
    // Checked means the trend is present, so the action removes it. Unchecked means it is added as
    // a one-element list.
    if (isChecked()) {
      trends.removeTrend(trend);
      UsageStatistics.incrementCount("trendRemovedFrom", "dashboard");
    } else {
      trends.addTrends(Collections.singletonList(trend));
      UsageStatistics.incrementCount("trendAddedFrom", "dashboard");
    }
  }

  @Override
  public void performAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }

    toggleTrend((DefaultPopup) context);
  }

  @Override
  public void beforeAction(UiContext context) {
    if (context == null) {
      throw new IllegalArgumentException();
    }

    updateTrendLabel((DefaultPopup) context);
  }
}
