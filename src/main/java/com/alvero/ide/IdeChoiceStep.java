/*
 * First wizard page, where the user picks an IDE; it inherits the tile row from IdeSelectionPanel
 * and lets the wizard move only to the installer page.
 */
package com.alvero.ide;

import com.alvero.ui.WizardPage;

class IdeChoiceStep extends IdeSelectionPanel {

  final IdeIntegrationWizard owner;

  public IdeChoiceStep(final IdeIntegrationWizard outer) {
    owner = outer;
  }

  public boolean canAdvanceTo(final ActionRequest request, final WizardPage<ActionRequest> target) {
    if (request == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (target == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // Any other target page yields false, so this step can lead only to an IdeInstallerPanel.
    return target instanceof IdeInstallerPanel;
  }

  @Override
  public boolean precedes(final Object request, final WizardPage target) {
    if (request == null)
      throw new IllegalArgumentException("Parameter 1 must not be null");
    if (target == null)
      throw new IllegalArgumentException("Parameter 2 must not be null");
    // The request is cast to ActionRequest, so a request of another type fails with
    // ClassCastException.
    return canAdvanceTo((ActionRequest) request, target);
  }
}
