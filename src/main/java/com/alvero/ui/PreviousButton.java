/*
 * Wizard action that returns to the page recorded in the wizard history as the current page's
 * predecessor, sliding rightward, and is enabled only when such an entry exists.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

final class PreviousButton extends ActionItem<UiContext> {
  final Wizard wizard;

  public PreviousButton(Wizard wizard) {
    this.wizard = wizard;
    setNameAndMnemonic("< _Previous");
    repaintOnChange = false;
  }

  @Override
  public void performAction(@NotNull UiContext event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The validation result is discarded, so an invalid page never blocks going back.
    wizard.currentPage.validate(wizard.data, true);

    WizardPage<?> previousPage = (WizardPage<?>) wizard.history.get(wizard.currentPage);

    if (previousPage == null) {
      Asserts.fail();
    }

    wizard.showPage(previousPage, TransitionType.SLIDE_TO_RIGHT);
  }

  @Override
  public void updateEnabled(@NotNull UiContext event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // The first page shown by the Wizard constructor has no entry, so Previous stays disabled
    // there unless a later Next leads back to it.
    setEnabled(wizard.history.get(wizard.currentPage) != null);
  }
}
