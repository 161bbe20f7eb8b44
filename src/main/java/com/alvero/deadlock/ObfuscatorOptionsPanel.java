package com.alvero.deadlock;

import com.alvero.deobfuscator.DeobfuscatorType;
import com.alvero.deobfuscator.Target2;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.FileChooserDialog;
import com.alvero.ui.ItemComboBox;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.RememberedDirectory;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.SwingUtil;
import com.alvero.ui.SwingUtils;
import com.alvero.ui.WrapLabel;
import com.alvero.util.FileUtils2;

import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;

import javax.swing.JPanel;

final class ObfuscatorOptionsPanel extends JPanel {
    /**
     * Read by the owning dialog on OK. Its value decides whether a log file is needed at all.
     */
    final ItemComboBox<DeobfuscatorType> obfuscatorCombo;
    final ShortcutTextField logFileField;

    public ObfuscatorOptionsPanel(Target2 target) {
        super(new GridBagLayout());
        if (target == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.add(new WrapLabel(
                "If the profiled application was obfuscated, the profiler can automatically restore\n"
              + "its original class, method and field names.\n"),
                new LayoutConstraints(0, 0, 2, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 10, 0)));

        // Row 1: Obfuscator
        obfuscatorCombo = SwingUtils.createComboBox(new DeobfuscatorType[]{
                DeobfuscatorType.NONE,
                DeobfuscatorType.PROGUARD,
                DeobfuscatorType.ALLATORI,
                DeobfuscatorType.ZKM
                });
        // The selection is set before the change listener is attached, so setting it cannot call
        // updateEnabledState while logFileField is still unassigned. The explicit call at the end
        // of the constructor applies the initial enabled state instead.
        obfuscatorCombo.setSelectedItem(target.getType());
        SwingUtils.onItemChanged(obfuscatorCombo, this::updateEnabledState);
        obfuscatorCombo.setRenderer(new DeobfuscatorTypeRenderer(this));
        this.add(SwingUtil.label("_Obfuscator:", obfuscatorCombo),
                new LayoutConstraints(0, 1, 1, 1, 0.0D, 0.0D, Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 3, 10)));
        this.add(obfuscatorCombo,
                new LayoutConstraints(1, 1, 1, 1, 1.0D, 0.0D, Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 3, 0)));

        // Row 2: Obfuscator log file
        this.logFileField = new ShortcutTextField();
        File oldFile = target.getLogFile();
        // A target with no log file leaves the text null rather than showing a path. A stored file
        // is shown in canonical form, the same form the browse button writes.
        logFileField.setText(oldFile != null ? FileUtils2.canonicalPath(oldFile) : null);
        this.add(SwingUtil.label("Obfuscator log _file:", logFileField.textField),
                new LayoutConstraints(0, 2, 1, 1, 0.0D, 1.0D, Anchor.WEST, Fill.NONE,
                        new Insets(0, 0, 3, 10)));
        this.add(logFileField,
                new LayoutConstraints(1, 2, 1, 1, 1.0D, 0.0D, Anchor.WEST, Fill.HORIZONTAL,
                        new Insets(0, 0, 3, 0)));

        this.logFileField.button.addActionListener((event) -> {
            FileChooserDialog chooser = new FileChooserDialog(RememberedDirectory.OBFUSCATOR_LOG_DIR);
            chooser.setDialogTitle("Choose Log File Location");
            if (chooser.showDefaultDialog()) {
                File newFile = chooser.getSelectedFile();
                logFileField.setText(FileUtils2.canonicalPath(newFile));
            }

        });
        // Runs once all controls exist, so the controls match the initial type, for example
        // disabled when the target's type is NONE.
        updateEnabledState();
    }

    private void updateEnabledState() {
        DeobfuscatorType obfuscator = (DeobfuscatorType) obfuscatorCombo.getSelectedItem();
        // Both the text field and its browse button follow the same flag, so neither can be used
        // while NONE is selected.
        boolean enableLogFile = DeobfuscatorType.NONE != obfuscator;
        logFileField.textField.setEnabled(enableLogFile);
        logFileField.button.setEnabled(enableLogFile);
    }

    /**
     * Returns null when the settings can be applied, or else a message for the user. NONE needs no
     * file and always passes. Any other type needs a non-empty path that names an existing regular
     * file.
     */
    public String getValidationError() {
        DeobfuscatorType obfuscator = (DeobfuscatorType) this.obfuscatorCombo.getSelectedItem();
        if (DeobfuscatorType.NONE.equals(obfuscator)) {
            return null;
        }

        String path = logFileField.getText();
        if (path.isEmpty()) {
            return "Please specify path to the obfuscator log file";
        }

        // isFile is false for a directory as well as for a missing path, so a directory path also
        // gets the "does not exist" message.
        if (!new File(path).isFile()) {
            return "File \"" + path + "\" does not exist";
        }

        return null;
    }
}
