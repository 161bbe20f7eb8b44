package com.alvero.jeewizard;

import com.alvero.ui.WizardPage;
import com.alvero.ui.Wizard;

public class JeeWizard extends Wizard<ServerSelection> {
    public JeeWizard() {
        super(new ServerSelection());
    }

    /**
     * Pages in display order. Each page's precedes returns true only for the type of the page after
     * it.
     */
    @Override
    protected WizardPage<ServerSelection>[] updateDefaultButton() {
        return new WizardPage[]{
                new InstructionsStepFilter(this),
                new BitnessStepFilter(this),
                new ConnectivityStepFilter(this),
                new CustomStepFilter(this),
                new JeeConfigStep()
        };
    }
}
