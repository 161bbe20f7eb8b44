/*
 * Places a ServerSelector page in the wizard sequence. precedes answers true only when the other
 * page is a JvmOptionsPanel, which in JeeWizard's page list is the ConnectivityStepFilter placed
 * right after it.
 */
package com.alvero.jeewizard;

import com.alvero.ui.WizardPage;

class BitnessStepFilter extends ServerSelector {
    final JeeWizard wizard;

    public BitnessStepFilter(JeeWizard wizard) {
        this.wizard = wizard;
    }

    public boolean precedes(ServerSelection data, WizardPage<ServerSelection> patron) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (patron == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        return patron instanceof JvmOptionsPanel;
    }

    @Override
    public boolean precedes(Object data, WizardPage patron) {
        if (data == null) throw new IllegalArgumentException("Parameter 1 must not be null");
        if (patron == null) throw new IllegalArgumentException("Parameter 2 must not be null");
        // The untyped override null-checks both arguments and casts them, so any data that is not
        // a ServerSelection fails here with ClassCastException.
        return this.precedes((ServerSelection) data, (WizardPage<ServerSelection>) patron);
    }
}
