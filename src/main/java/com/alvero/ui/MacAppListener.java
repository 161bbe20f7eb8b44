/*
 * Handles macOS application events from the com.apple.eawt API. About shows the about dialog and
 * Quit goes to the main frame's close confirmation. Opening a file either opens it as a snapshot
 * or records it in LaunchOptions.
 */
package com.alvero.ui;

import com.apple.eawt.ApplicationAdapter;
import com.apple.eawt.ApplicationEvent;
import com.alvero.actions.AboutAction;
import com.alvero.actions.OpenSnapshotAction;
import com.alvero.setup.LaunchOptions;
import com.alvero.n.menu.MainFrameManager;
import com.alvero.util.Log;

import java.io.File;

final class MacAppListener extends ApplicationAdapter {
  public void handleAbout(ApplicationEvent event) {
    AboutAction.showAboutDialog();
    event.setHandled(true);
  }

  public void handleQuit(ApplicationEvent event) {
    // Left unhandled; closing is decided by confirmClose on the main frame.
    event.setHandled(false);
    MainFrameManager manager = MainFrameManager.getInstance();
    manager.confirmClose(manager.getMainFrame());
  }

  // called by macOS
  public void handleOpenFile(ApplicationEvent event) {
    File file = new File(event.getFilename()).getAbsoluteFile();
    if (LaunchOptions.flag) {
      Log.info("macOS: handleOpenFile: " + file.getPath() + " (immediately)");
      OpenSnapshotAction.openSnapshot(file);
    } else {
      Log.info("macOS: handleOpenFile: " + file.getPath() + " (suspended)");
      // Nothing is opened here; the absolute file is only stored.
      LaunchOptions.settingsFile = file;
    }
    event.setHandled(true);
  }
}
