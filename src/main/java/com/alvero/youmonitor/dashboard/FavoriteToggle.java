/*
 * Shows a trend's name beside a clickable icon. Each click adds the trend to, or removes it from,
 * the TrendManager of the owner's session view, shows an info notification, and counts a usage on
 * adds. The icon and tooltip follow the manager's current membership: updateIcon runs at
 * construction, after each click and on each change event. The toggle receives change events only
 * between addNotify and removeNotify.
 */
package com.alvero.youmonitor.dashboard;

import com.alvero.ui.FormBuilder;
import com.alvero.ui.Hyperlink;
import com.alvero.ui.IconCache;
import com.alvero.ui.SwingUtils;
import com.alvero.n.notification.NotificationKind;
import com.alvero.n.notification.NotificationManager;
import com.alvero.n.notification.NotificationModel;
import com.alvero.n.tooltip.TooltipAnchor;
import com.alvero.n.tooltip.TooltipManager;
import com.alvero.report.UsageStatistics;
import com.alvero.youmonitor.metrics2.Trend;
import com.alvero.youmonitor.metrics2.TrendListener;
import com.alvero.youmonitor.metrics2.TrendManager;

import java.awt.GridBagLayout;
import java.util.Collections;

import javax.swing.JPanel;

final class FavoriteToggle extends JPanel implements TrendListener {
  private final Trend trend;
  public final Hyperlink button;
  final TrendsTab owner;

  /**
   * outer is not checked here, but it is dereferenced on every click, icon update and notify call,
   * so it must not be null.
   */
  public FavoriteToggle(final TrendsTab outer, final Trend trend) {
    super(new GridBagLayout());
    if (trend == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    this.owner = outer;
    this.trend = trend;
    this.button = new Hyperlink();

    final NotificationManager notificationManager = NotificationManager.getInstance();
    TooltipManager tm = TooltipManager.getInstance();
    // The tooltip shows with no delay and is anchored to the left of the icon.
    tm.setInitialDelay(this.button, 0);
    tm.setTooltipAnchor(this.button, TooltipAnchor.LEFT);
    // Toggles whether the trend is shown on the dashboard
    this.button.addHyperlinkListener(e -> {
      TrendManager manager = owner.session.getView();
      if (manager.hasTrend(trend)) {
        manager.removeTrend(trend);
        NotificationModel n = new NotificationModel(NotificationKind.INFO);
        // Removal notifications use priority 1000 and additions use 1500.
        n.setPriority(1000);
        n.setMessage("Trend has been removed from dashboard.");
        notificationManager.show(n);
      } else {
        manager.addTrends(Collections.singletonList(trend));
        NotificationModel n = new NotificationModel(NotificationKind.INFO);
        n.setPriority(1500);
        n.setMessage("Trend has been added to dashboard.");
        notificationManager.show(n);
        UsageStatistics.incrementCount("trendAddedFrom", "slave");
      }
      updateIcon();
    });

    FormBuilder fb = new FormBuilder(Integer.MAX_VALUE);
    fb.addFixed(this.button);
    fb.addFixed(SwingUtils.createCaptionLabel(trend.getName()));
    fb.addCellsTo(this);

    updateIcon();
  }

  /**
   * Registers with the manager when added to a parent hierarchy. removeNotify undoes this before
   * the superclass call, so the manager stops notifying a detached toggle.
   */
  @Override
  public final void addNotify() {
    super.addNotify();
    this.owner.session.getView().addListener(this);
  }

  @Override
  public final void removeNotify() {
    this.owner.session.getView().removeListener(this);
    super.removeNotify();
  }

  @Override
  public final void onChanged() {
    updateIcon();
  }

  private void updateIcon() {
    TrendManager manager = owner.session.getView();
    final TooltipManager tm = TooltipManager.getInstance();
    if (manager.hasTrend(this.trend)) {
      this.button.setIcon(IconCache.loadIcon("/favorite-on.png"));
      tm.setTooltipText(this.button, "Remote trend from dashboard");
    } else {
      this.button.setIcon(IconCache.loadIcon("/favorite-off.png"));
      tm.setTooltipText(this.button, "Add trend to dashboard");
    }
  }
}
