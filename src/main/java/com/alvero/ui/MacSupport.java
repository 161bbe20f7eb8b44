/*
 * macOS helpers that register the eawt application listener, skipped on Java 9 or later, and let
 * file choosers browse into application bundles.
 */
package com.alvero.ui;

import com.alvero.ProfilerConfig;

import javax.swing.JFileChooser;

public final class MacSupport {
  public static void installAboutAndQuitHandlers() {
    if (ProfilerConfig.isJava9OrLater) {
      return;
    }

    com.apple.eawt.Application application = new com.apple.eawt.Application();
    application.addApplicationListener(new MacAppListener());
  }

  public static void allowBundleTraversal(FileChooserDialog dialog) {
    if (dialog == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Applies the property to the chooser that updateDefaultButton returns.
    allowBundleTraversal(dialog.updateDefaultButton());
  }

  public static void allowBundleTraversal(JFileChooser fileChooser) {
    if (fileChooser == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // This Aqua client property lets the chooser open bundles like folders.
    fileChooser.putClientProperty("JFileChooser.appBundleIsTraversable", "always");
  }
}
