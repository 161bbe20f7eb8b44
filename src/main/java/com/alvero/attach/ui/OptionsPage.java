/*
 * Options tab holding optional remote paths to 32- and 64-bit Java. Each path field has a browse
 * button that calls chooseJavaExecutable. That method validates the whole dialog and connects over
 * SSH in a background session behind a progress dialog, through the tunnel when one is used. It
 * then opens a remote file chooser filtered to the Java launcher. validate never reports an error;
 * it only stores the trimmed paths.
 */
package com.alvero.attach.ui;

import com.alvero.ui.FileChooserDialog2;
import com.alvero.ui.FormBuilder;
import com.alvero.ui.ProgressDialog;
import com.alvero.ui.ShortcutTextField;
import com.alvero.ui.Spacing;
import com.alvero.ui.SwingUtils;
import com.alvero.j.command.ConnectionConfig;
import com.alvero.j.command.HostSettings;
import com.alvero.j.command.JavaPaths;
import com.alvero.j.command.OperatingSystem;
import com.alvero.util.Asserts;
import com.alvero.util.CleanupException;
import com.alvero.util.Dialogs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Component;
import java.util.concurrent.ExecutionException;

import javax.swing.JComponent;

public class OptionsPage implements TunnelTab {
    private final ShortcutTextField java32Field;
    private final ShortcutTextField java64Field;
    private final JComponent panel;

    public OptionsPage(@NotNull ConnectionDialog dialog) {
        FormBuilder b = new FormBuilder(1);

        FormBuilder b64 = new FormBuilder(1);
        b64.addFixedText("Path to 64-bit Java on the remote host:");
        java64Field = new ShortcutTextField();
        java64Field.setColumns(10);
        // The browse result replaces the field only when a path was chosen. Focus returns to the
        // text part in every case, including cancel.
        java64Field.button.addActionListener(e -> {
            String sel = chooseJavaExecutable(java64Field.getText().trim(), dialog, "Choose 64-Bit Java Executable");
            if (sel != null) {
                java64Field.setText(sel);
            }
            SwingUtils.focusComponent((Component) java64Field.textField);
        });
        b64.addHorizontal(java64Field).setMargins(Spacing.toPixels(0.5), 0, 0,0);
        b64.addFixed(createHint("Optional path to 64-bit Java on the remote host.")).setMargins(Spacing.toPixels(0.5), 0, 0,0);
        b64.addFixed(createHint("Profiler will ask to specify it, if it cannot be automatically found."));
        b.addHorizontal(b64.createPanel());

        FormBuilder b32 = new FormBuilder(1);
        b32.addFixedText("Path to 32-bit Java on the remote host:");
        java32Field = new ShortcutTextField();
        java32Field.setColumns(10);
        java32Field.button.addActionListener(e -> {
            String sel = chooseJavaExecutable(java32Field.getText().trim(), dialog, "Choose 32-Bit Java Executable");
            if (sel != null) {
                java32Field.setText(sel);
            }
            SwingUtils.focusComponent((Component) java32Field.textField);
        });
        b32.addHorizontal(java32Field).setMargins(Spacing.toPixels(0.5), 0, 0,0);
        b32.addFixed(createHint("Optional path to 32-bit Java on the remote host.")).setMargins(Spacing.toPixels(0.5), 0, 0,0);
        b32.addFixed(createHint("Profiler will ask to specify it, if it cannot be automatically found."));
        // The second block gets two spacing units above it, separating it from the 64-bit block.
        b.addHorizontal(b32.createPanel()).insets.top = Spacing.toPixels(2.0);

        b.addRowSpacer();
        panel = b.createPanel();
    }

    @Override
    @NotNull
    public String getTitle() {
        return "Options";
    }

    @Override
    @NotNull
    public JComponent getComponent() {
        return panel;
    }

    @Override
    public void load(@NotNull HostSettings config) {
        JavaPaths javaPaths = config.getHostController().getHostOptions();
        java32Field.setText(javaPaths.getJava32());
        java64Field.setText(javaPaths.getJava64());
    }

    @Override
    public @Nullable ValidationError validate(@NotNull HostSettings object) {
        // Both paths are trimmed, and an empty path is stored as the empty string.
        object.getHostController().getHostOptions().setJava32(java32Field.getText().trim());
        object.getHostController().getHostOptions().setJava64(java64Field.getText().trim());
        return null;
    }


    /**
     * Connects to the remote host over SSH and lets the user browse its file system for a Java executable.
     */
    @Nullable
    private static String chooseJavaExecutable(@NotNull String currentValue, @NotNull ConnectionDialog dialog, @NotNull String title) {
        // Checks the live radio button first, so in Simple mode the user sees this notice instead
        // of validation prompts.
        for (TunnelTab tab : dialog.pages) {
            if (tab instanceof MainPage) {
                if (!((MainPage)tab).advancedButton.isSelected()) {
                    Dialogs.showInfo("This option is available only with 'Advanced' application discovery method");
                    return null;
                }
            }
        }

        // Runs full dialog validation. It may show the Fix/Cancel error prompt and switch tabs,
        // and null means validation failed.
        HostSettings object = dialog.updateDefaultButton();
        if (object == null) {
            return null;
        }
        if (!object.getUseController()) {
            Dialogs.showInfo("This option is available only with 'Advanced' application discovery method");
        }

        // When a tunnel is in use, its chain is attached to the SSH endpoint so the session
        // reaches the host through it.
        ConnectionConfig controller = object.getHostController();
        if (object.getUseTunnel()) {
            controller.getEndPoint().setChain(object.getTunnel());
        }

        // The session is closed when this block exits on every path, including a -1 progress
        // result and a rejected chooser.
        try (SshSession session = new SshSession()) {
            // The progress task waits on the Future from connect. A failure inside the connect
            // task arrives as an ExecutionException, and its cause is rethrown as a
            // CleanupException carrying the cause's message. A progress result of -1 makes the
            // method return null.
            if (new ProgressDialog("Connecting " + controller.getEndPoint().getHost() + "...", 1, (callback) -> {
                callback.setIndeterminate(true);

                try {
                    session.connect(controller, currentValue).get();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause != null) {
                        throw new CleanupException(cause.getMessage(), cause);
                    }
                }
            }).result() == -1) {
                return null;
            }
            // Both fields are set by the connect task before it completes, so they are expected to
            // be non-null once the wait succeeds.
            if (session.sshSession == null) {
                Asserts.fail();
            }
            if (session.remoteFiles == null) {
                Asserts.fail();
            }

            // The remote OS picks the launcher name for the filter and is also passed to getPath.
            boolean windows = session.sshSession.getOs() == OperatingSystem.WINDOWS;
            FileChooserDialog2 chooser = new FileChooserDialog2(session.remoteFiles);
            // The Java filter is listed first, with the chooser's accept-all filter as the second
            // option.
            chooser.setFilters(new JavaExecutableFilter(windows), chooser.updateDefaultButton().getAcceptAllFileFilter());
            chooser.applyTitle(title);
            if (!chooser.confirmApprove("Choose")) {
                return null;
            }

            return chooser.getPath(windows);
        }
    }
}
