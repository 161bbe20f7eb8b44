/*
 * Test Connection action of the connection dialog. It validates the form, then works inside a
 * progress dialog. Without the controller it connects directly to the agent target; with it, it
 * detects the SSH host and uploads the agent. A tunnel is used when one is enabled. The outcome is
 * shown in the dialog's banner and in a message box.
 */
package com.alvero.attach.ui;

import com.alvero.ui.IconCache;
import com.alvero.ui.ProgressDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.attach2.AttachTarget;
import com.alvero.j.command.ConnectionConfig;
import com.alvero.j.command.HostSettings;
import com.alvero.j.command.SshController;
import com.alvero.util.Dialogs;
import com.alvero.util.ObjectRef;

import org.jetbrains.annotations.NotNull;

class TestConnectionAction extends ActionItem<UiContext> {
    final ConnectionDialog dialog;

    public TestConnectionAction(ConnectionDialog dialog) {
        this.dialog = dialog;
        setName("Test Connection");
    }

    @Override
    public void performAction(@NotNull UiContext context) {
        // A null result means validation failed and the user has already been prompted.
        HostSettings config = dialog.updateDefaultButton();
        if (config == null) {
            return;
        }

        // Any Throwable from the work is captured here and reported after the progress dialog
        // ends, instead of propagating out of the task.
        ObjectRef<Throwable> error = new ObjectRef<>();

        ProgressDialog progress = new ProgressDialog("Testing connection...", 1, (callback) -> {
            callback.setIndeterminate(true);

            try {
                ConnectionConfig hostController;
                AttachTarget attach;
                if (config.getUseController()) {
                    hostController = config.getHostController();
                    attach = hostController.getEndPoint();
                } else {
                    hostController = null;
                    attach = config.getDirectAgent();
                }
                // The tunnel chain is set on whichever target is tested, the SSH endpoint or the
                // direct agent.
                if (config.getUseTunnel()) {
                    attach.setChain(config.getTunnel());
                }

                // In direct mode the target is closed in finally, so it is released even when
                // connect throws. In SSH mode try-with-resources closes the controller after
                // detect and uploadAgent.
                if (hostController == null) {
                    try {
                        attach.connect();
                        callback.tick();
                    } finally {
                        attach.close();
                    }
                } else {
                    try (SshController controller = new SshController(hostController)) {
                        callback.tick();
                        controller.detect();
                        callback.tick();

                        controller.uploadAgent();
                        callback.tick();
                    }
                }
            } catch (Throwable e) {
                error.setValue(e);
            }
        });
        // A result of -1 skips all reporting.
        if (progress.result() == -1) {
            return;
        }
        Throwable e = error.getValue();
        if (e != null) {
            // The banner and the message box show the same "Error: " text. The banner is visible
            // only if the dialog opened with an initial error.
            String message = "Error: " + e.getMessage();
            dialog.showProblem(message);
            Dialogs.showChoiceDialog(message, "Test Connection", new String[]{"Close"}, 0, Dialogs.errorIcon());
        } else {
            dialog.showProblem(null);
            Dialogs.showChoiceDialog("No problems were found", "Test Connection", new String[]{"Close"}, 0, IconCache.loadIcon("/ok-mark-32.png"));
        }
    }
}
