/*
 * Starts the wizard for profiling a local application, first showing a warning about the install
 * path when IntegrationWizard reports a problem.
 */
package com.alvero.actions;

import com.alvero.config.IntegrationWizard;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.jeewizard.JeeWizard;
import com.alvero.util.Dialogs;

public final class ProfileLocalAppAction
    extends ActionItem<UiContext> {

    @Override
    public void performAction(final UiContext uiContext) {
        if (uiContext == null) {
            throw new IllegalArgumentException("Parameter 1 must not be null");
        }
        final String warning = IntegrationWizard.getInstallPathWarning();
        if (warning != null) {
            // Only choice 0, Continue Anyway, goes on to the wizard; Cancel or any other result
            // returns.
            int n = Dialogs.showChoiceDialog(warning,
                    "Warning - Acme Analyzer 2019.1-b117", new String[] {
                            "Continue _Anyway", "Cancel" }, 1, Dialogs
                            .warningIcon());
            if (n != 0) {
                return;
            }
        }
        // Without a warning, the wizard opens directly.
        JeeWizard wizard = new JeeWizard();
        wizard.prompt("Profile Local Application");
    }
}
