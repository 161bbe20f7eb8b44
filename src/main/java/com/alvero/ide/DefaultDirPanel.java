/*
 * Builds the plugin-directory page for a DirectoryIntegration, which offers a choice between the
 * default location and a custom directory entered in the inherited directory chooser. The radio
 * choice is stored per integration id in a boolean preference. The chooser is enabled only while
 * the custom option is selected. getSelectedDir turns the current choice into a result and, when
 * it succeeds, writes both the choice and the custom path back to the preferences.
 */
package com.alvero.ide;

import com.alvero.settings.BooleanPreference;
import com.alvero.ui.Anchor;
import com.alvero.ui.CellKind;
import com.alvero.ui.Fill;
import com.alvero.ui.Fonts;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.StyledColor;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.RichLabel;
import com.alvero.util.CleanupException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

final class DefaultDirPanel extends IdeDirectoryPage {
  private final JRadioButton useDefaultButton;
  private final JRadioButton customDirButton;
  /**
   * Persisted choice, keyed by the integration id; true means the default directory, and the value
   * starts as true when nothing has been stored.
   */
  private final BooleanPreference dirPicker;

  public DefaultDirPanel(@NotNull DirectoryIntegration integration) {
    super(integration);
    if (integration == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // Clears whatever the superclass constructor added so that the layout below replaces it; the
    // inherited directoryChooser is then added again inside the nested panel.
    this.removeAll();
    JPanel panel = new JPanel(new GridBagLayout());
    panel.add(this.directoryChooser, new LayoutConstraints(0, 1, 1, 1, 1.0, 0.0, Anchor.WEST, Fill.HORIZONTAL));
    this.useDefaultButton = SwingUtil.radioButton("IDEA uses default plugins directory");
    this.customDirButton = SwingUtil.radioButton("IDEA is configured to use the non-standard plugins directory:");
    ButtonGroup group = new ButtonGroup();
    group.add(this.useDefaultButton);
    group.add(this.customDirButton);
    this.dirPicker = new BooleanPreference("ide-integration.use-default-dir." + integration.getId(), true);
    if (this.dirPicker.getValue()) {
      this.useDefaultButton.setSelected(true);
    } else {
      this.customDirButton.setSelected(true);
    }
    // Both buttons share one listener, because selecting either one changes the state the chooser
    // must be in.
    ActionListener listener = event -> this.syncEnabledState();
    this.useDefaultButton.addActionListener(listener);
    this.customDirButton.addActionListener(listener);
    // Called once here so that the chooser's enabled state matches the restored selection before
    // any click.
    this.syncEnabledState();
    this.add(this.useDefaultButton, new LayoutConstraints(0, 0, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)));
    String message = "Plugin will be installed for all installed and supported IDEA versions.";
    RichLabel hintLabel = new RichLabel(CellKind.COMPONENT);
    hintLabel.setFont(Fonts.getDefaultFont());
    hintLabel.addText("Plugin will be installed for all installed and supported IDEA versions.", StyledColor.DEFAULT_ITALIC);
    this.add(hintLabel, new LayoutConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.BOTH, new Insets(0, 20, 10, 0)));
    this.add(new JLabel(""), new LayoutConstraints(0, 1, 2, 1, 1.0, 0.0, Anchor.WEST, Fill.BOTH, new Insets(0, 20, 10, 0)));
    this.add(this.customDirButton, new LayoutConstraints(0, 2, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 0, 5, 0)));
    this.add(panel, new LayoutConstraints(0, 3, 2, 1, 1.0, 0.0, Anchor.CENTER, Fill.BOTH, new Insets(0, 20, 5, 0)));
    // An empty label with both weights set to 1.0 in the last row takes up the leftover space,
    // which keeps the rows above packed at the top.
    this.add(new JLabel(""), new LayoutConstraints(0, 4, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
    // The text field starts with the last custom directory that getSelectedDir saved.
    this.directoryChooser.setText(this.recentDirSetting.getValue());
  }

  /**
   * Returns null for the default directory and the custom directory otherwise. It throws
   * CleanupException when the field is empty or does not name an existing directory. Preferences
   * are written only after the choice is accepted, so a rejected path leaves the stored values
   * unchanged.
   */
  @Override
  @Nullable
  public File getSelectedDir() {
    if (this.useDefaultButton.isSelected()) {
      this.dirPicker.setValue(true);
      return null;
    } else {
      String dir = this.directoryChooser.getText();
      if (dir.isEmpty()) {
        throw new CleanupException("Please specify directory");
      } else {
        File file = new File(dir);
        if (!file.isDirectory()) {
          throw new CleanupException("The specified directory does not exist");
        } else {
          this.dirPicker.setValue(false);
          this.recentDirSetting.setValue(dir);
          return file;
        }
      }
    }
  }

  private void syncEnabledState() {
    boolean selected = this.customDirButton.isSelected();
    this.directoryChooser.button.setEnabled(selected);
    this.directoryChooser.textField.setEnabled(selected);
  }
}
