package com.alvero.deadlock;

import com.alvero.deobfuscator.Target2;
import com.alvero.deobfuscator.DeobfuscatorType;
import com.alvero.snapshot.SnapshotManager;
import com.alvero.ui.ActionDialog;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.settings.Workspace;

import java.io.File;

public final class OutputChoicePanel extends ActionDialog {
  private final ObfuscatorOptionsPanel panel;

  private final File file;

  public OutputChoicePanel(File profileFile) {
    if (profileFile == null) throw new IllegalArgumentException("Parameter 1 must not be null");
    this.file = profileFile;
    Target2 deobfuscator = SnapshotManager.getInstance().getDeobfuscator(profileFile);
    this.panel = new ObfuscatorOptionsPanel((deobfuscator != null) ? new Target2(deobfuscator.getType(), deobfuscator.getLogFile()) : new Target2(DeobfuscatorType.NONE, null));
    setFocusComponent(this.panel.obfuscatorCombo);
    add(this.panel, "Center");
  }

  @Override
  public void ok() {
    String invalidMessage = this.panel.getValidationError();
    if (invalidMessage != null) {
      // Validation fails before any state changes, and a callback is passed that moves focus to
      // the log file field.
      throw new CleanupException(invalidMessage, null, this.panel.logFileField::requestFocusInWindow);
    }
    DeobfuscatorType selectedType = (DeobfuscatorType) this.panel.obfuscatorCombo.getSelectedItem();
    if (selectedType == null) Asserts.fail();
    File obfuscatorFile = (selectedType != DeobfuscatorType.NONE) ? new File(this.panel.logFileField.getText()) : null;
    Target2 newDeobfuscator = new Target2(selectedType, obfuscatorFile);
    SnapshotManager.getInstance().setDeobfuscator(this.file, newDeobfuscator);
    Workspace.saveAllSafely();
    // Reached only after the setting is stored and the workspace is saved.
    super.ok();
  }
}
