package com.alvero.deadlock;

import com.alvero.actions.CloseSnapshotAction;
import com.alvero.deobfuscator.DeobfuscatorType;
import com.alvero.deobfuscator.Target2;
import com.alvero.snapshot.SnapshotDatabase;
import com.alvero.ui.ActionDialog;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

import java.awt.BorderLayout;
import java.awt.EventQueue;
import java.io.File;
import java.util.Objects;

final class ObfuscatorSettingsPanel extends ActionDialog {
    private final SnapshotDatabase session;
    private final ObfuscatorOptionsPanel panel;

    public ObfuscatorSettingsPanel(SnapshotDatabase session) {
        if (session == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }

        this.session = session;
        // The panel and ok() both use the same Target2 from getPlatformInfo, so the values shown
        // are the values compared against later.
        this.panel = new ObfuscatorOptionsPanel(session.getPlatformInfo());

        this.setFocusComponent(this.panel.obfuscatorCombo);
        this.add(this.panel, BorderLayout.CENTER);
    }

    @Override
    public void ok() {
        String error = this.panel.getValidationError();
        if (error != null) {
            // Validation failure aborts OK before anything is changed. The third argument moves
            // focus to the log file field, which is the only field a validation message can be
            // about.
            throw new CleanupException(error, null, this.panel.logFileField::requestFocusInWindow);
        }

        DeobfuscatorType type = (DeobfuscatorType) this.panel.obfuscatorCombo.getSelectedItem();
        if (type == null) {
            Asserts.fail();
        }

        // NONE stores a null log file, so any leftover text in the disabled field is discarded.
        File logFile = type != DeobfuscatorType.NONE ? new File(this.panel.logFileField.getText()) : null;
        Target2 target = session.getPlatformInfo();
        // The panel values are read before super.ok() runs, and the target is changed only after
        // it.
        super.ok();

        // If both the type and the file equal the stored ones (File equality compares path names),
        // OK returns here with no reset and no prompt.
        if (target.getType().equals(type)) {
            if (Objects.equals(target.getLogFile(), logFile)) {
                return;
            }
        }

        target.setTarget(type, logFile);
        // With a controller present, resetting the caches is enough. Without one, the settings
        // apply only after a reopen, so the user chooses. Option index 0, "Reopen Now", triggers
        // the reopen.
        if (this.session.getController() != null) {
            this.session.resetCaches();
        } else if (Dialogs.showChoiceDialogDefaultIcon(
                "Deobfuscator settings have been changed.\n\n"
            + "To apply the change the snapshot must be reopened.\n"
            + "Please note that reopening will reset opened tabs.",
                "Acme Tracer 2019.1-b117",
                new String[]{"Reopen Now", "Don't Reopen"}, 0) == 0) {
            // The snapshot is closed first, and a FileDeleter for its snapshot file is then queued
            // to run later on the AWT event thread.
            CloseSnapshotAction.closeSnapshot(this.session);
            EventQueue.invokeLater(new FileDeleter(this.session.requireSnapshotFile()));
        }
    }
}
