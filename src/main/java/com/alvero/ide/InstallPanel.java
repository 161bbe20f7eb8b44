/*
 * Base for installer pages: a GridBagLayout panel whose getSelectedDir returns the chosen
 * directory or null.
 */
package com.alvero.ide;

import org.jetbrains.annotations.Nullable;

import java.awt.GridBagLayout;
import java.io.File;

import javax.swing.JPanel;

abstract class InstallPanel extends JPanel {
  public InstallPanel() {
    super(new GridBagLayout());
  }

  @Nullable
  public abstract File getSelectedDir();
}
