/*
 * Wizard action that sets result code 0 once the current page passes both its own validation and
 * the DataMatcher check; it is enabled only while the current page is a DataMatcher.
 */
package com.alvero.ui;

import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

import org.jetbrains.annotations.NotNull;

final class FinishButton extends ActionItem<UiContext> {
  final Wizard wizard;

  public FinishButton(Wizard wizard) {
    this.wizard = wizard;
    setNameAndMnemonic(wizard.getFinishLabel());
    repaintOnChange = false;
  }

  @Override
  public void performAction(@NotNull UiContext event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    WizardPage<?> page = wizard.currentPage;

    // Page validation runs first. Either failure has already shown its message, unless it was the
    // cancelled message, and keeps the wizard on this page.
    if (!wizard.validatePage(page)) {
      return;
    }

      if (!wizard.validateFinishPage(page)) {
        return;
      }

    wizard.setResultCode(0);
  }

  @Override
  public void updateEnabled(@NotNull UiContext event) {
    if (event == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }
    setEnabled(wizard.currentPage instanceof DataMatcher);
  }
}
