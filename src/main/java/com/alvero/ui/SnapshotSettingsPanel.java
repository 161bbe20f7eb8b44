/*
 * Dialog for choosing the snapshot directory. It offers a text field with a browse button that
 * opens a file chooser, plus a revert action that fills in the default path. The field starts with
 * the current directory as returned by SnapshotDir.getSnapshotDir, which also creates that
 * directory. ok stores the text through SnapshotDir.setSnapshotDir and only then lets the dialog
 * close.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.util.CleanupException;

import java.awt.BorderLayout;
import java.io.File;
import java.util.Collections;

import javax.swing.JComponent;

public final class SnapshotSettingsPanel extends ActionsDialog {
    final ShortcutTextField directoryField = new ShortcutTextField();
    /**
     * The label must match the name that RevertAction sets, because the error message in ok quotes
     * it.
     */
    private static final String REVERT_LABEL = "Revert to Default";

    public SnapshotSettingsPanel() {
        directoryField.button.addActionListener(event -> {
            FileChooserDialog chooser = new FileChooserDialog(RememberedDirectory.SNAPSHOT_DIR);
            chooser.setDialogTitle("Choose Snapshot Directory");
            chooser.resetFilters();
            // The field changes only when the chooser is confirmed; cancelling leaves it as it
            // was.
            if (chooser.showOpenDialog("Choose"))
                directoryField.setText(chooser.getSelectedFile().getAbsolutePath());
        });
        add(SwingUtils.createLabeledPanel(
                "_Directory where snapshots are created " +
                "(<user home>" + File.separator + "Snapshots if empty):",
                directoryField, 500
        ), BorderLayout.CENTER);
        directoryField.setText(SnapshotDir.getSnapshotDir().getAbsolutePath());
        setFocusComponent((JComponent) directoryField.textField);

        setActionList(Collections.<ActionItem>singletonList(new RevertAction(this)));
        setDefaultActions();
    }

    @Override
    protected HelpTopic getHelpTopic() {
        return HelpTopics.snapshotDir;
    }

    @Override
    public void ok() {
        String text = directoryField.getText();
        // Text made only of blanks is rejected, and super.ok is not reached, so the dialog stays
        // open. Text that is not blank is stored exactly as typed, untrimmed.
        if (text.trim().isEmpty())
            throw new CleanupException(String.format("Please specify directory, or click \"%s\"", REVERT_LABEL));
        SnapshotDir.setSnapshotDir(text);
        super.ok();
    }
}
