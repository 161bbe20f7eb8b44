/*
 * Two-page wizard for IDE integration that shares one ActionRequest: the IDE choice step fills the
 * request's IDE and installer, then the installer panel follows. Its finish button label is
 * "_Install Plugin".
 */
package com.alvero.ide;

import com.alvero.ui.Wizard;
import com.alvero.ui.WizardPage;

public class IdeIntegrationWizard extends Wizard<ActionRequest> {

  public IdeIntegrationWizard() {
    super(new ActionRequest());
  }

  @Override
  protected WizardPage<ActionRequest>[] updateDefaultButton() {
    // New page instances are created on each call, in the order the user steps through them.
    final WizardPage[] r = new WizardPage[] {new IdeChoiceStep(IdeIntegrationWizard.this), new IdeInstallerPanel()};
    if (r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }

  @Override
  protected String getFinishLabel() {
    final String r = "_Install Plugin";
    if (r == null)
      throw new IllegalStateException("Method must not return null");
    return r;
  }
}
