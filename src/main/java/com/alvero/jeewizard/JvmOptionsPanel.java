/*
 * Wraps a StartupOptionsPanel as a wizard page for the agent startup options. isSkipped delegates
 * to loadOptions, which primes the panel for the server type and never asks to be skipped.
 * validate settles the bitness, checks the option string natively and, on success, stores the
 * options on data.server, where the connectivity page edits them next.
 */
package com.alvero.jeewizard;

import com.alvero.Natives;
import com.alvero.config.AgentOptions;
import com.alvero.config.StartupScript;
import com.alvero.ui.Anchor;
import com.alvero.ui.Fill;
import com.alvero.ui.LayoutConstraints;
import com.alvero.ui.WizardPage;
import com.alvero.util.Asserts;
import com.alvero.util.Dialogs;

import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

abstract class JvmOptionsPanel implements WizardPage {
    private final JPanel panel = new JPanel(new GridBagLayout());
    private final StartupOptionsPanel component = new StartupOptionsPanel();

    public JvmOptionsPanel() {
        panel.add(component, new LayoutConstraints(0, 5, 1, 1, 1.0, 0.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
        // Filler with weighty 1.0 takes all extra height, keeping the options panel at the top.
        panel.add(new JLabel(""), new LayoutConstraints(0, 6, 1, 1, 1.0, 1.0, Anchor.NORTHWEST, Fill.BOTH, new Insets(0, 0, 3, 0)));
    }

    @Override
    public JComponent getComponent() { return panel; }

    public boolean loadOptions(ServerSelection data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        StartupScript j = data.server;
        if (j == null) Asserts.fail();
        component.setServerType(j.getServerType());
        component.writeOptionsToField();
        component.refreshState();
        return false;
    }

    public String validate(ServerSelection data, boolean validationOnly) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        StartupScript j = data.server;
        if (j == null) Asserts.fail();

        // Bitness is handled only when the options panel offers a bitness choice. Otherwise the
        // server's quoted value stays as it was.
        if (component.bitnessChoice != null) {
            Boolean quoted = component.bitnessChoice.getSelectedValue();
            if (quoted == null) {
                // In a validation-only pass, a missing choice is accepted silently, and the dialog
                // appears only during full validation.
                if (validationOnly) return null;
                int answer = Dialogs.showChoiceDialog("Select JVM bitness", "Acme Java Profiler 2019.1-b117", new String[]{"64-Bit", "32-Bit"}, 0, Dialogs.questionIcon());
                // Answer 0 (64-Bit) maps to quoted true and 1 (32-Bit) maps to false. Any other
                // value, such as a closed dialog, ends validation with the CANCELLED_BY_USER
                // message. The answer is written back so the dialog is not shown again.
                if (answer != 0 && answer != 1) return "CANCELLED_BY_USER";
                quoted = answer == 0;
                component.bitnessChoice.setSelectedValue(quoted);
            }

            j.quoted = quoted;
        }

        AgentOptions options = component.optionsBuilder;
        String optionsString = Natives.validateStartupOptions(options.toOptionString());
        // An empty result from the native check means the options are valid, and setOptions runs
        // only after that check passes.
        if (!optionsString.isEmpty()) return "Invalid option: " + optionsString;

        j.setOptions(options);
        return null;
    }

    @Override
    public String validate(Object data, boolean validationOnly) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return validate((ServerSelection) data, validationOnly);
    }

    @Override
    public boolean isSkipped(Object data) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        return loadOptions((ServerSelection) data);
    }
}
