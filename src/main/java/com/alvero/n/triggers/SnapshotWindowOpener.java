/*
 * Opens the profiler tab for a controller's session or brings an existing one forward. A tab
 * counts as the same session when its controller has the same session id, process id and host id.
 * For local sessions, the session's snapshot directory and the general snapshot directory are also
 * added to the snapshot manager before the tab is looked up.
 */
package com.alvero.n.triggers;

import com.alvero.api.ControllerImpl;
import com.alvero.api.ControllerUtil;
import com.alvero.license.License2;
import com.alvero.license.LicenseManager;
import com.alvero.report.UsageStatistics;
import com.alvero.ui.Icons;
import com.alvero.ui.ProfilerPanel;
import com.alvero.ui.SettingsRegistry;
import com.alvero.ui.SnapshotDir;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.TabsPanel;
import com.alvero.snapshots.SnapshotManager;
import com.alvero.util.Assertions;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;

import java.awt.EventQueue;
import java.io.File;

import javax.swing.JComponent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SnapshotWindowOpener {
  @Nullable
  private static ProfilerPanel findSessionWindow(@NotNull ControllerImpl controller) {
    if (controller == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    TabsPanel tabsPanel = SettingsRegistry.createAndConfigureFrame().getSettings().getTabs();
    // The tabs are scanned from last to first, so if several match, the most recently added one is
    // returned.
    for (int i = tabsPanel.getTabCount() - 1; i >= 0; i--) {
      JComponent tab = tabsPanel.getTab(i);
      if (tab instanceof ProfilerPanel) {
        ProfilerPanel profilerPanel = (ProfilerPanel) tab;
        ControllerImpl existingController = profilerPanel.getController();
        if (existingController.getSessionId() == controller.getSessionId() && existingController.getPid() == controller.getPid() && existingController.getHostId().equals(controller.getHostId())) {
          return profilerPanel;
        }
      }
    }
    return null;
  }

  public static void openSessionWindow(@NotNull ControllerImpl controller) {
    if (controller == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    } else {
      Assertions.checkState();
      String platform = controller.myPlatform;
      // The usage count is recorded before the license check, so it also counts attempts that end
      // in the exception below.
      UsageStatistics.incrementCount("jvm-agent-platform", platform);
      // When isProductAllowed returns true for the platform, the method ends with a
      // CleanupException, and no tab is opened or selected.
      if (LicenseManager.isProductAllowed(platform)) {
        if (!(LicenseManager.getCurrent() instanceof License2)) {
          Asserts.fail();
        }
        throw new CleanupException("To profile an application running on " + LicenseManager.platformName(platform) + "\nyou need a license with advanced support level.\n\nTo get evaluation license for this advanced platform,\nor if you have questions, please contact sales@vendor.example");
      }
      if (ControllerUtil.isLocal(controller)) {
        SnapshotManager manager = SnapshotManager.getInstance();
        // Only a local session's snapshot directory can be read from this machine, so remote
        // sessions skip this step.
        manager.addDirectory(new File(controller.getPossibleSnapshotDir()));
        manager.addDirectory(SnapshotDir.getSnapshotDir());
      }
      TabsPanel tabsPanel = SettingsRegistry.createAndConfigureFrame().getSettings().getTabs();
      ProfilerPanel profilerPanel = findSessionWindow(controller);
      if (profilerPanel != null) {
        tabsPanel.select(profilerPanel);
        // The focus request is queued to run after the current event has finished, so the tab
        // selection takes effect first.
        EventQueue.invokeLater(() -> SwingUtil.requestDefaultFocus(tabsPanel));
        return;
      }
      ProfilerPanel newProfilerPanel = new ProfilerPanel(controller, tabsPanel);
      // The new tab's title is the session name; the default start icon is used.
      tabsPanel.addTab(controller.getSessionName(), Icons.defaultStartIcon, newProfilerPanel);
      tabsPanel.select(newProfilerPanel);
    }
  }
}
