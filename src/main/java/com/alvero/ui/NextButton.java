/*
 * Wizard action that validates the current page, takes the first page it precedes, records the
 * current page as that page's predecessor, and slides to it leftward. It is enabled on every page
 * that is not a DataMatcher.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;
import com.alvero.util.Asserts;

import org.jetbrains.annotations.NotNull;

final class NextButton extends ActionItem<UiContext> {
  final Wizard wizard;

  public NextButton(Wizard wizard) {
    this.wizard = wizard;
    setNameAndMnemonic("Ne_xt >");
    repaintOnChange = false;
  }

  @Override
  public void performAction(@NotNull UiContext event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    WizardPage<?> page = wizard.currentPage;

    if (!wizard.validatePage(page)) {
      return;
    }

    WizardPage<?> nextPage = wizard.findNextPage(page);

    if (nextPage == null) {
      Asserts.fail();
    }

    // History is keyed by the destination, so Previous pressed on nextPage comes back here.
    wizard.history.put(nextPage, page);

    wizard.showPage(nextPage, TransitionType.SLIDE_TO_LEFT);
  }

  @Override
  public void updateEnabled(@NotNull UiContext event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    // wizard.nextButton is this very instance, assigned in the Wizard constructor.
    wizard.nextButton.setEnabled(!(wizard.currentPage instanceof DataMatcher));
  }
}
