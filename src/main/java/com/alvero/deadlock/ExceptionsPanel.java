/*
 * Shows the exception telemetry panel. The constructor picks one status message and hands it, with
 * the snapshot, to an inner legend panel. It then creates a refresher that keeps that inner panel
 * up to date. The message depends on whether the snapshot has a controller and, if it does, on
 * telemetryDisabledReason.
 */
package com.alvero.deadlock;

import com.alvero.api.ControllerImpl;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.Anchor;
import com.alvero.ui.CostType;
import com.alvero.ui.Fill;
import com.alvero.ui.HelpHint;
import com.alvero.ui.HelpTopics;
import com.alvero.ui.IconCache;
import com.alvero.ui.LayoutConstraints;
import com.alvero.n.binding.ContextKey;
import com.alvero.n.binding.ContextRegistry;
import com.alvero.n.binding.SupplierBinding;
import com.alvero.report.UsageStatistics;

import java.awt.GridBagLayout;

import javax.swing.Icon;
import javax.swing.JPanel;

public final class ExceptionsPanel extends JPanel {
  public static final String TITLE = "Exceptions";

  public static final Icon ICON = IconCache.loadIcon("/exceptions.png");

  /**
   * Written with its full package name because its simple name is the same as this class's.
   */
  final com.alvero.legend.ExceptionsPanel infoLabel;

  /**
   * Returns null when telemetry can be shown. Otherwise the checks run in this order and the first
   * one that matches picks the explanation. Without capability 16384, none of the later checks
   * run.
   */
  public static String telemetryDisabledReason(ControllerImpl controller) {
    if (controller == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    if (!controller.hasCapabilities(16384)) return null;
    if (controller.hasCapabilities(65536))
      return "Exception telemetry is disabled by default in IBM Java to avoid a significant overhead.\nTo enable specify the startup options \"exceptions=on\" or \"exceptions=off\"";
    if (controller.hasCapabilities(131072))
      return "Exception telemetry was explicitly disabled with the startup options \"exceptions=disable\" or \"disableall\"";
    if (controller.isAttachMode())
      return "Exception telemetry is not available in attach mode for this JVM";
    return "Exception telemetry is not available for this JVM";
  }

  public ExceptionsPanel(SnapshotDatabase profile) {
    super(new GridBagLayout());
    if (profile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    UsageStatistics.tagByOwnClass(this);
    ControllerImpl controller = profile.getController();
    ContextRegistry.addContext(this, new SupplierBinding(ContextKey.VIEW_FLAVOR, CostType.OTHER));
    String message;
    if (controller == null) {
      message = "Snapshot does not contain information on exceptions";
    } else {
      String disabledReason = telemetryDisabledReason(controller);
      if (disabledReason != null) {
        message = disabledReason;
      } else {
        message = "Recorded exceptions will appear automatically";
      }
    }
    this.infoLabel = new com.alvero.legend.ExceptionsPanel(profile, message);
    add(this.infoLabel, new LayoutConstraints(0, 1, 2, 1, 1.0D, 1.0D, Anchor.CENTER, Fill.BOTH));
    ContextRegistry.addHint(this, new HelpHint(HelpTopics.exceptionTelemetry, "Exceptions thrown in the profiled application"));
    // Created for its side effect; the reference is not kept here. This panel is passed both as
    // the owner whose infoLabel is refreshed and as the component.
    new ExceptionsRefresher(this, profile, this);
  }
}
