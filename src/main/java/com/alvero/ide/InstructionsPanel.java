/*
 * Shows a text-only page for installers that are completed through instructions in a web browser,
 * so the page offers no directory to choose.
 */
package com.alvero.ide;

import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.Anchor;
import com.alvero.ui.SwingUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Insets;
import java.io.File;

import javax.swing.JLabel;

final class InstructionsPanel extends InstallPanel {
  public InstructionsPanel(@NotNull IdePluginInstaller installer) {
    super();
    if (installer == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    this.add(SwingUtil.label("Press \"Install Plugin\" and follow the instructions that will be opened in your web browser\nto complete " + installer.productName() + " plugin installation."), new LayoutConstraints(0, 0, 1, 1, 0.0, 0.0, Anchor.WEST, Fill.NONE, new Insets(0, 0, 3, 0)));
    // The empty label takes all the spare space, which pins the message to the top-left.
    this.add(new JLabel(""), new LayoutConstraints(0, 1, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
  }

  /**
   * Always null, since this page has no directory field.
   */
  @Override
  @Nullable
  public File getSelectedDir() {
    return null;
  }
}
