/*
 * Runs the recurring license duties against the license LicenseManager holds at the time of each
 * call. Both duties act only on License2 instances, and both talk to LicenseServer.
 */
package com.alvero.license;

import com.alvero.Main;
import com.alvero.util.Dialogs;
import com.alvero.util.Log;

import javax.swing.SwingUtilities;

/**
 * The checks that keep running after start-up: the periodic re-check of the current license, and
 * the release of a floating license's seat on the license server.
 */
public final class LicenseActivator {
  /**
   * Set once and never reset, so the exit dialog is queued at most once even though the check
   * keeps repeating.
   */
  private static boolean expiryReported;

  private LicenseActivator() {}

  /**
   * Run every 30 seconds: a floating license tells its server that it is still in use, and a
   * license whose expiration date has passed ends the session.
   */
  public static void runUpdateCheck() {
    License license = LicenseManager.getCurrent();
    // A null current license also fails instanceof, so nothing happens before a license is loaded.
    if (!(license instanceof License2)) {
      return;
    }
    if (license.isFloating()) {
      LicenseServer.sendAlive((License2) license);
    }
    if (license.getActiveExpiration() != null && !expiryReported) {
      expiryReported = true;
      Log.info("license expired: token=" + license.getToken());
      // Main.exit runs after showError on the Swing event thread, not on the thread running the
      // check.
      SwingUtilities.invokeLater(() -> {
        Dialogs.showError("Your license has expired.\nThe profiler will exit now.");
        Main.exit(1);
      });
    }
  }

  /**
   * Gives the seat of the current floating (not locked) license back to its server: on exit, and
   * before another license replaces it.
   */
  public static void runSecondaryUpdateCheck() {
    License license = LicenseManager.getCurrent();
    if (license instanceof License2 && license.isFloating() && !((License2) license).isLocked()) {
      // A failed detach is only logged, and the license stays current.
      if (!LicenseServer.detach((License2) license)) {
        Log.info("license server: detach failed for token " + license.getToken());
      }
    }
  }
}
