/*
 * Returns a locked floating license to its license server and then exits the workspace. The action
 * is enabled only while the current license is a locked floating License2. Unlocking asks for
 * confirmation and reads the server address. It then asks the server to unlock, and records that
 * the license server is in use. The locked flag is cleared and the workspace exits only after all
 * of these steps succeed.
 */
package com.alvero.actions;

import com.alvero.license.License;
import com.alvero.license.License2;
import com.alvero.license.LicenseManager;
import com.alvero.license.LicenseServer;
import com.alvero.license.LicenseType;
import com.alvero.license.ServerAddress;
import com.alvero.settings.Workspace;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

import java.io.IOException;

final class UnlockFloatingLicenseAction extends ActionItem<UiContext> {
  public static final String TITLE = "Unlock Floating License and Exit";

  public UnlockFloatingLicenseAction() {
    setName(TITLE);
    setShortDescription("Exit now and return the floating license you're now using to the pool");
  }

  @Override
  public void performAction(UiContext context) {
    unlockAndExit();
  }

  /**
   * Cancelling the dialog returns before anything changes. Choice 0 is "Unlock and Exit".
   */
  public static void unlockAndExit() {
    if (!canUnlock()) Asserts.fail();
    int i = Dialogs.showChoiceDialogDefaultIcon(
        "Are you sure you want to Exit now and unlock your floating license?\n\nUnlocking means that the license will be returned to the pool of free licenses.", "Acme Analyzer 2019.1-b117",
        new String[]{"Unlock and Exit", "Cancel"}, 0);
    if (i != 0) return;

    License current = LicenseManager.getCurrent();
    if (!(current instanceof License2)) Asserts.fail();
    License2 license = (License2) current;

    ServerAddress serverAddress = LicenseManager.readNotEvalKey();
    // Without a readable server address there is nowhere to record the server, so the method stops
    // before contacting it.
    if (serverAddress == null) {
      Dialogs.showInfo("Operation failed - cannot read the token file");
      return;
    }

    // A refused or cancelled server unlock leaves the license locked and the application running.
    if (!LicenseServer.unlock(license)) {
      Dialogs.showInfo("Operation was canceled - the license was not unlocked");
      return;
    }
    // The marker is written only after the server accepted the unlock. If the write fails, the
    // exception propagates, the locked flag stays set and no exit happens.
    try {
      LicenseManager.writeMarker(LicenseType.NOT_EVAL, "use_license_server", serverAddress);
    } catch (IOException e) {
      throw CleanupException.wrap(e);
    }
    license.locked = false;
    Workspace.current().exit();
  }

  @Override
  public void beforeAction(UiContext context) {
    setEnabled(canUnlock());
  }

  /**
   * True only when the current license is a License2, is floating and is locked.
   */
  public static boolean canUnlock() {
    License2 license = null;
    License current = LicenseManager.getCurrent();
    if (current instanceof License2) license = ((License2) current);
    return license != null && current.isFloating() && license.isLocked();
  }
}
