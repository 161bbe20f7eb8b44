/*
 * Opens the license key dialog, optionally prefilled, under a fixed window title.
 */
package com.alvero.actions;

import com.alvero.setup.EvaluationKeyDialog;
import com.alvero.n.actions.ActionItem;
import com.alvero.n.binding.UiContext;

public final class LicenseKeyAction extends ActionItem<UiContext> {

  public void performAction(final UiContext context) {
    showLicenseDialog(null, false);
  }

  /**
   * suggestedValue is passed to the dialog as is, and the action itself passes null. When
   * exitOnCancel is set, the Cancel button is relabelled "Exit".
   */
  public static void showLicenseDialog(String suggestedValue, boolean exitOnCancel) {
    final EvaluationKeyDialog d = new EvaluationKeyDialog(suggestedValue);
    if (exitOnCancel) {
      d.getCancelAction().setNameAndMnemonic("Exit");
    }
    d.prompt("Enter License Key - Examplesoft Java Profiler");
  }
}
